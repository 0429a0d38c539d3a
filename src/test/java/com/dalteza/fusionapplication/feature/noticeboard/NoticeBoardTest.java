package com.dalteza.fusionapplication.feature.noticeboard;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.utility.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B3: the notice board tile lists the building's notices from the backend. */
@RunWith(RobolectricTestRunner.class)
public class NoticeBoardTest {

    @Test
    public void theNoticeBoardListsTheBuildingsNotices() {
        MainActivity main = (MainActivity) AppStart.home();
        main.startFragmentOnAction("noticeboard", UiUtils.findMenuModel(main, "noticeboard"), null);
        Fragment[] shown = new Fragment[1];
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof FragmentNoticeBoard, 5000));
        RecyclerView notices = shown[0].requireView().findViewById(R.id.rvNotice);
        assertTrue(AppStart.waitFor(() -> notices.getAdapter() != null && notices.getAdapter().getItemCount() == 2, 10000));
    }
}
