/*
 * onCreate reads a background-location flag from the fragment arguments. Once the view exists, the
 * flag picks the description text. The button press goes to the listener inherited from
 * AuthFragment.
 */
package co.rallaro.sdk.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import co.rallaro.sdk.R;
import co.rallaro.sdk.ui.AuthActivity;

/**
 * Sign-in page that asks for the location access the SDK's BLE scanning needs; its button hands
 * the request to the host activity.
 */
public class LocationFragment extends AuthFragment {
    private boolean includeBgLocationPermission;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Missing arguments or a missing key leave the flag false, so the plain description is
            // shown.
            includeBgLocationPermission = args.getBoolean(AuthActivity.INCLUDE_BG_LOCATION_PERMISSION, false);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.auth_location_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView description = view.findViewById(R.id.description);
        description.setText(includeBgLocationPermission
                ? R.string.auth_location_description_background : R.string.auth_location_description);
        Button done = view.findViewById(R.id.done);
        // The fragment itself requests no permission; it only calls the listener.
        done.setOnClickListener(v -> listener.onLocationRequested());
    }
}
