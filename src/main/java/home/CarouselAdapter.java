/*
 * Shows a vertical list of carousels, one row per WhatsNewAdapter. Each row holds a title, an
 * optional "view all" control and a horizontal nested RecyclerView that uses that WhatsNewAdapter
 * as its adapter. Every nested list gets a new horizontal LinearLayoutManager, a snap helper and
 * the one shared RecycledViewPool, so item views that leave one carousel can be reused by another.
 * The "view all" control is shown only for one client setting. A click on it passes the row's
 * first item linkTo to the listener registered through setClickListener.
 */
package home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.consts.AppConsts;
import com.dalteza.fusionapplication.common.consts.AppSettings;
import com.dalteza.fusionapplication.feature.home.model.WhatsNewModel;
import com.dalteza.fusionapplication.utility.ViewUtils;

import java.util.ArrayList;

public class CarouselAdapter extends RecyclerView.Adapter<CarouselAdapter.CarouselViewHolder> {

    private OnLinkClickListener clickListener;
    /**
     * Holds one adapter per carousel row, at the same position as the row. Its items supply both
     * the row's content and its heading.
     */
    private ArrayList<WhatsNewAdapter> carouselItems;

    // Shared view pool used by all the nested recycler views in the carousel.
    private RecyclerView.RecycledViewPool sharedPool = new RecyclerView.RecycledViewPool() {
        @Override
        public RecyclerView.ViewHolder getRecycledView(int viewType) {
            // The pool returns null when it holds no holder of this type, so the log line can show
            // null. In that case the RecyclerView creates a new holder.
            RecyclerView.ViewHolder holder = super.getRecycledView(viewType);
            ViewUtils.logDebug("####", "get holder from pool: " + holder);
            return holder;
        }

        @Override
        public void putRecycledView(RecyclerView.ViewHolder viewHolder) {
            super.putRecycledView(viewHolder);
            ViewUtils.logDebug("####", "put holder to pool: " + viewHolder);
        }
    };

    public CarouselAdapter(ArrayList<WhatsNewAdapter> carouselItems) {
        this.carouselItems = carouselItems;
    }

    /**
     * Only the first item of the row is read, so the row must hold at least one item, and that
     * item's linkTo stands for the whole carousel. When no listener is set, the click is ignored.
     */
    private void onViewAllClick(final WhatsNewAdapter items, View v) {
        if (clickListener != null) {
            final WhatsNewModel item = items.items.get(0);
            clickListener.onLinkClicked(item.linkTo);
        }
    }

    @Override
    public void onBindViewHolder(CarouselViewHolder holder, int position) {
        final WhatsNewAdapter items = carouselItems.get(position);

        LinearLayoutManager llm = new LinearLayoutManager(CarouselViewHolder.getRecyclerView(holder).getContext(), LinearLayoutManager.HORIZONTAL, false);
        // Lets the nested list hand its child views back to the shared pool when it is detached,
        // so other carousels can take them right away.
        llm.setRecycleChildrenOnDetach(true);
        CarouselViewHolder.getRecyclerView(holder).setLayoutManager(llm);
        CarouselViewHolder.getRecyclerView(holder).setRecycledViewPool(sharedPool);

        // attachToRecyclerView fails if an OnFlingListener is already set. A recycled holder that
        // already has a snap helper is therefore left as it is.
        if (CarouselViewHolder.getRecyclerView(holder).getOnFlingListener() == null) {
            LinearSnapHelper snappyHelper = new LinearSnapHelper();
            snappyHelper.attachToRecyclerView(CarouselViewHolder.getRecyclerView(holder));
        }

        // Replacing the adapter on every bind makes a recycled row show this position's items
        // instead of those of the row it last held.
        CarouselViewHolder.getRecyclerView(holder).setAdapter(items);
        CarouselViewHolder.getTitleView(holder).setText(items.getCategoryHeading());

        // If HKL then we'll have a View All button.
        if (AppSettings.selectedClient == AppConsts.CLIENT.HKL) {
            CarouselViewHolder.getViewAllView(holder).setVisibility(View.VISIBLE);
            CarouselViewHolder.getViewAllIcon(holder).setVisibility(View.VISIBLE);
            CarouselViewHolder.getViewAllView(holder).setOnClickListener(v -> CarouselAdapter.this.onViewAllClick(items, v));
        } else {
            // Rows are recycled, so the control and icon must be hidden explicitly when the client
            // setting does not match.
            CarouselViewHolder.getViewAllView(holder).setVisibility(View.GONE);
            CarouselViewHolder.getViewAllIcon(holder).setVisibility(View.GONE);
        }
    }

    @Override
    public CarouselViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_carousel, parent, false);
        return new CarouselViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return carouselItems.size();
    }

    /**
     * The listener is read at click time, so it may be set or replaced after rows are bound.
     */
    public void setClickListener(OnLinkClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class CarouselViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView viewAllView;
        private RecyclerView recyclerView;
        private ImageView viewAllIcon;

        CarouselViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.txt_whats_new);
            this.viewAllView = (TextView) itemView.findViewById(R.id.txt_view_all);
            this.recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_items);
            this.viewAllIcon = (ImageView) itemView.findViewById(R.id.icon_view_all);
        }

        static RecyclerView getRecyclerView(CarouselViewHolder holder) {
            return holder.recyclerView;
        }

        static TextView getTitleView(CarouselViewHolder holder) {
            return holder.titleView;
        }

        static TextView getViewAllView(CarouselViewHolder holder) {
            return holder.viewAllView;
        }

        static ImageView getViewAllIcon(CarouselViewHolder holder) {
            return holder.viewAllIcon;
        }
    }

    public interface OnLinkClickListener {
        void onLinkClicked(String linkTo);
    }
}
