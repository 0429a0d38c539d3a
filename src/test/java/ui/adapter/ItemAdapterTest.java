/*
 * Runs an ItemAdapter inside a real RecyclerView under Robolectric, lays the view tree out by hand
 * and checks the rows' texts and view type after each updateItems call. The layout helper runs
 * after every update because the RecyclerView only creates or drops its child rows while being
 * laid out.
 */
package ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.customview.TextItem;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's lists: rows of an ItemAdapter are inflated from their layout and bound through their row contract. */
@RunWith(RobolectricTestRunner.class)
public class ItemAdapterTest {

    @Test
    public void rowsAreInflatedAndBoundThenUpdated() {
        Application context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        // With no animator, rows that leave are detached at once; otherwise the dropped second row
        // could still be a child after the next layout and the count would read 2.
        list.setItemAnimator(null);
        ItemAdapter adapter = new ItemAdapter();
        list.setAdapter(adapter);
        FrameLayout parent = new FrameLayout(context);
        // The list needs a parent of fixed size to be measured against; 1920 pixels of height
        // leaves room for both rows, so neither is left unbound off screen.
        parent.addView(list, new FrameLayout.LayoutParams(1080, 1920));

        adapter.updateItems(Arrays.asList(new TextItem("Lunch"), new TextItem("Dinner")));
        layout(parent);
        assertEquals(2, list.getChildCount());
        assertEquals("Lunch", text(list.getChildAt(0)));
        assertEquals("Dinner", text(list.getChildAt(1)));
        assertEquals(R.layout.row_text, adapter.getItemViewType(0));

        // This list is shorter than the last, so this checks that updateItems replaces the rows
        // rather than appending, leaving one child where there were two.
        adapter.updateItems(Arrays.asList(new TextItem("Breakfast")));
        layout(parent);
        assertEquals(1, list.getChildCount());
        assertEquals("Breakfast", text(list.getChildAt(0)));
    }

    /**
     * Exact specs of a fixed screen size let the tree be measured and laid out without being
     * attached to a window.
     */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.text_view)).getText().toString();
    }
}
