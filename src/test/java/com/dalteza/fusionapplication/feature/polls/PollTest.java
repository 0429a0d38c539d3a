package com.dalteza.fusionapplication.feature.polls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** B5: the home banner's open poll is answered and its results are shown (getPolls, putPollAnswers). */
@RunWith(RobolectricTestRunner.class)
public class PollTest {

    @Test
    public void anAnsweredPollShowsItsResults() {
        MainActivity main = (MainActivity) AppStart.home();
        View[] banner = new View[1];
        assertTrue(AppStart.waitFor(() -> (banner[0] = main.findViewById(R.id.poll_banner_id)) != null && banner[0].getVisibility() == View.VISIBLE, 10000));
        banner[0].findViewById(R.id.tv_answer_now).performClick();
        Dialog[] sheet = new Dialog[1];
        assertTrue(AppStart.waitFor(() -> (sheet[0] = ShadowDialog.getLatestDialog()) != null && sheet[0].isShowing(), 5000));

        RecyclerView choices = sheet[0].findViewById(R.id.poll_sheet_choices);
        choices.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        choices.layout(0, 0, 1080, choices.getMeasuredHeight());
        firstChoice(choices.findViewHolderForAdapterPosition(0).itemView).performClick();
        sheet[0].findViewById(R.id.poll_sheet_submit).performClick();

        RecyclerView results = sheet[0].findViewById(R.id.poll_sheet_results);
        assertTrue(AppStart.waitFor(() -> results.getVisibility() == View.VISIBLE && results.getAdapter() != null, 10000));
        assertEquals(choices.getAdapter().getItemCount(), results.getAdapter().getItemCount());
    }

    private static View firstChoice(View row) {
        if (row instanceof CompoundButton) return row;
        if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                View found = firstChoice(((ViewGroup) row).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
