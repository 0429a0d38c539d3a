/*
 * A dialog builds its layout in code to take a numeric PIN and lets the caller drive its state
 * from outside. The positive button passes the entered text to Listener.onPositiveButtonClicked,
 * and the public methods then switch progress, error text and button states. After showSuccess,
 * the same positive button calls onPINSuccessDismissCallback instead. All views are created in
 * onCreate, so the view-changing methods need it to have run first.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Asks for a PIN (offer redemption): the positive button hands the entered text to the listener,
 * which then shows progress, an error or the success message here.
 */
public class PinDialog extends Dialog {

    /**
     * These are the button callbacks; no callback runs while the listener is null.
     */
    public interface Listener {
        void onPositiveButtonClicked(String enteredData);

        void onNegativeButtonClicked();

        void onPINSuccessDismissCallback();
    }

    private final String title;
    private final String message;
    private final String positiveText;
    private final String negativeText;
    private final int themeColor;
    /**
     * The listener is not final, so setListener can swap or clear it; the click handlers read it
     * at click time.
     */
    private Listener listener;
    /**
     * showSuccess sets this and nothing clears it, so from then on the positive button only
     * reports dismissal.
     */
    private boolean succeeded;

    private TextView titleView;
    private TextView messageView;
    private EditText pinView;
    private TextView errorView;
    private ProgressBar progressBar;
    private Button positiveButton;
    private Button negativeButton;

    public PinDialog(Activity activity, String title, String message, String positiveText, String negativeText,
                     int themeColor, Listener listener) {
        super(activity);
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.themeColor = themeColor;
        this.listener = listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts 16dp to pixels: a density of 2.0 gives 32.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        titleView = new TextView(getContext());
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setText(title);
        messageView = new TextView(getContext());
        messageView.setText(message);
        pinView = new EditText(getContext());
        // Shows a number keypad and masks the digits.
        pinView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        errorView = new TextView(getContext());
        errorView.setTextColor(Color.RED);
        errorView.setVisibility(View.GONE);
        progressBar = new ProgressBar(getContext());
        progressBar.setVisibility(View.GONE);

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        negativeButton = new Button(getContext());
        negativeButton.setText(negativeText);
        positiveButton = new Button(getContext());
        positiveButton.setText(positiveText);
        positiveButton.setTextColor(themeColor);
        // Zero width with weight 1 makes the two buttons share the row equally.
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        root.addView(titleView);
        root.addView(messageView);
        root.addView(pinView);
        root.addView(errorView);
        root.addView(progressBar);
        root.addView(buttons);
        setContentView(root);

        positiveButton.setOnClickListener(v -> {
            // A click with no listener set is dropped.
            if (listener == null) return;
            if (succeeded) listener.onPINSuccessDismissCallback();
            else listener.onPositiveButtonClicked(pinView.getText().toString());
        });
        negativeButton.setOnClickListener(v -> {
            if (listener != null) listener.onNegativeButtonClicked();
        });
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // pinView is null before onCreate, so the call does nothing then.
        if (imm != null && pinView != null) imm.hideSoftInputFromWindow(pinView.getWindowToken(), 0);
    }

    /**
     * This method and the other view-changing methods below throw NullPointerException if they are
     * called before onCreate has created the views.
     */
    public void enablePositiveButton() {
        positiveButton.setEnabled(true);
    }

    public void disablePositiveButton() {
        positiveButton.setEnabled(false);
    }

    public void enableNegativeButton() {
        negativeButton.setEnabled(true);
    }

    public void disableNegativeButton() {
        negativeButton.setEnabled(false);
    }

    public void showProgress() {
        // Hides any earlier error so that it does not show together with the spinner.
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Leaves the progress bar as it is; hideProgress is the method that hides it.
     */
    public void showError(String error) {
        errorView.setText(error);
        errorView.setVisibility(View.VISIBLE);
    }

    /** Replaces the PIN entry with the success message; the positive button then closes it. */
    public void showSuccess(String successTitle, String successMessage, String dismissText) {
        // Set before the views change, so the next positive click goes to
        // onPINSuccessDismissCallback.
        succeeded = true;
        titleView.setText(successTitle);
        messageView.setText(successMessage);
        pinView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setText(dismissText);
        // Turns the button back on in case disablePositiveButton left it off.
        positiveButton.setEnabled(true);
    }
}
