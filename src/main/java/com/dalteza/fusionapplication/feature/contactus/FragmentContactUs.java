/*
 * Shows a bottom sheet with a contact email and phone number taken from string resources. Tapping
 * the email opens an email through ContextUtils, tapping the phone number dials it, and the cancel
 * button closes the sheet. onCreateDialog inflates the layout before initializeControls runs,
 * because the controls are looked up in that layout.
 */
package com.dalteza.fusionapplication.feature.contactus;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.ResourceWrapper;
import com.dalteza.fusionapplication.customview.CustomTextView;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.dalteza.fusionapplication.utility.ViewUtils;
import app.format.ContextUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class FragmentContactUs extends BottomSheetDialogFragment {


    private View mContentLayout;
	private final ResourceWrapper resourceWrapper = ResourceWrapper.getInstance();

    /**
     * Relies on mContentLayout having been inflated by onCreateDialog; called earlier,
     * findViewById would run on null.
     */
    private void initializeControls(final BottomSheetDialog dialog) {
        mContentLayout.findViewById(R.id.btn_cancel).setOnClickListener(v -> dialog.cancel());
        CustomTextView tvEmail = mContentLayout.findViewById(R.id.tvEmail);

		String emailDummyText = resourceWrapper.getString(R.string.contactus_email_dummy);
		String emailId = resourceWrapper.getString(R.string.contactus_email_ID);

		// Shows the label and the address joined by one space, in the form "<label> <address>".
		tvEmail.setText(emailDummyText + " " + emailId);
		// The click handler re-reads the address resource and turns it into an email URI with
		// UiUtils.toEmailUri. requireContext throws if the fragment is no longer attached.
		tvEmail.setOnClickListener(v -> ContextUtils.sendEmail(UiUtils.toEmailUri(resourceWrapper.getString(R.string.contactus_email_ID)), requireContext()));
        CustomTextView tvPhone = mContentLayout.findViewById(R.id.tvPhone);

		String phoneDummyText = resourceWrapper.getString(R.string.contactus_phone_dummy);
		String phoneNumber = resourceWrapper.getString(R.string.contactus_phone_number);
		tvPhone.setText(phoneDummyText + " " + phoneNumber);
		tvPhone.setOnClickListener(v -> ViewUtils.dialNumber(getActivity(), resourceWrapper.getString(R.string.contactus_phone_number)));
    }

    public static FragmentContactUs newInstance() {
        return new FragmentContactUs();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog.
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // Inflated with no parent; setContentView then attaches it to the dialog.
        mContentLayout = View.inflate(getContext(), R.layout.fragment_contact_us, null) ;
        dialog.setContentView(mContentLayout);
		initializeControls(dialog);

        return dialog;
    }
}
