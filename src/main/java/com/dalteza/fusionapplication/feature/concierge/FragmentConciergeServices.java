/*
 * Shows a web page inside the inherited web-view fragment using its own layout. The page URL
 * arrives through the fragment arguments, and the inherited steps read it, set up the view and
 * load the page once the view exists.
 */
package com.dalteza.fusionapplication.feature.concierge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.feature.webview.FragmentWebView;

public class FragmentConciergeServices extends FragmentWebView {


    /**
     * The URL is kept in the arguments bundle under the key "url", so it is still there when the
     * system re-creates the fragment.
     */
    public static FragmentConciergeServices newInstance(String url) {
        FragmentConciergeServices services = new FragmentConciergeServices();
        Bundle args = new Bundle();
        args.putString("url", url);
        services.setArguments(args);
        return services;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_concierge_services, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDataFromArguments();
        initializeControls();
        initializeWebView();
        loadWebSiteInWebView();
    }

    @Override
    protected void updateOrientation(int orientation) {
    }

    /**
     * Binds the inherited webView and progressBar fields from this layout, which must hold both
     * ids or findViewById leaves the fields null.
     */
    private void initializeControls() {
        View view = requireView();
        webView = view.findViewById(R.id.webView);
        progressBar = view.findViewById(R.id.progressBar);
    }
}
