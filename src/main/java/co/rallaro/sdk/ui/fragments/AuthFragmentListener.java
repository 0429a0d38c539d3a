package co.rallaro.sdk.ui.fragments;

public interface AuthFragmentListener {
}
