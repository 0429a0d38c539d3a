package listener;

import android.widget.AdapterView;

/** A spinner selection listener that only needs onItemSelected; clearing the selection does nothing. */
public abstract class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
