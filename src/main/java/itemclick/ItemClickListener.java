package itemclick;

import android.os.Bundle;

/**
 * A click on a view of a list row, told to the screen that holds the list: the view's id and the
 * row's details (HidCardsAdapter -> HidCardsFragment).
 */
public interface ItemClickListener {
    void onItemClick(int viewId, Bundle bundle);
}
