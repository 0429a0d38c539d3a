/*
 * Shows the final sign-in screen. It displays a subtitle built from the app name passed in the
 * arguments, the app icon, the user's photo fetched through ProxySDK, and a done button that tells
 * the host the user is verified. Arguments are read in onCreate and applied in onViewCreated. The
 * UI theme decides whether the footer shows and which color the button and both avatar borders
 * get.
 */
package co.rallaro.sdk.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.rallaro.sdk.ProxySDK;
import co.rallaro.sdk.ProxySDKUITheme;
import co.rallaro.sdk.R;
import co.rallaro.sdk.api.http.ApiCallback;
import co.rallaro.sdk.util.ViewUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import timber.log.Timber;

public class ConfirmationFragment extends AuthFragment {

    /**
     * Filled from the fragment arguments in onCreate; when no arguments are set, appName stays
     * null and appIcon stays 0.
     */
    private String appName;
    private int appIcon;

    private void onDone() {
        // listener is the host context cast in AuthFragment.onAttach, so the hosting activity
        // decides what happens after verification.
        listener.onUserVerified();
    }

    /**
     * Does nothing when there is no view or no activity, so the photo is only requested while the
     * fragment is attached with a view.
     */
    private void setPicture() {
        if (getView() != null) {
            ImageView userPicture = getView().findViewById(R.id.user_picture);

            // The callback only logs the outcome; ProxySDK.loadUserPhoto is given the target view
            // and a placeholder person drawable.
            ApiCallback callback = new ApiCallback<Void>() {
                @Override
                public void onFailure(Throwable e) {
                    Timber.w("MainActivity failure to fetch user photo");
                }

                @Override
                public void onSuccess(Void aVoid) {
                    Timber.d("MainActivity successfully fetched user photo");
                }
            };
            if (getActivity() != null) {
                ProxySDK.loadUserPhoto(userPicture, callback,
                    ContextCompat.getDrawable(getActivity(), R.drawable.ic_person_black_24dp));
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.auth_confirmation_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            appIcon = args.getInt("co.rallaro.sdk.auth.appicon", 0);
            appName = args.getString("co.rallaro.sdk.auth.appname", null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView description = view.findViewById(R.id.description);
        // appName fills the format argument of the subtitle string, so a fragment created without
        // arguments passes null into it.
        description.setText(getResources().getString(R.string.auth_confirmation_subtitle, appName));

        Button done = view.findViewById(R.id.done);
        done.setOnClickListener(v -> onDone());

        CircleImageView userPicture = view.findViewById(R.id.user_picture);
        CircleImageView appIconView = view.findViewById(R.id.app_icon);
        appIconView.setImageResource(appIcon);

        setPicture();

        View proxyFooter = view.findViewById(R.id.proxy_footer);
        // color holds a color resource id, because every use resolves it through
        // getResources().getColor.
        int color = R.color.accent;

        ProxySDKUITheme theme = ProxySDK.getUITheme();
        // In BRANDED mode the footer is shown, and a nonzero theme color replaces the accent; 0
        // from getColor means no override, so a theme value of 0 keeps R.color.accent.
        if (theme != null && theme.getMode().equals(ProxySDKUITheme.ProxySDKUIThemeMode.BRANDED)) {
            proxyFooter.setVisibility(View.VISIBLE);
            int _color = theme.getColor();
            if (_color != 0) {
                color = _color;
            }
        } else {
            proxyFooter.setVisibility(View.GONE);
        }

        // The single resolved color styles the button text, its compound drawable tint and both
        // avatar borders, so they always match.
        done.setTextColor(getResources().getColor(color));
        ViewUtil.setCompoundDrawableTint(done, getResources().getColor(color));

        appIconView.setBorderColor(getResources().getColor(color));
        userPicture.setBorderColor(getResources().getColor(color));
    }
}
