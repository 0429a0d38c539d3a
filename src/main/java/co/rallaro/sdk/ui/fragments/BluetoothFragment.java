package co.rallaro.sdk.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import co.rallaro.sdk.R;

/**
 * Sign-in page shown when Bluetooth is off; its button asks the host activity to turn it on.
 */
public class BluetoothFragment extends AuthFragment {
    @Override
    public int getLayoutId() {
        return R.layout.auth_bluetooth_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button done = view.findViewById(R.id.done);
        done.setOnClickListener(v -> listener.onBluetoothRequested());
    }
}
