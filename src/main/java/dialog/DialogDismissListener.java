package dialog;

import android.content.DialogInterface;

/**
 * Told when the one-button alert that UiUtils.showErrorDialog shows is closed.
 */
public interface DialogDismissListener {
    void onDismiss(DialogInterface dialog, int which);
}
