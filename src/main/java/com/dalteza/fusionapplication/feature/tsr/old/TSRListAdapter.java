/*
 * Fills a ListView with one row per group in tsrModel.listTSR, showing the group title and a badge
 * with the number of requests in the first entry of that group. getView inflates a row only when
 * none is recycled, caches its child views in a RowViewHolder stored as the row tag, then bindRow
 * reads that tag back to set text, colours and visibility. The theme supplies the badge colours
 * and the arrow tint.
 */
package com.dalteza.fusionapplication.feature.tsr.old;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.customview.CustomTextView;
import com.dalteza.fusionapplication.utility.UiUtils;

import com.dalteza.fusionapplication.data.model.ThemeModel;

public class TSRListAdapter extends BaseAdapter
{
    TSRModel tsrModel;
    ThemeModel theme;

    public TSRListAdapter(ThemeModel themeModel, TSRModel tsrModel)
    {
        this.theme = themeModel;
        this.tsrModel = tsrModel;
    }

    private class RowViewHolder
    {
        CustomTextView service, badge;
        ImageView arrow;
        View divider;
    }

    @Override
    public int getCount()
    {
        // The row count follows tsrModel.listTSR, so changing that list needs a
        // notifyDataSetChanged call to redraw.
        return tsrModel.listTSR.size();
    }

    @Override
    public TSRListModel getItem(int position)
    {
        return tsrModel.listTSR.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        RowViewHolder holder;
        if (convertView == null)
        {
            holder = new RowViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.row_service_request, null);
            bindViews(holder, convertView, position);
            // The tag must be set before bindRow runs, because bindRow gets the holder from the
            // row tag, not from the local variable.
            convertView.setTag(holder);
        }
        else
        {
            holder = (RowViewHolder) convertView.getTag();
        }

        bindRow(convertView, getItem(position), position);
        return convertView;
    }

    private void bindRow(View row, TSRListModel model, int position)
    {
        RowViewHolder holder = (RowViewHolder) row.getTag();

        holder.service.setText(row.getResources().getString(R.string.tsr_requests, model.tsrTitle));
        // Requires listTSRData to hold at least one entry; only entry 0's nested list is counted.
        // For example, 3 nested requests show "3" in the accent colour with the arrow visible.
        holder.badge.setText(String.valueOf(model.listTSRData.get(0).list.size()));

        // An empty group shows "0" in the disabled colour and hides the arrow. Both branches set
        // visibility because recycled rows keep whatever the previous position left.
        if (model.listTSRData.get(0).list.size() == 0)
        {
            holder.arrow.setVisibility(View.GONE);
            UiUtils.applyTextColor(holder.badge, theme.disabledColor);
        }
        else
        {
            holder.arrow.setVisibility(View.VISIBLE);
            UiUtils.applyTextColor(holder.badge, theme.accentColor);
        }
        // the last row has no divider
        if (position == tsrModel.listTSR.size() - 1)
        {
            // With 4 groups only position 3 satisfies size minus 1, so only that row hides its
            // divider.
            holder.divider.setVisibility(View.GONE);
        }
        else
        {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called once per newly inflated row; the holder fields are reused for every later position
     * bound to that row.
     */
    private void bindViews(RowViewHolder holder, View row, int position)
    {
        holder.service = row.findViewById(R.id.tvService);
        UiUtils.tintDrawable(R.drawable.right_arrow, row.getContext(), theme);
        holder.badge = row.findViewById(R.id.tv_badge);
        holder.divider = row.findViewById(R.id.view);
        holder.arrow = row.findViewById(R.id.ivArrowImage);
    }
}
