package adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalteza.fusionapplication.customview.CustomTextView;
import com.dalteza.fusionapplication.data.model.ThemeModel;

import java.util.List;

/**
 * A spinner over plain strings, drawn with the theme's font; the selected row uses the theme's
 * registration text colour (else its content text colour), the drop-down rows dark text.
 */
public class ThemedSpinnerAdapter extends BaseAdapter {

    private final List<String> items;
    private final ThemeModel theme;
    private final String styleTag;

    public ThemedSpinnerAdapter(List<String> items, ThemeModel theme, String styleTag) {
        this.items = items;
        this.theme = theme;
        this.styleTag = styleTag;
    }

    @Override
    public int getCount() {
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
        TextView view = row(convertView, parent, position);
        // Without a registration text colour the theme's content text colour, which reads on the
        // screen's background.
        Integer colour = theme == null ? null : theme.registrationColor != null ? theme.registrationColor : theme.textColor;
        view.setTextColor(colour != null ? colour : Color.DKGRAY);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = row(convertView, parent, position);
        view.setTextColor(Color.DKGRAY);
        return view;
    }

    private TextView row(View convertView, ViewGroup parent, int position) {
        CustomTextView view = convertView instanceof CustomTextView
                ? (CustomTextView) convertView : new CustomTextView(parent.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, parent.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setText(getItem(position));
        view.applyTheme(theme, styleTag);
        return view;
    }
}
