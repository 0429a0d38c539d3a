/*
 * Static helpers that build the simple registration screens in code. column makes the padded
 * vertical root. field and button each create a view, append it to that root and return it so the
 * caller can attach listeners. The order of the calls is the top-to-bottom order on screen.
 */
package com.dalteza.fusionapplication.feature.registration;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/** The plain views of the registration steps that have no layout of their own. */
final class RegistrationViews {

    private RegistrationViews() {
    }

    static LinearLayout column(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 24 dp converted to pixels by screen density. For example, density 2.0 gives 48 px on
        // each side.
        int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(Color.WHITE);
        // below the action bar, keeping the padding
        root.setOnApplyWindowInsetsListener((view, insets) -> {
            // Only the top grows by the system window inset; left, right and bottom keep the plain
            // padding. The padding is recomputed from the fixed value each time, so repeated inset
            // passes do not add up.
            view.setPadding(padding, padding + insets.getSystemWindowInsetTop(), padding, padding);
            return insets;
        });
        return root;
    }

    static EditText field(LinearLayout root, String hint, int inputType) {
        EditText field = new EditText(root.getContext());
        field.setHint(hint);
        field.setInputType(inputType);
        field.setSingleLine(true);
        root.addView(field);
        return field;
    }

    static Button button(LinearLayout root, String text) {
        Button button = new Button(root.getContext());
        button.setText(text);
        root.addView(button);
        return button;
    }
}
