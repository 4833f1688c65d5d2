/*
 * Renders ConnectLogEntry items into log_list_row views. Each row shows a date taken from start, a
 * duration computed as end minus start, a name built from aliasName and essid, and the bssid, each
 * formatted with a string resource. A convertView passed in is reused, and each row view is tagged
 * with its entry.
 */
package jp.telvotix.imxs.wifiticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogListAdapter extends ArrayAdapter{
    private Context context;
    private LayoutInflater inflater;
    /**
     * Same list reference handed to ArrayAdapter; getView reads items from it directly.
     */
    private List entries;

    public LogListAdapter(Context context, int resource, List list) {

        super(context, resource, list);

        this.context = context;
        this.entries = list;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConnectLogEntry entry = (ConnectLogEntry) entries.get(position);

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.log_list_row, null);
        }

        if(entry != null) {
            TextView text_date = (TextView)convertView.findViewById(R.id.date);
            TextView text_time = (TextView)convertView.findViewById(R.id.time);
            TextView text_name = (TextView)convertView.findViewById(R.id.name);
            TextView text_bssid = (TextView)convertView.findViewById(R.id.bssid);

            String str_date = "";
            String str_time = "";
            String str_name = "";
            String str_bssid = "";

            // A start of 0 counts as missing and shows no_date_data; otherwise date_format is
            // applied in Locale.US.
            if(entry.start != 0){
                str_date = new SimpleDateFormat(
                        context.getString(R.string.date_format), Locale.US
                ).format(new Date(entry.start));
            }else{
                str_date = context.getString(R.string.no_date_data);
            }

            // Example: end minus start of 3,725,000 ms gives 1 hour, 2 minutes (125,000 / 60,000)
            // and 5 seconds (5,000 / 1,000). A zero start or end shows no_time_data.
            if(entry.start != 0 && entry.end != 0){
                // diff(ms)
                int hours = (int) ((entry.end - entry.start) / 3600000);
                int min   = (int) ((entry.end - entry.start) % 3600000 / 60000);
                int sec   = (int) ((entry.end - entry.start) % 60000 / 1000);
                str_time = String.format(context.getString(R.string.time_format), hours, min, sec);
            }else{
                str_time = context.getString(R.string.no_time_data);
            }

            // Null fields are replaced with empty strings on the entry itself, so the tagged entry
            // also holds non-null values afterwards.
            if(entry.bssid == null){
                entry.bssid = "";
            }
            str_bssid = String.format(context.getString(R.string.bssid_format), entry.bssid);
            
            if(entry.essid == null){
                entry.essid = "";
            }

            if(entry.aliasName == null){
                entry.aliasName = "";
            }
            // When the alias equals the essid, including both empty, only the essid is shown;
            // otherwise both go through alias_name_and_essid_format.
            if(entry.aliasName.equals(entry.essid)) {
                str_name = String.format(context.getString(R.string.essid_format), entry.essid);
            }else{
                str_name = String.format(context.getString(R.string.alias_name_and_essid_format), entry.aliasName, entry.essid);
            }

            text_date.setText(str_date);
            text_time.setText(str_time);
            text_name.setText(str_name);
            text_bssid.setText(str_bssid);

            // The row view carries its entry as a tag, so code holding only the view can get the
            // entry back.
            convertView.setTag(entry);
        }
        return convertView;
    }

}
