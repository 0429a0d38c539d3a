/*
 * Opens the document library, waits for its list to hold five rows, and taps the row at position 1
 * to open a category. It then asks the library's view model to e-mail document d1 and waits for
 * the backend's e-mail count to rise by exactly one. The count is taken before the screen opens so
 * earlier mails do not matter, and the e-mail request goes through the view model rather than
 * through a view.
 */
package com.dalteza.fusionapplication.feature.documents;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.utility.UiUtils;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Library -> category -> e-mail a document (getLibrary, getEmailDocument). */
@RunWith(RobolectricTestRunner.class)
public class DocumentLibraryTest {

    @Test
    public void aCategoryOpensAndADocumentIsEmailed() {
        BackendServer backend = AppStart.backend();
        int mails = backend.state().emails.size();
        MainActivity main = (MainActivity) AppStart.home();
        main.startFragmentOnAction("document_library", UiUtils.findMenuModel(main, "document_library"), null);
        Fragment[] shown = new Fragment[1];
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof DocumentLibraryFragment, 5000));
        // Kept after the category replaces it so its view model can still be reached below.
        DocumentLibraryFragment library = (DocumentLibraryFragment) shown[0];
        RecyclerView rows = library.requireView().findViewById(R.id.recyclerview);
        // building shelf: header, Guides, Safety; company shelf: header, Lease
        assertTrue(AppStart.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 5, 10000));

        // With the header at position 0, position 1 is the first building category.
        row(rows, 1).performClick();
        assertTrue(AppStart.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof DocumentCategoryFragment, 5000));

        // ViewModelProvider on the library fragment returns the view model scoped to it.
        new ViewModelProvider(library).get(DocumentLibraryViewModel.class).emailDocument("d1");
        // An exact count of one more catches both a missing and a duplicated mail.
        assertTrue(AppStart.waitFor(() -> backend.state().emails.size() == mails + 1, 10000));
    }

    /** The row at a position, once the list has been laid out as the screen would. */
    private static View row(RecyclerView list, int position) {
        // Exact 1080x1920 specs give the list a size so it creates row holders;
        // findViewHolderForAdapterPosition returns null for a row not laid out, and itemView would
        // then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
