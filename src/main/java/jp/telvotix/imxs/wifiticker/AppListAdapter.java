/*
 * Renders the list of targets the notification tap can open, one row per entry from the
 * app_list_row layout, with a radio button showing whether the entry is the chosen one and its
 * label beside it. Row views the list passes back are reused.
 */
package jp.telvotix.imxs.wifiticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

public class AppListAdapter extends ArrayAdapter {
    private LayoutInflater inflater;
    private List entries;

    public AppListAdapter(Context context, int resource, List list) {
        super(context, resource, list);
        this.entries = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppEntry entry = (AppEntry) entries.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.app_list_row, null);
        }

        RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.radio_button);
        TextView label = (TextView) convertView.findViewById(R.id.label);
        // The button follows only the entry's checked flag, so choosing another target means
        // updating the flags and then notifying the adapter.
        radioButton.setChecked(entry.isChecked());
        label.setText(entry.getLabel());
        return convertView;
    }
}
