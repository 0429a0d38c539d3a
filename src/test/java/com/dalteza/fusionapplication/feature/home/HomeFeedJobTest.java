package com.dalteza.fusionapplication.feature.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.data.model.Resource;
import com.dalteza.fusionapplication.feature.buildinginfo.FragmentBuildingInfo;
import com.dalteza.fusionapplication.feature.menu.FragmentMenu;
import com.dalteza.fusionapplication.feature.news.NewsFragment;
import com.dalteza.fusionapplication.feature.offers.details.OfferDetailsFragment;

import java.time.Duration;

import home.WhatsNewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** Home shows the banners (with their pictures) and "what's on" rows of getHomeV3 and the menu's quick links; a quick link and "what's on" items open their screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedJobTest {

    @Test
    public void homeShowsTheServersFeedAndAQuickLinkOpensItsFeature() {
        FragmentActivity home = AppStart.home();
        ViewPager2 banners = home.findViewById(R.id.home_banners);
        RecyclerView carousel = home.findViewById(R.id.home_carousel);
        assertTrue(AppStart.waitFor(() -> banners.getAdapter() != null && carousel.getAdapter() != null
                && shows(home, "Lunchtime yoga") && shows(home, "Summer on the terrace"), 5000));

        // Building 101's two banners, padded with a copy at each end, open on the first banner.
        assertEquals(4, banners.getAdapter().getItemCount());
        assertEquals(1, banners.getCurrentItem());
        // One row each for the upcoming events, the news and the offers, with the server's items.
        assertEquals(3, carousel.getAdapter().getItemCount());
        assertTrue(shows(home, "Bike store opens on level -1"));
        assertTrue(shows(home, "2 for 1 coffee"));
        // The banner's picture, which the backend serves, shows under its title.
        ImageView picture = (ImageView) ((ViewGroup) shown(home, "Summer on the terrace").getParent().getParent()).getChildAt(0);
        assertTrue(AppStart.waitFor(() -> picture.getDrawable() != null, 10000));

        // The four menu items marked as quick links, in their positions.
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_quick_links).getVisibility());
        assertEquals("Building info", ((TextView) home.findViewById(R.id.quick_link_text1)).getText().toString());
        assertEquals("Events", ((TextView) home.findViewById(R.id.quick_link_text2)).getText().toString());
        assertEquals("Food & drink", ((TextView) home.findViewById(R.id.quick_link_text3)).getText().toString());
        assertEquals("Book a space", ((TextView) home.findViewById(R.id.quick_link_text4)).getText().toString());

        home.findViewById(R.id.quick_link_icon1).performClick();
        assertTrue(AppStart.waitFor(() -> AppStart.shown(home, R.id.content) instanceof FragmentBuildingInfo && shows(home, "Harbour House"), 3000));

        // Back home, an offer in the "what's on" row opens that offer.
        home.findViewById(R.id.nav_home).performClick();
        assertTrue(AppStart.waitFor(() -> shown(home, "2 for 1 coffee") != null, 5000));
        ((View) shown(home, "2 for 1 coffee").getParent()).findViewById(R.id.iv_background).performClick();
        assertTrue(AppStart.waitFor(() -> AppStart.shown(home, R.id.content) instanceof OfferDetailsFragment
                && shows(home, "Show this offer at the counter."), 5000));

        // Back home, a news item opens its article.
        home.findViewById(R.id.nav_home).performClick();
        assertTrue(AppStart.waitFor(() -> shown(home, "Bike store opens on level -1") != null, 5000));
        // Its date and title read on its picture (the stand-in's dark placeholder).
        ImageView newsPicture = ((View) shown(home, "Bike store opens on level -1").getParent()).findViewById(R.id.iv_background);
        assertTrue(AppStart.waitFor(() -> newsPicture.getDrawable() instanceof BitmapDrawable, 10000));
        int behind = ((BitmapDrawable) newsPicture.getDrawable()).getBitmap().getPixel(0, 0);
        assertTrue(ColorUtils.calculateContrast(shown(home, "Bike store opens on level -1").getCurrentTextColor(), behind) > 4.5);
        assertTrue(ColorUtils.calculateContrast(shown(home, "2026-12-01").getCurrentTextColor(), behind) > 4.5);
        newsPicture.performClick();
        assertTrue(AppStart.waitFor(() -> AppStart.shown(home, R.id.content) instanceof NewsFragment
                && shows(home, "Bike store opens on level -1") && shows(home, "About the building"), 10000));

        // Back home, the offers row swiped on reuses its cards: the first card, while the third offer's picture still
        // loads into it, gets the second offer, here one without a picture (the backend's ""), and the second card the third.
        home.findViewById(R.id.nav_home).performClick();
        // The home screen shows the feed it holds at once, then again when its refresh is done: the cards are taken from then.
        assertTrue(AppStart.waitFor(() -> refreshed(home) && shown(home, "2 for 1 coffee") != null, 10000));
        RecyclerView offersRow = (RecyclerView) shown(home, "2 for 1 coffee").getParent().getParent();
        WhatsNewAdapter offers = (WhatsNewAdapter) offersRow.getAdapter();
        WhatsNewAdapter.WhatsNewViewHolder first = (WhatsNewAdapter.WhatsNewViewHolder) offersRow.findViewHolderForAdapterPosition(0);
        WhatsNewAdapter.WhatsNewViewHolder second = (WhatsNewAdapter.WhatsNewViewHolder) offersRow.findViewHolderForAdapterPosition(1);
        assertTrue(AppStart.waitFor(() -> picture(shown(home, "2 for 1 coffee")).getDrawable() != null, 10000));
        offers.items.get(1).backgroundImageURL = "";
        offers.onBindViewHolder(first, 2);
        offers.onBindViewHolder(first, 1);
        offers.onBindViewHolder(second, 2);
        // Once the third offer's picture shows on its card, the card of the offer without one shows none.
        assertTrue(AppStart.waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50)); // Picasso hands its pictures over after a delay
            return picture(shown(home, "Free cinema ticket")).getDrawable() != null;
        }, 10000));
        assertNull(picture(shown(home, "15% off at the gym")).getDrawable());

        // Scrolled on, the home list binds a row's holder again, here another row's holder to the offers row.
        RecyclerView rowList = (RecyclerView) ((View) offersRow.getParent()).getParent();
        int offersPosition = rowList.getChildAdapterPosition((View) offersRow.getParent());
        RecyclerView.ViewHolder otherRow = rowList.findViewHolderForAdapterPosition((offersPosition + 1) % 3);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) rowList.getAdapter()).onBindViewHolder(otherRow, offersPosition);
        assertSame(offers, ((RecyclerView) otherRow.itemView.findViewById(R.id.rv_items)).getAdapter());
    }

    private static boolean refreshed(FragmentActivity home) {
        Fragment content = AppStart.shown(home, R.id.content);
        return content instanceof FragmentMenu && content.getView() != null
                && new ViewModelProvider(content).get(HomeViewModel.class).getState().getValue() instanceof Resource.Success;
    }

    private static ImageView picture(TextView cardTitle) {
        return ((View) cardTitle.getParent()).findViewById(R.id.iv_background);
    }

    private static boolean shows(FragmentActivity activity, String text) {
        return shown(activity, text) != null;
    }

    private static TextView shown(FragmentActivity activity, String text) {
        for (TextView view : AppStart.views(activity, TextView.class)) {
            if (view.isShown() && text.contentEquals(view.getText())) return view;
        }
        return null;
    }
}
