/*
 * Renders the list of Wi-Fi networks. Each row shows the alias as its title when one is stored,
 * otherwise the SSID, with the SSID below it and a check box for the filtered flag. Rows are
 * inflated from the layout resource given to the constructor and reused when the list view passes
 * an existing view back.
 */
package jp.telvotix.imxs.wifiticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

public class AccessPointAdapter extends ArrayAdapter {
    private LayoutInflater inflater;
    private int resource;
    private List entries;

    public AccessPointAdapter(Context context, int resource, List list) {
        super(context, resource, list);
        this.resource = resource;
        this.entries = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads from the list passed in, which ArrayAdapter also holds, so changes made to it show
        // after notifyDataSetChanged.
        WifiEntry entry = (WifiEntry) entries.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(resource, null);
        }

        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView essid = (TextView) convertView.findViewById(R.id.essid);
        CheckBox filtered = (CheckBox) convertView.findViewById(R.id.filtered);

        // The alias stands in for the SSID when one is stored.
        if (entry.aliasName != null && entry.aliasName.length() != 0) {
            name.setText(entry.aliasName);
        } else {
            name.setText(entry.essid);
        }
        essid.setText(entry.essid);
        filtered.setChecked(entry.filtered);
        return convertView;
    }
}
