/*
 * Three tests cover building content fed by the test backend. The notice board is opened through
 * its menu action and must list exactly two notices. The News tile must list two articles, open
 * one in a fresh NewsFragment, raise its read count on the backend by one, and follow a link in
 * the article to building info. A deep link sent to DeepLinkActivity must end in MainActivity
 * showing the article it names. viewCount reads the backend's news JSON directly, so the read
 * count can be checked without going through the app.
 */
package com.dalteza.fusionapplication.feature.noticeboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.externalrequest.DeepLinkActivity;
import com.dalteza.fusionapplication.feature.buildinginfo.FragmentBuildingInfo;
import com.dalteza.fusionapplication.feature.news.NewsFragment;
import com.dalteza.fusionapplication.utility.UiUtils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dalteza.fusionapplication.feature.menu.HomeJobTest.text;

/** The notice board and the news of the building, from the backend. */
@RunWith(RobolectricTestRunner.class)
public class NoticeBoardTest {

    @Test
    public void theNoticeBoardListsTheBuildingsNotices() {
        MainActivity main = (MainActivity) AppStart.home();
        main.startFragmentOnAction("noticeboard", UiUtils.findMenuModel(main, "noticeboard"), null);
        Fragment[] shown = new Fragment[1];
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof FragmentNoticeBoard, 5000));
        RecyclerView notices = shown[0].requireView().findViewById(R.id.rvNotice);
        // Exactly two items are expected, so an extra or a missing notice fails the wait rather
        // than passing.
        assertTrue(AppStart.waitFor(() -> notices.getAdapter() != null && notices.getAdapter().getItemCount() == 2, 10000));
        // Exact 1080 by 1920 specs, followed by layout, make the RecyclerView bind its rows, so
        // text() can find their TextViews.
        notices.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        notices.layout(0, 0, 1080, 1920);
        assertNotNull(text(notices, "Water off Saturday"));
        assertNotNull(text(notices, "Lost and found"));
    }

    /** The News tile lists building 101's articles; one shows its body, counts the read, and its link opens its screen. */
    @Test
    public void theNewsTileListsTheArticlesAndAnArticleLeadsOn() {
        MainActivity main = (MainActivity) AppStart.home();
        AppStart.openTile(main, "News");
        Fragment[] shown = new Fragment[1];
        assertTrue(AppStart.waitFor(() -> (shown[0] = AppStart.shown(main, R.id.content)) instanceof NewsFragment, 5000));
        View list = shown[0].requireView();
        LinearLayout rows = list.findViewById(R.id.news_list);
        // the third article is another building's
        assertTrue(AppStart.waitFor(() -> rows.getChildCount() == 2, 10000));
        assertEquals("News from Harbour House", ((TextView) list.findViewById(R.id.news_header)).getText().toString());
        assertNotNull(text(rows.getChildAt(0), "Bike store opens on level -1"));
        assertNotNull(text(rows.getChildAt(0), "Building news"));
        assertNotNull(text(rows.getChildAt(1), "Charity bake sale raises 1,200"));
        // The count is taken before the tap, so the later check can require an increase of exactly
        // one. A failed read gives -1.
        int reads = viewCount("1");

        rows.getChildAt(0).performClick();
        // The list screen is kept so the wait can tell the new NewsFragment instance apart from
        // the list's own.
        Fragment listScreen = shown[0];
        assertTrue(AppStart.waitFor(() -> (shown[0] = AppStart.shown(main, R.id.content)) != listScreen && shown[0] instanceof NewsFragment, 5000));
        View article = shown[0].requireView();
        assertTrue(AppStart.waitFor(() -> article.findViewById(R.id.news_article).isShown(), 10000));
        // When an article is shown, the list is GONE inside the same kind of fragment.
        assertEquals(View.GONE, article.findViewById(R.id.news_list).getVisibility());
        assertNotNull(text(article, "Bike store opens on level -1"));
        // trim() strips whitespace around the body, so only its wording is compared.
        assertEquals("Bike store opens on level -1.", ((TextView) article.findViewById(R.id.news_article_body)).getText().toString().trim());
        assertTrue(AppStart.waitFor(() -> viewCount("1") == reads + 1, 5000));

        text(article, "About the building").performClick();
        assertTrue(AppStart.waitFor(() -> AppStart.shown(main, R.id.content) instanceof FragmentBuildingInfo
                && text(main.findViewById(R.id.content), "Harbour House") != null, 5000));
    }

    /** A deep link with typeId 101 opens the article it names. */
    @Test
    public void aNewsLinkOpensItsArticle() {
        Activity home = AppStart.home();
        // setClass makes the intent explicit, sending it to DeepLinkActivity. The link carries its
        // target in the typeId and id query parameters.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tenantapp://open?typeId=101&id=2")).setClass(home, DeepLinkActivity.class);
        Activity opened = AppStart.follow(AppStart.start(link));

        // The message prints whatever activity did open, which helps when the link lands
        // elsewhere.
        assertTrue(String.valueOf(opened), opened instanceof MainActivity);
        Fragment[] shown = new Fragment[1];
        assertTrue(AppStart.waitFor(() -> (shown[0] = AppStart.shown((MainActivity) opened, R.id.content)) instanceof NewsFragment
                && shown[0].requireView().findViewById(R.id.news_article).isShown(), 10000));
        assertNotNull(text(shown[0].requireView(), "Charity bake sale raises 1,200"));
        assertNotNull(text(shown[0].requireView(), "See the events"));
    }

    /** How often the article was read, as the backend reports it (no header = the last session). */
    private static int viewCount(String id) {
        try (InputStream in = new URL(AppStart.backend().url() + "api/news").openStream()) {
            // Removing every space lets the searches below match whether or not the JSON puts
            // spaces after colons.
            String news = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace(" ", "");
            int at = news.indexOf("\"id\":\"" + id + "\"");
            // The search starts at the article's id. The 13 skips the whole prefix "viewcount":",
            // which is 1 quote, 9 letters, a quote, a colon and a quote. So in "viewcount":"4" the
            // index lands on the 4.
            int count = news.indexOf("\"viewcount\":\"", at) + 13;
            // The number is the text up to the next quote, so "4" parses to 4.
            return Integer.parseInt(news.substring(count, news.indexOf('"', count)));
        } catch (Exception e) {
            // Any read or parse failure gives -1, which never equals a real count plus one.
            return -1;
        }
    }
}
