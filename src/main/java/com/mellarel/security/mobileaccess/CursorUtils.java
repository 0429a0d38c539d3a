package com.mellarel.security.mobileaccess;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Reads query results into lists.
 */
final class CursorUtils {
    private CursorUtils() {
    }

    /** Maps every row of the cursor, then closes it. */
    static <T> ArrayList<T> arrayList(Cursor cursor, Mapping<Cursor, T> mapping) {
        ArrayList<T> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                list.add(mapping.map(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
