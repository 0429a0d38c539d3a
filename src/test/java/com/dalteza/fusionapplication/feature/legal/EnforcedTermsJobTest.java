package com.dalteza.fusionapplication.feature.legal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.customview.PolicyCheckboxLayout;
import com.dalteza.fusionapplication.feature.menu.HomeJobTest;
import com.dalteza.fusionapplication.feature.splash.SplashActivity;
import com.dalteza.fusionapplication.utility.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import policy.PolicyManager;

/** Home asks for the building's enforced terms, the food vendors for the vendors' terms; the answers are stored by the backend. */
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

    /** The vendors' terms wait for an answer when the food vendors show, and can be reviewed from settings. */
    @Test
    public void vendorTermsAreAskedWithTheVendorsAndReviewedInSettings() {
        MainActivity main = (MainActivity) AppStart.home();
        main.startFragmentOnAction("food_and_beverage", UiUtils.findMenuModel(main, "food_and_beverage"), null);
        Activity terms = AppStart.next(main);
        assertTrue(terms instanceof MultiTermsActivity);
        assertTrue(terms.findViewById(R.id.llBottomView).isShown());
        assertNotNull(row(terms, "Harbour Coffee terms"));
        assertNotNull(row(terms, "Quay Kitchen terms"));
        // every vendor's terms at once, then accept
        ((ViewGroup) terms.findViewById(R.id.select_all_checkbox)).getChildAt(0).performClick();
        terms.findViewById(R.id.tvAccept).performClick();
        assertTrue(AppStart.waitFor(terms::isFinishing, 5000));

        // The next start reads the answers back from the backend: the vendors no longer ask, and
        // settings shows them for review (no accept bar), each accepted.
        Activity splash = AppStart.start(new Intent(main, SplashActivity.class));
        MainActivity again = (MainActivity) AppStart.next(splash);
        again.startFragmentOnAction("food_and_beverage", UiUtils.findMenuModel(again, "food_and_beverage"), null);
        assertFalse(AppStart.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null
                && shadowOf(again).peekNextStartedActivity().getComponent().getClassName().endsWith("MultiTermsActivity"), 3000));
        again.startFragmentOnAction("privilege", UiUtils.findMenuModel(again, "privilege"), null);
        assertTrue(AppStart.waitFor(() -> HomeJobTest.text(again.findViewById(R.id.content), "Vendor terms") != null, 5000));
        while (shadowOf(again).getNextStartedActivity() != null) { }
        HomeJobTest.text(again.findViewById(R.id.content), "Vendor terms").performClick();
        Activity review = AppStart.next(again);
        assertFalse(review.findViewById(R.id.llBottomView).isShown());
        assertTrue(((PolicyCheckboxLayout) row(review, "Harbour Coffee terms").getParent()).isChecked());
        assertTrue(((PolicyCheckboxLayout) row(review, "Night Bar terms").getParent()).isChecked());
    }

    /** A row bound again to another vendor, as the list scrolls, leaves the vendor it showed before as answered. */
    @Test
    public void aReusedRowKeepsTheEarlierVendorsAnswer() {
        MainActivity main = (MainActivity) AppStart.home();
        main.startFragmentOnAction("food_and_beverage", UiUtils.findMenuModel(main, "food_and_beverage"), null);
        Activity terms = AppStart.next(main);
        assertNotNull(row(terms, "Harbour Coffee terms"));
        RecyclerView list = terms.findViewById(R.id.vendors_list);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        ((ViewGroup) first.itemView).getChildAt(0).performClick();
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).onBindViewHolder(first, 1);
        assertTrue(PolicyManager.getInstance().getPolicies().vendorPolicies.get(0).isAccepted());
        assertFalse(PolicyManager.getInstance().getPolicies().vendorPolicies.get(1).isAccepted());
    }

    private static View row(Activity terms, String title) {
        RecyclerView list = terms.findViewById(R.id.vendors_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return HomeJobTest.text(list, title);
    }
}
