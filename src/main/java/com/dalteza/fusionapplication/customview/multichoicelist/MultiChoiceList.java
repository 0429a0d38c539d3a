/*
 * Vertical list of choices that wraps MultiChoiceAdapter and passes each accepted row click on as
 * a position to one optional listener. The adapter starts with no items; setItems supplies them
 * later together with their selection limit.
 */
package com.dalteza.fusionapplication.customview.multichoicelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MultiChoiceList extends RecyclerView {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private MultiChoiceAdapter adapter;
    private OnItemSelectedListener listener;

    public MultiChoiceList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupList(context);
    }

    private void setupList(Context context) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        setLayoutManager(layoutManager);
        adapter = new MultiChoiceAdapter(layoutManager, this, null,
                (view, position) -> handleItemClick(view, position));
        setAdapter(adapter);
    }

    private void handleItemClick(View view, int position) {
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    public void setItems(List<MultiChoiceItem> items, int maxSelections) {
        // The limit is set before the data so rows are built with the right kind.
        adapter.setMaxSelections(maxSelections);
        adapter.setData(items);
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
