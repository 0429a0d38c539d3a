package com.dalteza.fusionapplication.feature.buildinginfo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.feature.buildinginfo.contacts.FragmentLeasing;
import com.dalteza.fusionapplication.utility.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The building info tile opens the tabs the building's info lists (about, gallery, map, contacts, floor plans). */
@RunWith(RobolectricTestRunner.class)
public class BuildingInfoTest {

    @Test
    public void theBuildingInfoTileShowsEveryTabOfTheBuilding() {
        MainActivity main = (MainActivity) AppStart.home();
        main.startFragmentOnAction("building_info", UiUtils.findMenuModel(main, "building_info"), null);
        Fragment[] shown = new Fragment[1];
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof FragmentBuildingInfo, 5000));
        ViewPager tabs = shown[0].requireView().findViewById(R.id.container);
        assertTrue(AppStart.waitFor(() -> tabs.getAdapter() != null && tabs.getAdapter().getCount() == 5, 10000));

        // On a phone with no app for tel: links, tapping the leasing number leaves the screen as it is.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Fragment contacts = shown[0].getChildFragmentManager().getFragments().stream().filter(f -> f instanceof FragmentLeasing).findFirst().get();
        contacts.requireView().findViewById(R.id.leasingPhone).performClick();
        assertTrue(shown[0].isResumed());
    }
}
