package com.dalteza.fusionapplication.feature.sharedspace;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.dalteza.fusionapplication.common.MainActivity;

/** Steps the commerce job tests share: the app from its start, the screen shown, a tap on a row. */
public final class JobSteps {

    private JobSteps() {
    }

    public static MainActivity openMain() {
        return (MainActivity) AppStart.home();
    }

    static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return f;
            Fragment child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    /** The fragment of that type (also as a child), once its view exists. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        Fragment[] f = new Fragment[1];
        AppStart.waitFor(() -> (f[0] = find(main.getSupportFragmentManager(), type)) != null && f[0].getView() != null, 8000);
        return (T) f[0];
    }

    /** Taps the row (or its view {@code targetId} where the row listens there). */
    public static void tapRow(RecyclerView list, int position, int targetId) {
        list.scrollToPosition(position);
        AppStart.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 3000);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View target = row.findViewById(targetId);
        (target != null ? target : row).performClick();
    }
}
