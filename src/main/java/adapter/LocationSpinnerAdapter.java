/*
 * Supplies spinner rows from a list of strings. getView and getDropDownView both pass their
 * position to row, which reuses the recycled view when one is given and otherwise inflates the
 * platform layout for that state. It then writes the label from getItem into the view's text1
 * field.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter over a list of labels (scan locations, feedback categories): one plain text
 * row per label, in the closed spinner and in its drop-down.
 */
public class LocationSpinnerAdapter extends BaseAdapter {

    private final List<String> items;

    public LocationSpinnerAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list reads as zero rows rather than failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    private View row(int layout, int position, View convertView, ViewGroup parent) {
        // A recycled view is taken to come from the same layout, so it already holds a text1 view.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position));
        return view;
    }
}
