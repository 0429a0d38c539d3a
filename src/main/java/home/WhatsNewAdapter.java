/*
 * Adapter for one carousel's items, where each row shows a background image, a title and a date,
 * with the title and date hidden when empty. Tapping the background image checks the user given at
 * construction. A user that UserUtils does not treat as registered gets the guest account prompt,
 * and a registered user's tap goes to the WhatsNewItemListener, if one is set. The items list is
 * public and is read directly by CarouselAdapter, which uses the first item for its "view all"
 * link and getCategoryHeading for the carousel title.
 */
package home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.data.model.UserModel;
import com.dalteza.fusionapplication.feature.home.model.WhatsNewModel;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.dalteza.fusionapplication.utility.UserUtils;
import app.format.ImageLoader;

import java.util.ArrayList;

public class WhatsNewAdapter extends RecyclerView.Adapter<WhatsNewAdapter.WhatsNewViewHolder> {

    /**
     * Public so CarouselAdapter can read the first item. The list is stored as given, not copied.
     */
    public ArrayList<WhatsNewModel> items;
    private WhatsNewItemListener itemListener;
    private UserModel user;

    public WhatsNewAdapter(ArrayList<WhatsNewModel> items, UserModel user) {
        this.items = items;
        this.user = user;
    }

    /**
     * The same UserModel passed to the constructor decides every tap, so a later change of login
     * state is seen only if it shows in that object.
     */
    private void onItemClick(WhatsNewViewHolder holder, WhatsNewModel item, View v) {
        boolean isGuestAccount = !UserUtils.isRegisteredUser(WhatsNewAdapter.this.user);
        if (isGuestAccount) {
            UiUtils.showGuestAccountPrompt(holder.itemView.getContext());
        } else {
            if (itemListener != null) {
                itemListener.onWhatsNewItemSelected(item);
            }
        }
    }

    /**
     * Uses only the first item. If the first item has the heading "News", the result is "News"
     * even if later items differ. When StringUtils.hasItems rejects the list, or the first heading
     * is empty, the result is an empty string.
     */
    public String getCategoryHeading() {
        String heading = "";
        if (StringUtils.hasItems(items) && StringUtils.isNotEmpty(items.get(0).categoryHeading)) {
            heading = items.get(0).categoryHeading;
        }
        return heading;
    }

    @Override
    public void onBindViewHolder(WhatsNewViewHolder holder, int position) {
        WhatsNewModel item = items.get(position);
        ImageLoader.loadImage(WhatsNewViewHolder.getBackgroundImageView(holder), item.backgroundImageURL);

        WhatsNewViewHolder.getTitleView(holder).setText(item.title);
        // Both text and visibility are set on every bind, so a recycled row never keeps the
        // previous item's title, and an empty title collapses the view.
        WhatsNewViewHolder.getTitleView(holder).setVisibility(StringUtils.isNotEmpty(item.title) ? View.VISIBLE : View.GONE);

        WhatsNewViewHolder.getDateView(holder).setText(item.date);
        WhatsNewViewHolder.getDateView(holder).setVisibility(StringUtils.isNotEmpty(item.date) ? View.VISIBLE : View.GONE);

        // Only the background image is clickable, not the whole row.
        WhatsNewViewHolder.getBackgroundImageView(holder).setOnClickListener(v -> WhatsNewAdapter.this.onItemClick(holder, item, v));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public WhatsNewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_whats_new, parent, false);
        return new WhatsNewViewHolder(v);
    }

    public void setItemListener(WhatsNewItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface WhatsNewItemListener {
        void onWhatsNewItemSelected(WhatsNewModel item);
    }

    public class WhatsNewViewHolder extends RecyclerView.ViewHolder {
        private ImageView backgroundImageView;
        private TextView titleView;
        private TextView dateView;

        public WhatsNewViewHolder(View itemView) {
            super(itemView);
            this.backgroundImageView = (ImageView) itemView.findViewById(R.id.iv_background);
            this.titleView = (TextView) itemView.findViewById(co.rallaro.sdk.R.id.title);
            this.dateView = (TextView) itemView.findViewById(R.id.date);
        }

        static ImageView getBackgroundImageView(WhatsNewViewHolder holder) {
            return holder.backgroundImageView;
        }

        static TextView getDateView(WhatsNewViewHolder holder) {
            return holder.dateView;
        }

        static TextView getTitleView(WhatsNewViewHolder holder) {
            return holder.titleView;
        }
    }
}
