package callbacks;

import android.widget.AdapterView;

/** A spinner selection listener that needs only onItemSelected. */
public abstract class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
