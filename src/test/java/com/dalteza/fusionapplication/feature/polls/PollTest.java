/*
 * Checks the home poll banner and the poll sheet it opens, using the open polls the test backend
 * serves. The first test lays the banner out at a fixed width to check where its texts sit. It
 * then answers the third choice in the sheet, waits for the results list, and relaunches home to
 * see the next poll and dismiss it with Maybe later. The second test opens the same sheet from the
 * Polls menu tile. Helpers find the showing poll dialog, add up view offsets to a given ancestor,
 * and search a row for its first checkable button.
 */
package com.dalteza.fusionapplication.feature.polls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dalteza.fusionapplication.feature.menu.HomeJobTest.text;

/** The home banner's open poll is answered and its results are shown (getPolls, putPollAnswers). */
@RunWith(RobolectricTestRunner.class)
public class PollTest {

    @Test
    public void anAnsweredPollShowsItsResults() {
        MainActivity main = (MainActivity) AppStart.home();
        View[] banner = new View[1];
        // The banner is stored in a one-slot array so the lambda can assign it; the wait needs it
        // both present and visible.
        assertTrue(AppStart.waitFor(() -> (banner[0] = main.findViewById(R.id.poll_banner_id)) != null && banner[0].getVisibility() == View.VISIBLE, 10000));
        // The banner reads: title, then question, then "Maybe later" beside "Answer now".
        banner[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        // Measuring at exactly 1080 wide and at most 1920 high, then laying out at the measured
        // height, gives the children real positions for the comparisons below.
        banner[0].layout(0, 0, 1080, banner[0].getMeasuredHeight());
        View title = text(banner[0], "New amenities");
        View question = text(banner[0], "Which new amenity would you use most?");
        View later = text(banner[0], "Maybe later");
        View answer = text(banner[0], "Answer now");
        // The title must sit above the question, the question above the buttons, and Maybe later
        // wholly to the left of Answer now.
        assertTrue(bottom(title, banner[0]) <= top(question, banner[0]));
        assertTrue(bottom(question, banner[0]) <= top(answer, banner[0]));
        assertTrue(left(later, banner[0]) + later.getWidth() <= left(answer, banner[0]));

        answer.performClick();
        Dialog sheet = sheet();
        assertEquals("Which new amenity would you use most?", ((TextView) sheet.findViewById(R.id.poll_sheet_question)).getText().toString());
        RecyclerView choices = sheet.findViewById(R.id.poll_sheet_choices);
        choices.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        // Laid out so the rows get view holders; position 2 is the third choice.
        choices.layout(0, 0, 1080, choices.getMeasuredHeight());
        // firstChoice digs out the row's checkable button, whatever layouts wrap it.
        CompoundButton library = (CompoundButton) firstChoice(choices.findViewHolderForAdapterPosition(2).itemView);
        assertEquals("Library", library.getText().toString());
        library.performClick();
        sheet.findViewById(R.id.poll_sheet_submit).performClick();

        RecyclerView results = sheet.findViewById(R.id.poll_sheet_results);
        assertTrue(AppStart.waitFor(() -> results.getVisibility() == View.VISIBLE && results.getAdapter() != null, 10000));
        // The results hold one row for each choice offered.
        assertEquals(choices.getAdapter().getItemCount(), results.getAdapter().getItemCount());
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        results.layout(0, 0, 1080, results.getMeasuredHeight());
        // each answer's share, "<n>% <answer>"
        View libraryBar = ((ViewGroup) results.findViewHolderForAdapterPosition(2).itemView).getChildAt(0);
        assertTrue(((TextView) ((ViewGroup) libraryBar).getChildAt(0)).getText().toString().endsWith("% Library"));
        // Answering hides the banner on the first home.
        assertEquals(View.GONE, banner[0].getVisibility());

        // The next home offers the other open poll; "Maybe later" skips it without an error.
        sheet.dismiss();
        // The banner is looked up again in the newly launched activity, since the old reference
        // belongs to the first one.
        MainActivity next = (MainActivity) AppStart.launch();
        assertTrue(AppStart.waitFor(() -> (banner[0] = next.findViewById(R.id.poll_banner_id)).getVisibility() == View.VISIBLE, 10000));
        assertNotNull(text(banner[0], "Lunch talks"));
        assertNotNull(text(banner[0], "Which lunch talk should we host next?"));
        text(banner[0], "Maybe later").performClick();
        assertEquals(View.GONE, banner[0].getVisibility());
        // Passes only if the post-error toast is not seen within 3 seconds.
        assertFalse(AppStart.waitFor(() -> ShadowToast.showedToast(next.getString(R.string.poll_answers_post_error)), 3000));
    }

    /** The Polls tile of the menu opens the poll that the banner offers. */
    @Test
    public void thePollsTileOpensTheBannersPoll() {
        MainActivity main = (MainActivity) AppStart.home();
        assertTrue(AppStart.waitFor(() -> main.findViewById(R.id.poll_banner_id).getVisibility() == View.VISIBLE, 10000));
        AppStart.openTile(main, "Polls");
        Dialog sheet = sheet();
        assertEquals("New amenities", ((TextView) sheet.findViewById(R.id.poll_sheet_title)).getText().toString());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.poll_sheet_submit).getVisibility());
        // Opening the poll from the tile also hides the banner.
        assertEquals(View.GONE, main.findViewById(R.id.poll_banner_id).getVisibility());
    }

    /**
     * Waits for the latest dialog that is showing and holds the choices list, so any other dialog
     * does not count.
     */
    private static Dialog sheet() {
        Dialog[] sheet = new Dialog[1];
        assertTrue(AppStart.waitFor(() -> (sheet[0] = ShadowDialog.getLatestDialog()) != null && sheet[0].isShowing()
                && sheet[0].findViewById(R.id.poll_sheet_choices) != null, 5000));
        return sheet[0];
    }

    /**
     * Adds each view's top offset up the parent chain until it reaches in, so view must lie inside
     * in. For example, a question with top 40 inside a box with top 16 inside the banner gives 56.
     */
    private static int top(View view, View in) {
        return view == in ? 0 : view.getTop() + top((View) view.getParent(), in);
    }

    private static int bottom(View view, View in) {
        return top(view, in) + view.getHeight();
    }

    /**
     * The same walk as top, for horizontal offsets.
     */
    private static int left(View view, View in) {
        return view == in ? 0 : view.getLeft() + left((View) view.getParent(), in);
    }

    /**
     * Searches depth-first, children in order. It returns the row itself if it is a
     * CompoundButton, and null when none is found.
     */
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
