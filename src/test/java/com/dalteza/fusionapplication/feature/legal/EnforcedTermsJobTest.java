package com.dalteza.fusionapplication.feature.legal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.feature.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import policy.PolicyManager;

/** A3: home asks for the building's enforced terms; accepting them is stored by the backend. */
@RunWith(RobolectricTestRunner.class)
public class EnforcedTermsJobTest {

    @Test
    public void acceptedTermsAreNotAskedAgain() {
        Activity home = AppStart.home();   // accepts each enforced policy on ActivityTerms (setPolicyAcceptance)

        // The next start reads the policies back from the backend: nothing is left to accept.
        Activity splash = AppStart.start(new Intent(home, SplashActivity.class));
        Activity again = AppStart.next(splash);
        assertTrue(again instanceof MainActivity);
        assertTrue(PolicyManager.getInstance().getForceUpgradePolicies().isEmpty());
        assertFalse(AppStart.waitFor(() -> shadowOf(again).getNextStartedActivity() != null, 1500));
    }
}
