/*
 * Adapter for a choice list that shows radio buttons when at most one selection is allowed and
 * checkboxes otherwise. Selection lives in each item's selected flag. The adapter also tracks the
 * last radio position and the number of checked boxes, and reports each accepted click to one
 * listener. maxSelections must be set before rows are bound, since it decides both the row kind
 * and when unchecked boxes are disabled.
 */
package com.dalteza.fusionapplication.customview.multichoicelist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.R;

import ui.adapter.BaseListAdapter;
import ui.adapter.BaseViewHolder;

import java.util.List;

public class MultiChoiceAdapter extends BaseListAdapter<MultiChoiceItem> {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    MultiChoiceAdapter(final LinearLayoutManager layoutManager,
                           RecyclerView recyclerView,
                           List<MultiChoiceItem> items, OnItemClickListener itemClickListener) {
        super(items);
        this.itemListener = itemClickListener;
    }

    private final static int SINGLE_CHOICE_ITEM = 0;
    private final static int MULTI_CHOICE_ITEM = SINGLE_CHOICE_ITEM + 1;
    private int maxSelections;
    /**
     * -1 means no radio item has been chosen yet.
     */
    private int selectedPosition = -1;
    /**
     * Counts checked boxes and changes only through checkbox clicks.
     */
    private int selectedCount = 0;

    private OnItemClickListener itemListener;

 @Override
public int getItemViewType(int position) {
    // Every position gets the same type: a limit of 0 or 1 gives radio rows, and 2 or more gives
    // checkbox rows.
    return (maxSelections <= 1) ? SINGLE_CHOICE_ITEM : MULTI_CHOICE_ITEM;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (viewType == SINGLE_CHOICE_ITEM) {
            LayoutInflater rbLayoutInflater = LayoutInflater.from(parent.getContext());
            View rbView = rbLayoutInflater.inflate(R.layout.item_poll_single_choice, parent, false);
            return new MultiChoiceRadioHolder(rbView);
        } else {
            LayoutInflater cbLayoutInflater = LayoutInflater.from(parent.getContext());
            View cbView = cbLayoutInflater.inflate(R.layout.item_poll_multi_choice, parent, false);
            return new MultiChoiceCheckBoxHolder(cbView);
        }
    }

    /**
     * Takes effect on the next row creation and bind; it does not refresh rows itself.
     */
    public void setMaxSelections(int maxSelections) {
        this.maxSelections = maxSelections;
    }

    private class MultiChoiceCheckBoxHolder extends BaseViewHolder<MultiChoiceItem> {

        private CheckBox checkBox;

        private MultiChoiceCheckBoxHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_poll_multi_choice);
        }

        @Override
        public void bind(MultiChoiceItem item, int position) {
            // At the limit only checked boxes stay enabled, so the user can only uncheck; e.g.
            // with a limit of 3 and 3 checked, every unchecked box is disabled. Below the limit, a
            // recycled holder's disabled box is enabled again.
            if (selectedCount == maxSelections) {
                checkBox.setEnabled(item.selected);
            } else {
                if (!checkBox.isEnabled()) {
                    checkBox.setEnabled(true);
                }
            }
            checkBox.setText(item.choice.title);
            checkBox.setChecked(item.selected);
            checkBox.setOnClickListener(v -> onCheckBoxClicked(item, position, v));
        }

        private void onCheckBoxClicked(MultiChoiceItem item, int position, View view) {
            // Toggles the flag in place and adjusts the count to match.
            boolean checked = (item.selected = !item.selected);
            if (checked) {
                selectedCount++;
            } else {
                selectedCount--;
            }
            // A full refresh is needed because reaching or leaving the limit changes the enabled
            // state of other rows.
            notifyDataSetChanged();
            if (itemListener != null) {
                itemListener.onItemClick(itemView, position);
            }
        }
    }

    private class MultiChoiceRadioHolder extends BaseViewHolder<MultiChoiceItem> {

        private RadioButton radioButton;

        private MultiChoiceRadioHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.rb_poll_single_choice);
        }

        @Override
        public void bind(MultiChoiceItem item, int position) {
            radioButton.setText(item.choice.title);

            radioButton.setOnClickListener(v -> onRadioClicked(item, position, v));
            if (item.selected) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }
        }

        private void onRadioClicked(MultiChoiceItem item, int position, View view) {
            // Tapping the chosen radio again does nothing and reports no click.
            if (!item.selected) {
                item.selected = true;
                if(selectedPosition != -1) {
                    // The previous choice is cleared and redrawn so only one radio shows as
                    // checked.
                    items.get(selectedPosition).selected = false;
                    notifyItemChanged(selectedPosition);
                }
                notifyItemChanged(position);
                // selectedPosition is recorded whether or not a listener is set.
                int previousPosition = selectedPosition;
                selectedPosition = position;
                if (itemListener != null && previousPosition != position) {
                    itemListener.onItemClick(itemView, position);
                }
            }
        }
    }
}
