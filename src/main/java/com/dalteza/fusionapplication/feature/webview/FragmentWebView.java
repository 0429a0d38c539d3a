/*
 * Base fragment that hosts a WebView. It loads an address read from the arguments and sends an
 * Authorization header when a user is signed in. Addresses that are not http or https are opened
 * in an external app. When the camera flag is set, a page's permission request is granted after an
 * in-app dialog and the runtime permission. Approved hosts are kept in domainList, which is saved
 * across recreation. Subclasses must call getDataFromArguments, assign progressBar, then call
 * initializeWebView and then loadWebSiteInWebView. While the view exists the screen follows the
 * sensor; it is locked to portrait once the view is destroyed.
 */
package com.dalteza.fusionapplication.feature.webview;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.CbreFragment;
import com.dalteza.fusionapplication.common.consts.AppConsts;
import com.dalteza.fusionapplication.data.model.UserModel;
import com.dalteza.fusionapplication.utility.ViewUtils;
import com.dalteza.fusionapplication.utility.UserUtils;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.dalteza.fusionapplication.utility.PermissionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

import app.format.ContextUtils;

import dialog.DialogClickListener;

public abstract class FragmentWebView extends CbreFragment {

  protected ProgressBar progressBar;
  protected WebView webView;
  protected String url;

  /**
   * Only onPause sets this, and only when the camera flag is on. onResume reloads it, and
   * onRequestPermissionsResult takes its host.
   */
  protected String latestUrl = null;

  private boolean isCameraEnabled = false;
  private boolean setUserAgents;
  /**
   * Stays null when there is no user model, so the load then goes out without the custom headers.
   */
  private Map<String, String> header;

  //store all domains for which camera permition is given
  private ArrayList<String> domainList = new ArrayList<>();

  public FragmentWebView() {}

  public FragmentWebView(int contentLayoutId) {
    super(contentLayoutId);
  }

  /**
   * Requires the created view and an assigned progressBar. The header is built first so it is
   * ready when loadWebSiteInWebView sends it. The user agent is the resource prefix plus the user
   * suffix, and it is applied only when the set_webview_agents argument was true.
   */
  @SuppressLint("ClickableViewAccessibility")
  protected void initializeWebView() {
    getHeader();

    String USER_AGENT = getStringFromResourceWrapper(R.string.webview_use_agent) +
        UserUtils.getUserAgentSuffix();
    webView = requireView().findViewById(R.id.webView);
    webView.getSettings().setSupportZoom(true);
    webView.getSettings().setAllowFileAccess(true);
    webView.getSettings().setLoadsImagesAutomatically(true);
    if (setUserAgents) {
      webView.getSettings().setUserAgentString(USER_AGENT);
    }
    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setUseWideViewPort(true);
    webView.getSettings().setDomStorageEnabled(true);
    webView.setHorizontalScrollBarEnabled(false);
    webView.setWebViewClient(new WebViewClient() {

      @Override
      public void onPageFinished(WebView view, String url) {

        progressBar.setVisibility(View.GONE);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        progressBar.setVisibility(View.VISIBLE);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {

        if (url.startsWith("http:") || url.startsWith("https:")) {
          view.loadUrl(url);
          return false;
        }

        // non-web schemes are handed to an external app
        ContextUtils.startActivitySafely(UserUtils.getIntentFromUrl(url), requireContext(),
          () -> {
            showError(getStringFromResourceWrapper(R.string.activity_not_found_message));
            return Unit.INSTANCE;
          });

        return true;
      }
    });

    // Runs after the client is set up and only when the flag read by getDataFromArguments is on.
    if (isCameraEnabled) {
      enableCamera();
    }
  }

  private void getHeader() {
    UserModel userModel = cbreConfig.getUserModel();
    if (userModel == null) {
      return;
    }
    header = new HashMap<>();
    header.put("Content-Type", "application/x-www-form-urlencoded");
    header.put("Authorization", userModel.authToken);
  }

  protected void loadWebSiteInWebView() {
    loadWebSiteInWebView(false);
  }

  /**
   * Created lazily and added at most once, because of the null check in loadWebSiteInWebView.
   */
  private WebAppBridge webAppInterface;

  /**
   * Exposed to page scripts under the name "android". WebView calls JavascriptInterface methods on
   * a background thread, so showQRCode posts to the main looper before it reaches onWebCallback.
   */
  private class WebAppBridge {

    @JavascriptInterface
    public void showQRCode(String callbackUrl) {
      Handler Handler = new Handler(Looper.getMainLooper());
      Handler.post(() -> {
        dispatchCallback(callbackUrl);
      });
    }

    private void dispatchCallback(String callbackUrl) {
      onWebCallback(callbackUrl);
    }
  }

  /**
   * Hook for subclasses; by default it does nothing with the callback address.
   */
  protected void onWebCallback(String callbackUrl) {
  }

  @SuppressLint("SetJavaScriptEnabled")
  protected void loadWebSiteInWebView(boolean addQRCodeBridge) {
    if (checkForNetwork()) {
      if(addQRCodeBridge && webAppInterface == null) {
        webAppInterface = new WebAppBridge();
        webView.addJavascriptInterface(webAppInterface, "android");
      }
      webView.loadUrl(url, header);
    }
  }

  /**
   * Shows the WebView when a network is available. Otherwise it hides both the WebView and the
   * progress bar and shows the no-internet message.
   */
  private boolean checkForNetwork() {

    boolean isNetworkConnectionAvailable = UiUtils.isNetworkAvailable(requireActivity());
    if (isNetworkConnectionAvailable) {
      webView.setVisibility(View.VISIBLE);
    } else {
      webView.setVisibility(View.GONE);
      progressBar.setVisibility(View.GONE);
      UiUtils.showNoInternetMessage(getContext());
    }
    return isNetworkConnectionAvailable;
  }

  /**
   * A missing "is_camera_enabled" argument counts as false, so the camera handler stays off.
   */
  protected void getDataFromArguments() {
    Bundle bundle = requireArguments();
    url = bundle.getString("url");
    setUserAgents = bundle.getBoolean("set_webview_agents");
    isCameraEnabled = bundle.getBoolean("is_camera_enabled", false);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Brings back the hosts approved before the fragment was recreated, as stored by
    // onSaveInstanceState.
    if (savedInstanceState != null) {
      domainList = savedInstanceState.getStringArrayList("domain_list");
    }
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    updateOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
  }

  protected void updateOrientation(int orientation) {
    FragmentActivity activity = requireActivity();
    activity.setRequestedOrientation(orientation);
  }

  @SuppressLint("SourceLockedOrientationActivity")
  @Override
  public void onDestroyView() {
    super.onDestroyView();

    updateOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  /**
   * Permission is tracked per host. A host already in domainList gets every requested resource at
   * once. Any other host first gets an Allow/Block dialog, which cannot be cancelled.
   */
  private void enableCamera() {
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onPermissionRequest(PermissionRequest request) {

        String domain_name = request.getOrigin().getHost();

        //already check domain name in the list
        if (domainList.contains(domain_name)) {
          request.grant(request.getResources());
        } else {

          //checking for app-level permission
          UiUtils.showDialog(requireContext(),
              null,
              getStringFromResourceWrapper(R.string.webview_camera_permission, domain_name),
              getStringFromResourceWrapper(R.string.allow),
              getStringFromResourceWrapper(R.string.block),
              false,
              new DialogClickListener() {
                @Override
                public void onPositiveClick(DialogInterface closuredialog, int which) {
                  closuredialog.dismiss();
                  requestNativePermission(request, domain_name);
                }

                @Override
                public void onNegativeClick(DialogInterface closuredialog, int which) {
                  closuredialog.dismiss();
                  request.deny();
                }
              }
          );
        }
      }
    });
  }

  /**
   * The first app_name.length() characters of msg are bolded; for example, an app name of 5
   * characters bolds positions 0 to 4. Above API 28 (P) the camera and storage set is requested,
   * otherwise the set with write access. Request code 102 must match the check in
   * onRequestPermissionsResult. When permission is granted, the host is remembered and the page's
   * request is granted.
   */
  private void requestNativePermission(PermissionRequest request, String domain_name) {

    String app_name = ViewUtils.getAppName(requireActivity());
    String msg = getStringFromResourceWrapper(R.string.camera_permission_settings_msg, app_name);

    SpannableString spannableString = new SpannableString(msg);
    spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, app_name.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    String[] permission_array;
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
      permission_array = AppConsts.cameraStoragePermissions;
    } else {
      permission_array = AppConsts.cameraStorageWritePermissions;
    }

    PermissionUtils.requestPermissionsFromFragment(this, sharedPrefWrapper,
        spannableString, permission_array, 102,
        () -> {
          domainList.add(domain_name);
          request.grant(request.getResources());
          return Unit.INSTANCE;
        });
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      @NonNull int[] grantResults) {
    if (requestCode == 102) {
      boolean is_allow = true;
      for (int grant_result : grantResults) {
        if (grant_result != PackageManager.PERMISSION_GRANTED) {
          is_allow = false;
          break;
        }
      }

      if (is_allow && latestUrl != null) {
        String domain_name = Uri.parse(latestUrl).getHost();

        if (!domainList.contains(domain_name)) {
          domainList.add(domain_name);
        }
      }
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onPause() {
    super.onPause();

    // The page's address is saved and it is replaced with about:blank while paused. onResume
    // reloads the saved address.
    if (isCameraEnabled) {

      //store latest url before pause
      latestUrl = webView.getUrl();

      webView.loadUrl("about:blank");
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    if (isCameraEnabled && latestUrl != null) {

      webView.loadUrl(latestUrl);
    }
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);

    // Pairs with the restore step in onCreate, which reads the same key.
    outState.putStringArrayList("domain_list", domainList);
  }
}
