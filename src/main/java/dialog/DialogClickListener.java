package dialog;

import android.content.DialogInterface;

/**
 * The two buttons of an alert that UiUtils shows.
 */
public interface DialogClickListener {
    void onPositiveClick(DialogInterface dialog, int which);

    void onNegativeClick(DialogInterface dialog, int which);
}
