/*
 * Binds a list of Gallery entries to image rows, each showing a name, an image with a placeholder
 * colour, and a "find out more" label that appears only when the entry links to a feature action.
 * Tapping a row finds the FragmentRouter from the tapped view, looks up the matching menu among
 * the app's menus, and asks the router to open the linked feature. A content id is passed along
 * when the entry has one. The adapter keeps the list it was given and never changes it, so the
 * item count and positions follow that list.
 */
package gallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.data.Gallery;
import com.dalteza.fusionapplication.feature.menu.MenuModel;
import com.dalteza.fusionapplication.utility.FragmentRouter;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.dalteza.fusionapplication.utility.UiUtils;
import app.format.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    /**
     * This is the list passed to the constructor, kept by reference. A null argument becomes an
     * empty list, so getItemCount and binding never see null.
     */
    private final ArrayList<Gallery> galleries;

    public GalleryAdapter(ArrayList<Gallery> galleries) {
        if (galleries == null) {
            galleries = new ArrayList<>();
        }
        this.galleries = galleries;
    }

    private static void onItemClick(GalleryViewHolder holder, Gallery gallery, View view) {
        // If no FragmentRouter can be found from the tapped view, the click does nothing.
        FragmentRouter router = ImageLoader.findFragmentRouter(view);
        if (router != null) {
            MenuModel menu;
            List<MenuModel> menus = UiUtils.getInstance(holder.itemView.getContext()).getMenus();
            String contentId = null;
            // Only positive ids become a content id. An id of 42 is passed as "42", while 0 or a
            // negative value leaves contentId null.
            if (gallery.getLinkToContentId() > 0) {
                contentId = String.valueOf(gallery.getLinkToContentId());
            }
            menu = com.dalteza.fusionapplication.utility.UserUtils.findMenu(gallery.getLinkToFeatureAction(), null, gallery.getLinkToMenuId(), menus);
            router.startFragmentOnAction(gallery.getLinkToFeatureAction(), menu, contentId);
        }
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        Gallery item = galleries.get(position);
        GalleryViewHolder.getNameView(holder).setText(item.getName());
        ImageLoader.loadImageWithPlaceholder(GalleryViewHolder.getImageView(holder), item.getUrl(), R.color.image_placeholder);
        GalleryViewHolder.getFindOutMoreView(holder).setVisibility(StringUtils.isNotEmpty(item.getLinkToFeatureAction()) ? View.VISIBLE : View.GONE);

        // The listener is replaced on each bind and captures the item bound at that moment, so a
        // recycled row opens the item it currently shows.
        holder.itemView.setOnClickListener(v -> GalleryAdapter.onItemClick(holder, item, v));
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_image, parent, false);
        return new GalleryViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return galleries.size();
    }

    static class GalleryViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView nameView;
        private final TextView findOutMoreView;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            // The image view id is looked up through a different R class than the two text views.
            this.imageView = (ImageView) itemView.findViewById(co.rallaro.sdk.R.id.image);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_image_name);
            this.findOutMoreView = itemView.findViewById(R.id.labelFindOutMore);
        }

        static TextView getFindOutMoreView(GalleryViewHolder holder) {
            return holder.findOutMoreView;
        }

        static ImageView getImageView(GalleryViewHolder holder) {
            return holder.imageView;
        }

        static TextView getNameView(GalleryViewHolder holder) {
            return holder.nameView;
        }
    }
}
