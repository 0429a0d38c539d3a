/*
 * Backs a RecyclerView of image rows, one per URL string. Each row carries previous and next arrow
 * buttons that smooth-scroll a separately supplied RecyclerView to the neighbouring position. Row
 * 0 can also carry play, full-screen and volume controls, whose clicks are forwarded without
 * arguments to a MediaActionListener. The view holder takes its height and tint from the
 * ThemeModel. It also exposes the player view and showImage/showVideo, so outside code can switch
 * a row between picture and video.
 */
package com.dalteza.fusionapplication.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.List;

import app.format.ImageLoader;

import com.dalteza.fusionapplication.data.model.ThemeModel;

public class BuildingImageAdapter extends RecyclerView.Adapter {

    /**
     * Must be mutable when empty. The constructor adds to it in place, so an empty immutable list
     * throws UnsupportedOperationException there, and otherwise the caller's own list gains the ""
     * entry.
     */
    private List<String> items;
    private ThemeModel config;
    /**
     * Target of the arrow buttons' scrolls: it is this view, not the parent given to
     * onCreateViewHolder.
     */
    private RecyclerView recyclerView;
    private boolean showFirstItemControls;
    /**
     * Only invoked from row 0 when showFirstItemControls is true; a null listener then throws
     * NullPointerException on the first control click.
     */
    private MediaActionListener listener;

    public BuildingImageAdapter(List<String> items, ThemeModel config, RecyclerView recyclerView, boolean showFirstItemControls, MediaActionListener listener) {
        // Pads an empty list to one entry, so getItemCount is 1 and row 0, with its media
        // controls, still binds.
        if (items.isEmpty()) {
            items.add("");
        }
        this.items = items;
        this.config = config;
        this.recyclerView = recyclerView;
        this.showFirstItemControls = showFirstItemControls;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = inflater.inflate(R.layout.row_building_image, parent, false);
        return new BuildingImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BuildingImageViewHolder imageHolder = (BuildingImageViewHolder) holder;
        String url = items.get(position);
        ImageLoader.loadImage(imageHolder.image, url);

        // Hides the left arrow on the first row and the right arrow on the last. With 3 items, row
        // 0 shows only right, row 1 shows both and row 2 shows only left; a single item shows
        // neither.
        if (position == 0) {
            imageHolder.leftButton.setVisibility(View.GONE);
        } else {
            imageHolder.leftButton.setVisibility(View.VISIBLE);
        }
        if (position == items.size() - 1) {
            imageHolder.rightButton.setVisibility(View.GONE);
        } else {
            imageHolder.rightButton.setVisibility(View.VISIBLE);
        }

        // Listeners are replaced on every bind, so each click scrolls relative to the position
        // this holder was last bound to.
        imageHolder.leftButton.setOnClickListener(view -> {
            scrollToPrevious(position, view);
        });
        imageHolder.rightButton.setOnClickListener(view -> {
            scrollToNext(position, view);
        });
        // The else branch hides play and clears all three click listeners, so a holder recycled
        // from row 0 does not carry working controls onto other rows. The visibility of the
        // full-screen and volume buttons is left as the layout sets it.
        if (showFirstItemControls && position == 0) {
            imageHolder.playButton.setVisibility(View.VISIBLE);
            imageHolder.playButton.setOnClickListener(view -> onPlayClick(view));
            imageHolder.fullScreenButton.setOnClickListener(view -> onFullScreenClick(view));
            imageHolder.volumeButton.setOnClickListener(view -> onVolumeClick(view));
        } else {
            imageHolder.playButton.setVisibility(View.GONE);
            imageHolder.playButton.setOnClickListener(null);
            imageHolder.fullScreenButton.setOnClickListener(null);
            imageHolder.volumeButton.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Non-static inner class, so its constructor can read the adapter's config.
     */
    public class BuildingImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        PlayerView videoView;

        ImageButton leftButton;
        ImageButton rightButton;

        ImageButton playButton;
        ImageButton fullScreenButton;
        ImageButton volumeButton;

        public BuildingImageViewHolder(View view) {
            super(view);
            Context context = view.getContext();
            image = view.findViewById(co.rallaro.sdk.R.id.image);
            // A positive imageHeight overrides the layout height, truncated to int, so 240.7
            // becomes 240; zero or negative keeps the XML height.
            if (config.imageHeight > 0) {
                image.getLayoutParams().height = (int) config.imageHeight;
                image.requestLayout();
            }

            leftButton = view.findViewById(R.id.btn_left);
            UiUtils.tintIcon(R.drawable.left_button, context, config);
            UiUtils.tintIcon(R.drawable.right_button, context, config);
            rightButton = view.findViewById(R.id.btn_right);

            playButton = view.findViewById(R.id.playBtn);
            videoView = view.findViewById(R.id.newsVideo);
            fullScreenButton = view.findViewById(R.id.exo_full_screen);
            volumeButton = view.findViewById(R.id.exo_volume);
        }

        public PlayerView getVideoView() {
            return videoView;
        }

        public ImageButton getVolumeButton() {
            return volumeButton;
        }

        /**
         * showImage and showVideo are not called inside this adapter; together they keep play
         * visible only while the still image is shown.
         */
        public void showImage() {
            playButton.setVisibility(View.VISIBLE);
            image.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
        }

        public void showVideo() {
            playButton.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
        }
    }

    public interface MediaActionListener {
        void onPlayClick();
        void onFullScreenClick();
        void onVolumeClick();
    }

    /**
     * Arrow visibility set in onBindViewHolder keeps these targets inside 0..size-1 for button
     * clicks.
     */
    private void scrollToPrevious(int position, View view) {
        recyclerView.smoothScrollToPosition(position - 1);
    }
    private void scrollToNext(int position, View view) {
        recyclerView.smoothScrollToPosition(position + 1);
    }
    private void onPlayClick(View view) {
        listener.onPlayClick();
    }
    private void onFullScreenClick(View view) {
        listener.onFullScreenClick();
    }
    private void onVolumeClick(View view) {
        listener.onVolumeClick();
    }
}
