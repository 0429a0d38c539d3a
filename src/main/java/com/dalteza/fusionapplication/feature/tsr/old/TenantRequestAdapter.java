/*
 * Shows service requests in a RecyclerView, one card per TSRListDataModel, with a shared title
 * placed on every card. Each holder finds its views once and applies theme colours, and
 * onBindViewHolder fills the text and toggles the photo, recharge and feedback views from string
 * flags on the request. Tapping a photo opens a full-screen popup that loads the same image, and
 * the popup field keeps only the most recent one so that its cancel button can dismiss it. Tapping
 * feedback opens FragmentTSRFeedBack with the title, the position and the whole request list,
 * which requires the row's context to be a MainActivity.
 */
package com.dalteza.fusionapplication.feature.tsr.old;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.customview.CustomTextView;
import com.dalteza.fusionapplication.managers.ApiRequest;
import com.dalteza.fusionapplication.utility.UiUtils;

import java.util.ArrayList;

import com.dalteza.fusionapplication.data.model.ThemeModel;

public class TenantRequestAdapter extends RecyclerView.Adapter<TenantRequestAdapter.TenantViewHolder>
{
   ArrayList<TSRListDataModel> requests;
   ThemeModel theme;
   String title;
   /**
    * Holds only the latest popup; each photo tap replaces it, and dismissPopup closes whichever
    * popup was opened last.
    */
   PopupWindow popup;

    public TenantRequestAdapter(ArrayList<TSRListDataModel> requests, String title, ThemeModel theme)
    {
       this.requests = requests;
       this.title = title;
       this.theme = theme;
    }

    public class TenantViewHolder extends RecyclerView.ViewHolder
    {
        public CustomTextView tenant, type, category, jobDetails, submittedBy, completeLabel, rechargeLabel, feedbackLabel, refLabel;
        ImageView photo;

        /**
         * Colours are applied here, once per holder, since theme does not change between binds;
         * text and visibility are set per position in onBindViewHolder.
         */
        public TenantViewHolder(View itemView)
        {
            super(itemView);
            tenant = itemView.findViewById(R.id.tvTenant);
            type = itemView.findViewById(R.id.tvType);
            UiUtils.applyTextColor(type, theme.primaryColor);
            category = itemView.findViewById(R.id.tvCategory);
            jobDetails = itemView.findViewById(R.id.tvRequest);
            submittedBy = itemView.findViewById(R.id.tvName);
            completeLabel = itemView.findViewById(R.id.tvComplete);
            UiUtils.applyTextColor(completeLabel, theme.primaryColor);
            rechargeLabel = itemView.findViewById(R.id.tvRecharge);
            UiUtils.applyTextColor(rechargeLabel, theme.primaryColor);
            LinearLayout llMainLayout = itemView.findViewById(R.id.llMainLayout);
            feedbackLabel = itemView.findViewById(R.id.tvFeedBack);
            UiUtils.applyTextColor(feedbackLabel, theme.accentColor);
            refLabel = itemView.findViewById(R.id.tvRef);
            photo = itemView.findViewById(R.id.photo);

        }
    }

    @Override
    public TenantViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tenant_service_request, parent, false);
        TenantViewHolder vh = new TenantViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(TenantViewHolder holder, int position)
    {
        Context context = holder.itemView.getContext();

        holder.tenant.setText(requests.get(position).tenant);
        holder.type.setText(requests.get(position).type);

        // Requires fault, customerRef, photo, tenantCharge and requires_nps to be non-null, since
        // each is dereferenced. For example, category "Plumbing" with fault "Leak" shows "Plumbing
        // - Leak", while fault "_no_subcategory_" in any case shows just "Plumbing".
        if(requests.get(position).fault.equalsIgnoreCase("_NO_SubCategory_"))
        {
            holder.category.setText(requests.get(position).category);
        }
        else
        {
            holder.category.setText(requests.get(position).category + " - " + requests.get(position).fault);
        }

        holder.submittedBy.setText(context.getString(R.string.tsr_submitted_by, requests.get(position).requestedBy));
        holder.jobDetails.setText(requests.get(position).jobDetails);
        holder.completeLabel.setText(title);

        if(!requests.get(position).customerRef.equalsIgnoreCase(""))
        {
            holder.refLabel.setText(context.getString(R.string.tsr_ref, requests.get(position).customerRef));
        }
        else
        {
            // The text is cleared explicitly because a recycled holder would otherwise keep the
            // previous request's reference.
            holder.refLabel.setText("");
        }

        if(requests.get(position).photo.equalsIgnoreCase(""))
        {
            holder.photo.setVisibility(View.GONE);
        }
        else
        {
            holder.photo.setVisibility(View.VISIBLE);
            // A new ApiRequest is made on each bind and loads the photo string into the row image
            // with both size arguments set to 0.
            ApiRequest airService = new ApiRequest(context);
            airService.loadImage(holder.photo, requests.get(position).photo, 0, 0);
            // The lambda captures the position from bind time, so the popup loads the image at
            // that position in requests.
            holder.photo.setOnClickListener(v -> openPhoto(position, v));
        }

        // Only an exact "1" counts here, with case mattering, unlike the requires_nps check below,
        // which ignores case.
        if(requests.get(position).tenantCharge.equals("1"))
        {
            holder.rechargeLabel.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.rechargeLabel.setVisibility(View.GONE);
        }
        if(requests.get(position).requires_nps.equalsIgnoreCase("1"))
        {
            holder.feedbackLabel.setVisibility(View.VISIBLE);
            // The listener is set only in this branch; a hidden label keeps any earlier listener
            // but cannot be tapped while GONE.
            holder.feedbackLabel.setOnClickListener(v -> onFeedbackClick(position, v));
        }
        else
        {
            holder.feedbackLabel.setVisibility(View.GONE);
        }
    }

    private void openPhoto(int position, View v)
    {
        showPhotoPopup(v.getContext(), position);
    }

    private void onFeedbackClick(int position, View v)
    {
        openFeedback(v.getContext(), position);
    }

    private void dismissPopup(View v)
    {
        popup.dismiss();
    }

    /**
     * Casts the context to MainActivity, so this works only when the list lives in that activity.
     */
    private void openFeedback(Context context, int position)
    {
        FragmentTSRFeedBack.newInstance(title, position, requests).display((MainActivity)context);
    }

    private void showPhotoPopup(Context context, int position)
    {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.image_popup, null);
        Button button = customView.findViewById(R.id.btn_cancel);
        ImageView photo = customView.findViewById(R.id.photo);

        // Passing true makes the popup focusable, so it takes touch and key input above the
        // activity while it covers the whole window.
        popup = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setAnimationStyle(R.style.PopupAnimation);
        // Anchored to the activity's decor view, which needs the context to be an Activity, and
        // placed at the bottom with zero offsets.
        popup.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        ApiRequest airService = new ApiRequest(context);
        airService.loadImage(photo, requests.get(position).photo, 0, 0);
        // The cancel button dismisses the popup through the shared field, which at this point
        // refers to the popup just created.
        button.setOnClickListener(v -> dismissPopup(v));

    }

    @Override
    public int getItemCount()
    {
        // The card count follows the requests list passed in the constructor, so changes to it
        // need a notify call on this adapter.
        return requests.size();
    }
}
