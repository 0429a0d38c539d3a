/*
 * A horizontal RecyclerView that owns a TabAdapter and forwards tab selection changes, as plain
 * positions, to an optional OnTabSelectedListener. The adapter starts with no items and takes its
 * colours from the theme returned by UiUtils. setTabs hands a new list to the adapter, which
 * recomputes widths and the selection.
 */
package com.dalteza.fusionapplication.customview.tablist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalteza.fusionapplication.utility.UiUtils;

import java.util.List;

public class TabList extends RecyclerView
{
    private TabAdapter adapter;
    private OnTabSelectedListener listener;

    public TabList(Context context,
                   AttributeSet attrs)
    {
        super(context,
              attrs);

        initAdapter(context);
    }

    private void initAdapter(Context context)
    {
        LinearLayoutManager llm;

        // The same layout manager is given to the adapter so it can scroll the chosen tab to the
        // centre.
        llm = new LinearLayoutManager(context,
                                      HORIZONTAL,
                                      false);
        setLayoutManager(llm);

        // The items start as null, so the adapter uses its default width and index 0 until setTabs
        // is called.
        adapter = new TabAdapter(llm,
                                 this,
                                 UiUtils.getInstance(context)
                                        .getTheme(),
                                 null,
                                 (v, pos) -> onItemClicked(v,
                                                           pos));
        setAdapter(adapter);
    }

    private void onItemClicked(View v,
                               int pos)
    {
        // A click that arrives before setListener has been called is dropped, though the adapter
        // has already updated its own selection.
        if(listener != null)
        {
            listener.onTabSelected(pos);
        }
    }

    public void setTabs(List<TabItem> tabs)
    {
        adapter.setItems(tabs);
    }

    public void setListener(OnTabSelectedListener listener)
    {
        this.listener = listener;
    }

    public interface OnTabSelectedListener
    {
        void onTabSelected(int pos);
    }
}
