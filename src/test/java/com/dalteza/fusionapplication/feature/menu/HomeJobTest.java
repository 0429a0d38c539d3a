package com.dalteza.fusionapplication.feature.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.feature.buildinginfo.FragmentBuildingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B1: home shows the building's menu as a grid, and a tile opens its feature. */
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

        // The seed's menu: 19 tiles for this user's building and tenant, building info first.
        assertEquals(19, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();

        assertTrue(AppStart.waitFor(() -> AppStart.shown(home, R.id.content) instanceof FragmentBuildingInfo, 3000));
    }
}
