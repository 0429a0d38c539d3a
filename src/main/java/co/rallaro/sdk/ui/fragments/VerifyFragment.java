/*
 * Collects the verification code the user received by email and exchanges it for a token through
 * ProxySDK. The email comes from the fragment arguments or from setEmail, and it fills the HTML
 * description. Pressing done, or the keyboard's done action, runs checks on the email and then on
 * the code length. It marks the button busy and sends the request; the callbacks reset the button
 * and pass the token to the host listener. A resend link asks ProxySDK to send the code again.
 */
package co.rallaro.sdk.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import co.rallaro.sdk.ProxySDK;
import co.rallaro.sdk.ProxySDKUITheme;
import co.rallaro.sdk.R;
import co.rallaro.sdk.api.Token;
import co.rallaro.sdk.api.http.ApiCallback;
import co.rallaro.sdk.util.ViewUtil;

import com.google.android.material.textfield.TextInputEditText;

import timber.log.Timber;

public class VerifyFragment extends AuthFragment {

    private TextView description;
    private TextInputEditText codeInput;

    /**
     * Stays null until set from the arguments or setEmail; a null email blocks both done and
     * resend through validateEmail.
     */
    private String email = null;
    private Button done;

    private void onDone() {
        // The email is checked before the code, so a missing email never shows a code error. Each
        // check returns early, before the button becomes busy.
        if (!validateEmail()) {
            return;
        }
        if (!validate()) {
            return;
        }
        // The button is disabled and its spinner started before the request; both callbacks go
        // through this fragment's onFailure or onSuccess, which call setBusy(done, false) to
        // restore it.
        setBusy(done);
        if (codeInput.getText() != null) {
            String code = codeInput.getText().toString();
            ApiCallback<Token> callback = new ApiCallback<Token>() {
                @Override
                public void onFailure(Throwable e) {
                    Timber.e(new Exception(e), "Failed: %s", e.getMessage());
                    VerifyFragment.this.onFailure();
                }

                @Override
                public void onSuccess(Token token) {
                    // Resets the button and hides the keyboard first, then hands the email and
                    // token to the host.
                    VerifyFragment.this.onSuccess();
                    listener.onToken(email, token);
                }
            };
            ProxySDK.requestTokenForCode(email, code, callback);
        }
    }

    private void onResend() {
        if (!validateEmail()) {
            return;
        }
        // Resend only shows a toast with the result and does not touch the done button's busy
        // state. Toasts are skipped when the activity is gone or finishing.
        ApiCallback<Void> callback = new ApiCallback<Void>() {
            @Override
            public void onFailure(Throwable e) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Toast.makeText(getActivity(), R.string.auth_verify_resend_failure, Toast.LENGTH_LONG)
                        .show();
                }
                Timber.e(new Exception(e), "Failed: %s", e.getMessage());
            }

            @Override
            public void onSuccess(Void aVoid) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Toast.makeText(getActivity(), R.string.auth_verify_resend_success, Toast.LENGTH_SHORT)
                        .show();
                }
            }
        };
        ProxySDK.requestVerification(email, callback);
    }

    private boolean validateEmail() {
        // Returns false whenever email is null, showing a short toast if the activity is still
        // running.
        if (email == null) {
            final Activity activity = getActivity();
            if (activity != null) {
                if (!activity.isFinishing()) {
                    Toast.makeText(getActivity(), R.string.auth_verify_email_failure, Toast.LENGTH_SHORT).show();
                } else {
                    activity.onBackPressed();
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.auth_verify_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            email = args.getString("co.rallaro.sdk.auth.email", null);
        }
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        // Runs after the base class shows its "Failed" toast, re-enabling the button so the user
        // can retry.
        setBusy(done, false);
    }

    @Override
    protected void onSuccess() {
        super.onSuccess();
        setBusy(done, false);
        if (getActivity() != null) {
            InputMethodManager inputManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the code field's window token so the keyboard opened for the code input is
            // closed after success.
            inputManager.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View resend = view.findViewById(R.id.resend);
        resend.setOnClickListener(v -> onResend());

        View proxyFooter = view.findViewById(R.id.proxy_footer);

        done = view.findViewById(R.id.done);
        done.setOnClickListener(v -> onDone());

        description = view.findViewById(R.id.description);
        codeInput = view.findViewById(R.id.input_code);
        // Applies an email set from the arguments before the view existed, since setEmail returns
        // early while there is no view.
        if (email != null) {
            setEmail(email);
        }
        // Routes the keyboard action of the code field to onEditorAction below.
        codeInput.setOnEditorActionListener(this);
        int color = R.color.accent;

        ProxySDKUITheme theme = ProxySDK.getUITheme();
        // Same theme handling as the other auth screens: the footer appears only in BRANDED mode,
        // and a nonzero theme color is used as a color resource id instead of the accent.
        if (theme != null && theme.getMode().equals(ProxySDKUITheme.ProxySDKUIThemeMode.BRANDED)) {
            proxyFooter.setVisibility(View.VISIBLE);
            int _color = theme.getColor();
            if (_color != 0) {
                color = _color;
            }
        } else {
            proxyFooter.setVisibility(View.GONE);
        }

        done.setTextColor(getResources().getColor(color));
        ViewUtil.setCompoundDrawableTint(done, view.getContext().getResources().getColor(color));

    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean handled = false;
        // Only the done action is consumed; returning false for other actions leaves them to the
        // default handling of the text field.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onDone();
            handled = true;
        }
        return handled;
    }

    @Override
    protected boolean validate() {
        boolean valid = true;
        // A code shorter than four characters is rejected. For example, "123" has length 3, so an
        // error shows under the field and focus moves there; the base setError clears it on the
        // next edit.
        if (codeInput.getText().toString().length() < 4) {
            setError(codeInput, getResources().getString(R.string.auth_code_invalid), true);
            valid = false;
        }
        return valid;
    }

    /**
     * Always stores the email, but updates the description only when the view exists.
     */
    public void setEmail(String email) {
        this.email = email;
        if (getView() == null) {
            return;
        }
        // The description string has a format slot for the email and is rendered as HTML. API 24
        // and later use the legacy-mode overload, and older versions use the single-argument form.
        String description = String.format(getResources().getString(R.string.auth_verify_description), email);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.description.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY));
        } else {
            this.description.setText(Html.fromHtml(description));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // codeInput is null before onViewCreated, so visibility changes that arrive earlier are
        // ignored.
        if (isVisibleToUser && codeInput != null) {
            codeInput.requestFocus();

            // Show the keyboard for the code input
            final Activity activity = getActivity();
            if (activity != null) {
                InputMethodManager methodManager =
                    (InputMethodManager) activity
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (methodManager != null) {
                    methodManager.showSoftInput(codeInput, 0);
                }
            }
        } else if (codeInput != null) {
            codeInput.clearFocus();
        }
    }
}
