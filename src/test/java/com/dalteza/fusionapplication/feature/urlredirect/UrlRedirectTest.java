/*
 * Starts the app's home screen, fires the "web_view" menu action, waits for the content container
 * to hold a FragmentToolbarWebView, and checks that the fragment's "url" argument begins with the
 * booking address for building 101.
 */
package com.dalteza.fusionapplication.feature.urlredirect;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.feature.webview.FragmentToolbarWebView;
import com.dalteza.fusionapplication.utility.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A redirect tile asks the backend for the user's page (urlRedirect) and opens it in the web view. */
@RunWith(RobolectricTestRunner.class)
public class UrlRedirectTest {

    @Test
    public void theRedirectOpensTheUsersPageInTheWebView() {
        MainActivity main = (MainActivity) AppStart.home();
        main.startFragmentOnAction("web_view", UiUtils.findMenuModel(main, "web_view"), null);
        Fragment[] shown = new Fragment[1];
        // The one-element array lets the lambda keep the fragment it found, because a lambda can
        // only capture effectively final locals.
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof FragmentToolbarWebView, 10000));
        String url = shown[0].requireArguments().getString("url");
        // The url doubles as the failure message, so a wrong page shows the address actually
        // opened; only the prefix is fixed, so later query parameters may vary.
        assertTrue(url, url.startsWith("https://parking.tenantapp.example/book?building=101"));
    }
}
