/*
 * Lists the user's mobile keys, one row per key, showing the key's label and its credential serial
 * number. The adapter copies the keys into its own list, so the rows change only through
 * updateItems, which redraws the whole list. Tapping a row's guide button sends VIEW_GUIDE to the
 * listener, with a Bundle holding that row's card number.
 */
package cardsadapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalteza.fusionapplication.common.base.SessionCache;
import com.dalteza.fusionapplication.databinding.ItemHidCardBinding;
import com.dalteza.fusionapplication.utility.analytics.model.EventParameter;
import com.selbevia.origo.api.OrigoMobileKey;

import java.util.ArrayList;
import java.util.List;

import itemclick.ItemClickListener;

/**
 * The user's HID-style mobile keys, one card a row; a row's "view guide" button is told to the
 * screen as view id 200 with the card's number.
 */
public class HidCardsAdapter extends RecyclerView.Adapter<HidCardsAdapter.CardHolder> {
    public static final int VIEW_GUIDE = 200;

    /**
     * Owned by the adapter and filled only by updateItems.
     */
    private final List<OrigoMobileKey> items = new ArrayList<>();
    private final SessionCache config;
    private final ItemClickListener listener;

    public HidCardsAdapter(List<OrigoMobileKey> items, SessionCache config, ItemClickListener listener) {
        this.config = config;
        this.listener = listener;
        updateItems(items);
    }

    /** Shows these keys; null or an empty list empties the list. */
    public void updateItems(List<OrigoMobileKey> keys) {
        items.clear();
        if (keys != null) {
            // The keys are copied, so later changes to the caller's list show only after another
            // call to updateItems.
            items.addAll(keys);
        }
        // Redraws every row, because no finer-grained change is reported.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CardHolder(ItemHidCardBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        final OrigoMobileKey key = items.get(position);
        // The serial number is null when the key has no additional metadata; that null is then
        // shown and also sent on a tap.
        final String number = key.getAdditionalMetadata() != null
                ? key.getAdditionalMetadata().getCredentialSerialNumber() : null;
        holder.binding.cardLabel.setText(key.getLabel());
        holder.binding.cardNumber.setText(number);
        // Applies the configured text color to the label only; with no config or no color set, the
        // layout's color stays.
        Integer textColor = config != null ? config.getColorConfig().textColor : null;
        if (textColor != null) {
            holder.binding.cardLabel.setTextColor(textColor);
        }
        holder.binding.btnViewGuide.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString(EventParameter.HID_VIEW_GUIDE_TAPPED_CARD_NUMBER.getKey(), number);
            // The listener receives VIEW_GUIDE as the view id and the bundle keyed by the
            // analytics parameter's key.
            listener.onItemClick(VIEW_GUIDE, bundle);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final ItemHidCardBinding binding;

        CardHolder(ItemHidCardBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
