/*
 * Shows the first sign-in screen with the app's name and icon, and starts sign-in by asking
 * ProxySDK to send a verification email. The email, app name and icon come from the fragment
 * arguments in onCreate. On success the host listener gets the email through onSignIn; on failure
 * a toast shows. In both cases the sign-in button leaves its busy state. The UI theme decides
 * whether the branded or the plain icon layout is shown and which color the button gets.
 */
package co.rallaro.sdk.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.rallaro.sdk.ProxySDK;
import co.rallaro.sdk.ProxySDKUITheme;
import co.rallaro.sdk.R;
import co.rallaro.sdk.api.http.ApiCallback;
import co.rallaro.sdk.util.ViewUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import timber.log.Timber;

public class WelcomeFragment extends AuthFragment {

    /**
     * All three come from the arguments; without arguments appName and email stay null and appIcon
     * stays 0.
     */
    private String appName;
    private String email;
    private int appIcon;
    private Button done;

    private void onSignIn() {
        // This class does not override validate, so the base version returns true and the request
        // is always sent.
        if (!validate()) {
            return;
        }
        // Disables the button and starts its spinner; the callbacks reset it through onFailure or
        // onSuccess below.
        setBusy(done);
        ApiCallback<Void> callback = new ApiCallback<Void>() {
            @Override
            public void onFailure(Throwable e) {
                Timber.e(new Exception(e), "Failed: %s", e.getMessage());
                WelcomeFragment.this.onFailure();
            }

            @Override
            public void onSuccess(Void aVoid) {
                // The button is reset before the host is told, so it is idle when the host takes
                // the next step with the email.
                WelcomeFragment.this.onSuccess();
                listener.onSignIn(email);
            }
        };
        // The email from the arguments is sent as given, with no null check here.
        ProxySDK.requestVerification(email, callback);
    }

    @Override
    public int getLayoutId() {
        return R.layout.auth_welcome_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            appIcon = args.getInt("co.rallaro.sdk.auth.appicon", 0);
            appName = args.getString("co.rallaro.sdk.auth.appname", null);
            email = args.getString("co.rallaro.sdk.auth.email", null);
        }
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        // After the base "Failed" toast, re-enables the sign-in button for a retry.
        setBusy(done, false);
    }

    @Override
    protected void onSuccess() {
        super.onSuccess();
        setBusy(done, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView description = view.findViewById(R.id.description);
        description.setText(getResources().getString(R.string.auth_welcome_subtitle, appName));

        done = view.findViewById(R.id.sign_in);
        done.setOnClickListener(v -> onSignIn());

        View proxyIcon = view.findViewById(R.id.proxy_icon);
        View proxyFooter = view.findViewById(R.id.proxy_footer);

        CircleImageView appIconView = view.findViewById(R.id.app_icon);
        CircleImageView brandedAppIconView = view.findViewById(R.id.app_icon_branded);
        int color = R.color.accent;

        ProxySDKUITheme theme = ProxySDK.getUITheme();
        // Branded and plain modes swap which icon view and footer are visible. Each mode sets
        // appIcon only on the icon view that it shows.
        if (theme != null && theme.getMode().equals(ProxySDKUITheme.ProxySDKUIThemeMode.BRANDED)) {
            proxyIcon.setVisibility(View.GONE);
            appIconView.setVisibility(View.GONE);
            proxyFooter.setVisibility(View.VISIBLE);
            brandedAppIconView.setVisibility(View.VISIBLE);
            brandedAppIconView.setImageResource(appIcon);
            // A nonzero theme color replaces the accent and is resolved as a color resource id; 0
            // keeps R.color.accent.
            int _color = theme.getColor();
            if (_color != 0) {
                color = _color;
            }
        } else {
            proxyIcon.setVisibility(View.VISIBLE);
            appIconView.setVisibility(View.VISIBLE);
            appIconView.setImageResource(appIcon);
            proxyFooter.setVisibility(View.GONE);
            brandedAppIconView.setVisibility(View.GONE);
        }
        // The resolved color is applied to both the button text and its compound drawable so they
        // match.
        done.setTextColor(getResources().getColor(color));

        ViewUtil.setCompoundDrawableTint(done, getResources().getColor(color));
    }
}
