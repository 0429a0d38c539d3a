/*
 * Supplies SelectableItemView rows for a list of strings, marking a row as selected when its
 * position is in the public selected list. Callers change selected directly and must refresh the
 * list themselves to redraw.
 */
package com.dalteza.fusionapplication.feature.tsr.old;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalteza.fusionapplication.customview.SelectableItemView;

import java.util.ArrayList;
import java.util.List;

import com.dalteza.fusionapplication.data.model.ThemeModel;

public class SelectableStringAdapter extends BaseAdapter
{
    /**
     * Raw list checked with contains(i), so entries must be boxed Integer positions: a Long or
     * String 3 never matches row 3.
     */
    public List selected;
    private ArrayList<String> items;
    ThemeModel listener;

    public SelectableStringAdapter(ArrayList<String> items, ThemeModel theme)
    {
        this.items = items;
        this.selected = new ArrayList<>();
        listener = theme;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int i)
    {
        return items.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // Each item's id is its position, so ids shift when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        SelectableItemView finalView;
        // A recycled row is rebound in place, so bind must reset the selection state every time,
        // not only set it.
        if (view == null)
        {
            finalView = new SelectableItemView(viewGroup.getContext() , listener);
        }
        else
        {
            finalView = (SelectableItemView) view;
        }

        // selected holds row positions
        finalView.bind(items.get(i),selected.contains(i));

        return finalView;
    }
}
