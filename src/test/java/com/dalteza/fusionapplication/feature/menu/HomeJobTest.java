package com.dalteza.fusionapplication.feature.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.feature.buildinginfo.FragmentBuildingInfo;
import com.dalteza.fusionapplication.feature.events.main.EventMainFragment;
import com.dalteza.fusionapplication.utility.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home shows the building's menu as a grid, and a tile opens its feature; a banner's button opens what the banner names. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    @Test
    public void tileOpensItsFeature() {
        FragmentActivity home = AppStart.home();
        RecyclerView grid = home.findViewById(R.id.grid_menu_list);
        AppStart.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0, 3000);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);

        // One tile per menu entry that getAppMenu gave this user and does not hide; building info first.
        int shown = 0;
        for (MenuModel menu : UiUtils.getSessionCache(home).getMenuList()) {
            if (menu.isHidden == 0) shown++;
        }
        assertTrue(shown > 10);
        assertEquals(shown, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();

        assertTrue(AppStart.waitFor(() -> AppStart.shown(home, R.id.content) instanceof FragmentBuildingInfo
                && text(home.findViewById(R.id.content), "Harbour House") != null, 3000));

        // Back home, a banner shows its button's words ("See events"), which open the screen it names.
        home.findViewById(R.id.nav_home).performClick();
        assertTrue(AppStart.waitFor(() -> text(home.findViewById(R.id.content), "See events") != null, 5000));
        text(home.findViewById(R.id.content), "See events").performClick();
        assertTrue(AppStart.waitFor(() -> AppStart.shown(home, R.id.content) instanceof EventMainFragment
                && text(home.findViewById(R.id.content), "Lunchtime yoga") != null, 5000));
    }

    /** The shown text view under root that reads exactly this text, or null. */
    public static TextView text(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
