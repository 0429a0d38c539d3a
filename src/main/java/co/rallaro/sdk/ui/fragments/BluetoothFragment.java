package co.rallaro.sdk.ui.fragments;

public class BluetoothFragment {
}
