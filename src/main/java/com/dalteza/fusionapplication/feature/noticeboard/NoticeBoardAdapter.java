/*
 * Binds each NoticesModel of one NoticeBoardModel to a row_noticeboard row. Theme settings, the
 * link colour and the top padding, are applied once when a holder is created, while text, contact
 * visibility and external links are set on every bind. Clicks on a row's external links are
 * forwarded to analytics with that notice's title and id. The adapter reads the model's notice
 * list directly, so getItemCount needs it non-null; the fragment only builds an adapter when the
 * list has entries.
 */
package com.dalteza.fusionapplication.feature.noticeboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.customview.CustomTextView;
import com.dalteza.fusionapplication.customview.ExternalLinksView;
import com.dalteza.fusionapplication.data.model.ExternalLinks;
import com.dalteza.fusionapplication.data.model.ExternalLinksFieldsModel;
import com.dalteza.fusionapplication.utility.ViewUtils;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.dalteza.fusionapplication.utility.analytics.model.EventCategory;
import com.dalteza.fusionapplication.utility.analytics.model.EventParameter;

import java.util.ArrayList;

import app.format.ImageLoader;

import com.dalteza.fusionapplication.data.model.ThemeModel;

public class NoticeBoardAdapter extends RecyclerView.Adapter<NoticeBoardAdapter.NoticeViewHolder> {

    ArrayList<NoticesModel> notices;
    ThemeModel themeModel;

    /**
     * Keeps a reference to the model's list, not a copy, so changes to that list affect the rows.
     */
    public NoticeBoardAdapter(ThemeModel theme, NoticeBoardModel item) {
        this.themeModel = theme;
        this.notices = item.listNotices;
    }

    /**
     * Non-static inner class so it can read the enclosing adapter's themeModel while looking up
     * views.
     */
    protected class NoticeViewHolder extends RecyclerView.ViewHolder {
        CustomTextView buildingName, notificationTitle, notification, postedDate, contactHeading,
                contactName, contactEmail, contactPhone;
        RelativeLayout bottomPanel;
        ExternalLinksView externalLinksView;

        public NoticeViewHolder(View rowView) {
            super(rowView);
            buildingName = rowView.findViewById(R.id.tvBuildingName);
            notificationTitle = rowView.findViewById(R.id.tvNotificationTitle);
            notification = rowView.findViewById(R.id.tvNotification);
            notification.setLinkTextColor(themeModel.linkColor);
            contactHeading = rowView.findViewById(R.id.contactHeading);
            contactName = rowView.findViewById(R.id.contactName);
            contactEmail = rowView.findViewById(R.id.contactEmail);
            contactPhone = rowView.findViewById(R.id.contactPhone);
            postedDate = rowView.findViewById(R.id.tvDate);
            bottomPanel = rowView.findViewById(R.id.rl_bottom_pannel);
            // Top padding is the theme's vertical spacing minus its inset; for spacing 16 and
            // inset 4 the padding is 12, and the int cast drops any fractional part.
            bottomPanel.setPadding(0, (int) (themeModel.verticalSpacing - themeModel.verticalInset), 0, 0);
            externalLinksView = rowView.findViewById(R.id.externalLinksView);
        }
    }

    @Override
    public NoticeBoardAdapter.NoticeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_noticeboard, parent, false);
        return new NoticeBoardAdapter.NoticeViewHolder(row);
    }

    @Override
    public void onBindViewHolder(NoticeViewHolder holder, int position) {
        NoticesModel item = notices.get(position);
        holder.buildingName.setText(item.label);
        holder.notificationTitle.setText(item.title);
        holder.notification.setText(item.description);

        // The contact heading is visible when at least one of name, email or mobile is non-empty;
        // each contact line is then handed to setTextOrHide on its own.
        if (StringUtils.isNotEmpty(item.name) || StringUtils.isNotEmpty(item.email) || StringUtils.isNotEmpty(item.mobile)) {
            holder.contactHeading.setVisibility(View.VISIBLE);
        } else {
            holder.contactHeading.setVisibility(View.GONE);
        }
        ImageLoader.setTextOrHide(holder.contactName, item.name);
        ImageLoader.setTextOrHide(holder.contactEmail, item.email);
        ImageLoader.setTextOrHide(holder.contactPhone, item.mobile);

        holder.postedDate.setText(item.postedDate);

        ExternalLinks externalLinks = item.externalLinks;
        // Visibility follows whether the link list is empty, but setLinks is still called on every
        // bind with a callback that captures this row's item.
        if (StringUtils.isListNotEmpty(externalLinks.getLinks()))
            holder.externalLinksView.setVisibility(View.VISIBLE);
        else
            holder.externalLinksView.setVisibility(View.GONE);
        holder.externalLinksView.setLinks(externalLinks, link -> trackLinkClick(holder, item, link));
    }

    /**
     * Uses the row's context and passes the notice title and id under the notice board category.
     */
    private static void trackLinkClick(NoticeViewHolder holder, NoticesModel item, ExternalLinksFieldsModel link){
        ViewUtils.trackExternalLink(holder.itemView.getContext(), link, EventParameter.NOTICE_TITLE.getKey(), item.title, EventParameter.NOTICE_BOARD.getKey(), EventCategory.NOTICEBOARD.getKey(), item.noticeId, null);
    }

    @Override
    public int getItemCount() {
        return this.notices.size();
    }
}
