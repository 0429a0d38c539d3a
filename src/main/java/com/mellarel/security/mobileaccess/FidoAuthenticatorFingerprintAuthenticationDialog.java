/*
 * Builds the fingerprint dialog in code and lets the manager update its status line at any time,
 * before or after the views exist. Status text and color are kept in pending fields and copied
 * into the view when onCreateDialog runs, so updates sent early are not lost.
 */
package com.mellarel.security.mobileaccess;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The fingerprint prompt: title, description, a status line and a cancel button. The manager
 * sets title, description and cancelledListener before showing it and writes the status line
 * while the sensor reports.
 */
public class FidoAuthenticatorFingerprintAuthenticationDialog extends DialogFragment {
    String title;
    String description;
    FidoAuthenticatorFingerprintAuthenticationCancelledListener cancelledListener;

    private TextView mStatus;
    private String mPendingMessage;
    private int mPendingColor = Color.DKGRAY;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setTitle(title);
        // Back presses and outside taps do not close it.
        setCancelable(false);

        final LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding values are in raw pixels.
        layout.setPadding(48, 32, 48, 32);

        final TextView descriptionView = new TextView(getActivity());
        descriptionView.setText(description);
        layout.addView(descriptionView);

        mStatus = new TextView(getActivity());
        mStatus.setGravity(Gravity.CENTER);
        mStatus.setText(mPendingMessage);
        mStatus.setTextColor(mPendingColor);
        layout.addView(mStatus);

        final Button cancel = new Button(getActivity());
        cancel.setText(android.R.string.cancel);
        // The button only calls the listener and does not dismiss the dialog itself; with a null
        // listener it does nothing.
        cancel.setOnClickListener(view -> {
            if (cancelledListener != null) {
                cancelledListener.onCancel(view);
            }
        });
        layout.addView(cancel);

        dialog.setContentView(layout);
        return dialog;
    }

    void showMessage(String message) {
        mPendingMessage = message;
        // Before onCreateDialog mStatus is null, so only the pending copy is set.
        if (mStatus != null) {
            mStatus.setText(message);
        }
    }

    void showSuccessIcon() {
        // Colors the status text; no icon is drawn.
        setStatusColor(Color.rgb(0x2E, 0x7D, 0x32));
    }

    void showFailureIcon() {
        setStatusColor(Color.rgb(0xC6, 0x28, 0x28));
    }

    private void setStatusColor(int color) {
        mPendingColor = color;
        if (mStatus != null) {
            mStatus.setTextColor(color);
        }
    }
}
