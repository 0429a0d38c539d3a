package android.support.v4.util;

import android.util.SparseArray;

/**
 * Stand-in for the old support library's SparseArrayCompat (see android.support.v4.view.ViewPager
 * here): the int-keyed map material-calendarview 1.4.3 keeps its pages in; put and get only.
 */
public class SparseArrayCompat<E> {

    private final SparseArray<E> values = new SparseArray<>();

    public void put(int key, E value) {
        values.put(key, value);
    }

    public E get(int key) {
        return values.get(key);
    }
}
