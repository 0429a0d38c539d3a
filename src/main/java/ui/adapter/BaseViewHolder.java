package ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A holder that shows one item of a BaseListAdapter. */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T item, int position);
}
