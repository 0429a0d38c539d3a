/*
 * Shows one policy's web page and lets the user accept or decline it, sending the choice to
 * PolicyManager. The Intent built by createIntent carries the Policy and a Mode, and onCreate
 * reads both before building the views, because the toolbar title and the loaded URL come from the
 * policy. READ hides the accept and decline bar, and WRITE lets the user leave or decline freely.
 * FORCE_WRITE blocks back navigation and shows an alert instead of declining a mandatory policy.
 * After a successful submit the activity returns RESULT_OK with a boolean "result" extra and
 * closes.
 */
package com.dalteza.fusionapplication.feature.legal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.CbreActivity;
import com.dalteza.fusionapplication.customview.CbreToolbar;
import com.dalteza.fusionapplication.customview.CustomTextView;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.policy.Policy;
import com.dalteza.fusionapplication.utility.UiUtils;

import policy.PolicyManager;
import com.dalteza.fusionapplication.data.model.ErrorResponse;

public class ActivityTerms extends CbreActivity {

    private Policy policy;
    private String title;
    private Mode mode;
    private PolicyManager policyProvider;
    private ViewGroup progressBar;

    /**
     * Both extras are read back by these exact keys in getDatFromIntent, so the strings must match
     * there.
     */
    public static Intent createIntent(Context context, Policy policy, Mode mode) {
        return new Intent(context, ActivityTerms.class)
                .putExtra("LEGAL_SOURCE_KEY", policy)
                .putExtra("Modifiable_Key", mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        // Must run before initializeView, which uses title, policy and mode.
        getDatFromIntent();
        initializeView();
    }

    private void getDatFromIntent() {
        this.policyProvider = PolicyManager.getInstance();
        Intent intent = getIntent();
        policy = (Policy) intent.getSerializableExtra("LEGAL_SOURCE_KEY");
        mode = (Mode) intent.getSerializableExtra("Modifiable_Key");
        // A missing policy extra makes this line throw, since policy would be null.
        title = policy.title;
    }

    private void initializeView() {
        CbreToolbar toolbar = findViewById(R.id.cbre_toolbar_view);
        toolbar.setTitle(title);
        toolbar.setOnBackClickListener(this::onBackPressed);

        CustomTextView tvAccept = findViewById(R.id.tvAccept);
        UiUtils.applyButtonColor(tvAccept, getColor(R.color.btn_agree));
        tvAccept.setOnClickListener(v -> onSubmit(true));

        CustomTextView tvDecline = findViewById(R.id.tvDecline);
        UiUtils.applyButtonColor(tvDecline, getColor(R.color.btn_decline));
        tvDecline.setOnClickListener(v -> onSubmit(false));

        progressBar = findViewById(R.id.progress_bar);
        WebView wv = findViewById(R.id.term_webview);
        setupWebView(wv);
        wv.loadUrl(policy.link);

        LinearLayout llBottomView = findViewById(R.id.llBottomView);
        // Only READ hides the bar, so WRITE, FORCE_WRITE and a missing mode (null) all leave it
        // shown.
        if (mode == Mode.READ) {
            llBottomView.setVisibility(View.GONE);
        }
    }

    private void onSubmit(boolean accepted) {
        // A mandatory policy cannot be declined during a forced upgrade
        if (this.mode == Mode.FORCE_WRITE && !accepted && this.policy.isMandatory) {
            showConfirmationDialog();
        } else {
            // The flag is set on the policy before the request, so after an error the object keeps
            // the new value while the screen stays open for another try.
            this.policy.setAccepted(accepted);
            progressBar.setVisibility(View.VISIBLE);

            policyProvider.submitPolicy(this.policy, new ResponseCallback<String>() {
                @Override
                public void onSuccess(String policySubmitResponse) {
                    // The result is set before finish so the caller's onActivityResult receives
                    // it.
                    setActivityResult(accepted);
                    if (progressBar != null) progressBar.setVisibility(View.GONE);
                    finish();
                }

                @Override
                public void onError(ErrorResponse error) {
                    if (progressBar != null) progressBar.setVisibility(View.GONE);
                    showShortToast(error.message);
                }
            });
        }
    }

    private void setActivityResult(boolean accepted) {
        Intent data = new Intent();
        data.putExtra("result", accepted);
        setResult(RESULT_OK, data);
    }

    private void setupWebView(WebView wv) {
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start shows the spinner again, and onPageFinished or onReceivedError
                // hides it.
                super.onPageStarted(view, url, favicon);
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // The toast is the policy title followed by " load failed.", for example "Privacy
                // load failed.".
                showShortToast(title + " load failed.");
            }
        });

    }

    private void showConfirmationDialog() {
        UiUtils.showAlertDialog(this, null, getString(R.string.policy_force_upgrade_alert),
                getString(R.string.common_ok), null, true, null);
    }

    @Override
    public void onBackPressed() {
        // In FORCE_WRITE, back only shows the alert and the activity stays open, so the user can
        // leave only through a submit.
        if (mode != Mode.FORCE_WRITE)
            finish();
        else
            showConfirmationDialog();
    }

    public enum Mode {
        READ, WRITE, FORCE_WRITE
    }
}
