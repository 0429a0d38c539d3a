/*
 * Shows the outcome of a comfort report. The fragment carries a serializable
 * ComfyCompleteViewModel in its arguments under "VIEW_MODEL_KEY", reads it back in onCreate and
 * hands it to a ComfyCompletePresenter. Once the views are bound in onViewCreated, the presenter
 * calls back into displayResponse and then into one of displaySuccessScreen or displayErrorScreen.
 * The contact text gets a clickable part that opens the feedback screen. The view fields must be
 * bound before showResult runs, which is why that call comes last.
 */
package com.dalteza.fusionapplication.feature.comfy.complete;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.CbreFragment;
import com.dalteza.fusionapplication.customview.CustomTextView;
import com.dalteza.fusionapplication.feature.feedback.FragmentFeedback;

public class ComfyCompleteFragment extends CbreFragment implements ComfyCompletePresenter.ComfyCompleteView {

    /**
     * Created in onCreate only when arguments are present, and onViewCreated calls it without a
     * check.
     */
    private ComfyCompletePresenter presenter;
    private CustomTextView actionResponseText;
    private CustomTextView comfyContactUs;
    private CustomTextView comfySuccessText;
    private CustomTextView comfyFailedText;
    private ImageView comfyCompleteImage;

    /**
     * The view model travels in the argument bundle, so it is there again when the fragment is
     * re-created; the key must match the one read in onCreate.
     */
    public static ComfyCompleteFragment newInstance(ComfyCompleteViewModel viewModel) {
        Bundle bundle = new Bundle();

        bundle.putSerializable("VIEW_MODEL_KEY", viewModel);

        ComfyCompleteFragment fragment = new ComfyCompleteFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            // Same key as newInstance; the cast relies on the stored object being a
            // ComfyCompleteViewModel.
            ComfyCompleteViewModel viewModel = (ComfyCompleteViewModel) bundle.getSerializable("VIEW_MODEL_KEY");
            presenter = new ComfyCompletePresenter(this, viewModel);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comfy_complete, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        comfySuccessText = view.findViewById(R.id.comfy_success_title);
        comfyFailedText = view.findViewById(R.id.comfy_error_title);
        actionResponseText = view.findViewById(R.id.comfy_response);
        comfyContactUs = view.findViewById(R.id.comfy_contact_us);
        comfyCompleteImage = view.findViewById(R.id.comfy_complete_image);

        // The link is set up before the result is shown; both use the views found just above.
        initSupportText();

        // Runs last so every field above is bound when the presenter calls displayResponse and one
        // of the screen methods.
        presenter.showResult();
    }

    @Override
    public void displayResponse(String message) {
        if (actionResponseText != null) {
            actionResponseText.setText(message);
        }
    }

    @Override
    public void displaySuccessScreen(int comfyAction) {
        // Skipped when the fragment has no context, because resolving the color needs one.
        if (getContext() != null) {
            comfySuccessText.setVisibility(View.VISIBLE);
            comfySuccessText.setBackgroundColor(ContextCompat.getColor(getContext(), comfyAction));
            comfyFailedText.setVisibility(View.GONE);
            comfyCompleteImage.setBackgroundResource(R.drawable.checked);
        }
    }

    @Override
    public void displayErrorScreen() {
        if (getContext() != null) {
            comfySuccessText.setVisibility(View.GONE);
            // The success title is hidden, but its background is still reset to the neutral gray.
            comfySuccessText.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.warm_gray));
            comfyFailedText.setVisibility(View.VISIBLE);
            comfyCompleteImage.setBackgroundResource(R.drawable.unchecked);
        }
    }

    /**
     * Makes only the contact_us substring of the longer comfy_contact_us text clickable; this
     * relies on the longer string containing that substring.
     */
    private void initSupportText() {
        final String contactUs = getStringFromResourceWrapper(R.string.contact_us);
        final String comfyContactUsText = getStringFromResourceWrapper(R.string.comfy_contact_us);

        SpannableString styledString = new SpannableString(comfyContactUsText);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startFeedbackFragment();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };

        // Worked example: with the full text "Problems? Contact us" and the link text "Contact
        // us", start is 10 and end is 20, so only those ten characters react to taps.
        int start = comfyContactUsText.indexOf(contactUs);
        int end = start + contactUs.length();

        // EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at either edge.
        styledString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        comfyContactUs.setText(styledString);
        // Without LinkMovementMethod the text view would not route taps to the ClickableSpan.
        comfyContactUs.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void startFeedbackFragment() {
        // The feedback screen is titled with the comfy screen's title string.
        FragmentFeedback.newInstance(getStringFromResourceWrapper(R.string.comfy_title))
                .display(getActivity());
    }
}
