package com.dalteza.fusionapplication.feature.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.externalrequest.DeepLinkActivity;
import com.dalteza.fusionapplication.feature.offers.details.OfferDetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A deep link goes through the start to the screen its typeId names. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobTest {

    @Test
    public void offerLinkOpensThatOffer() {
        Activity home = AppStart.home();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.tenantapp.example/open?typeId=112&id=1"))
                .setClass(home, DeepLinkActivity.class);

        Activity splash = AppStart.next(AppStart.start(link));
        Activity main = AppStart.next(splash);

        assertTrue(main instanceof MainActivity);
        // The offers screen opens the offer the link names (id 1) over itself.
        assertTrue(AppStart.waitFor(() -> AppStart.shown((FragmentActivity) main, R.id.content) instanceof OfferDetailsFragment, 5000));
    }

    /** Opened without a link, the link screen hands over to the start instead of staying empty. */
    @Test
    public void noLinkOpensTheStart() {
        AppStart.backend();
        Activity links = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), DeepLinkActivity.class));
        Intent[] next = new Intent[1];
        assertTrue(AppStart.waitFor(() -> (next[0] = shadowOf(links).getNextStartedActivity()) != null, 5000));
        assertEquals(SplashActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(links.isFinishing());
    }
}
