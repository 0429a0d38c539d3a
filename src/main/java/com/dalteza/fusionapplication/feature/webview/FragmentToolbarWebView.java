/*
 * Shows a web page under a toolbar. newInstance packs the page address, the header and user-agent
 * flags and a title into the arguments, and it always turns on the camera flag. onCreate reads the
 * theme and then those arguments. onViewCreated sets up the toolbar and the tinted progress bar,
 * then runs the inherited web view setup and page load in that order. Pressing back checks the
 * home tab in the bottom navigation before the base class handles it.
 */
package com.dalteza.fusionapplication.feature.webview;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aberdeenstandard.bcnfira.R;

import com.dalteza.fusionapplication.data.model.ThemeModel;

public class FragmentToolbarWebView extends FragmentWebView {

  private ThemeModel themeModel;

  /**
   * The argument keys must match the ones getDataFromArguments and initializeControls read.
   * "is_camera_enabled" is hard-coded to true, so every instance built here installs the base
   * class's camera permission handler.
   */
  @NonNull
  public static FragmentToolbarWebView newInstance(String url, boolean no_header,
      boolean set_webview_agents, String toolbar_title) {

    FragmentToolbarWebView instance = new FragmentToolbarWebView();
    Bundle bundle = new Bundle();
    bundle.putString("url", url);
    bundle.putBoolean("no_header", no_header);
    bundle.putBoolean("set_webview_agents", set_webview_agents);
    bundle.putString("toolbar_title", toolbar_title);
    bundle.putBoolean("is_camera_enabled", true);

    instance.setArguments(bundle);
    return instance;
  }

  /**
   * Must run before initializeWebView and loadWebSiteInWebView, because the base class's page
   * callbacks and network check change progressBar's visibility. It also reads themeModel, which
   * only onCreate sets. The title is set even when the toolbar is hidden.
   */
  protected void initializeControls(View view) {
    Bundle bundle = requireArguments();
    if (bundle.getBoolean("no_header", false)) {
      cbreToolbar.setVisibility(View.GONE);
    }
    cbreToolbar.setTitle(bundle.getString("toolbar_title"));
    progressBar = view.findViewById(R.id.progressBar);
    // tint the progress indicator with the theme color
    Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
    drawable
        .setColorFilter(themeModel.primaryColor, PorterDuff.Mode.SRC_IN);
    progressBar.setIndeterminateDrawable(drawable);
  }

  /**
   * The home tab is checked first, and the base class's return value then decides whether the back
   * press was consumed.
   */
  @Override
  protected boolean onBackPressed() {
    setBottomNavigationbarHomeChecked();
    return super.onBackPressed();
  }

  /**
   * themeModel and the argument fields must be filled here, before the view exists, because
   * initializeControls and initializeWebView read them.
   */
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    themeModel = cbreConfig.getThemeModel();
    getDataFromArguments();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_webview_toolbar, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initializeControls(view);
    initializeWebView();
    loadWebSiteInWebView();
  }
}
