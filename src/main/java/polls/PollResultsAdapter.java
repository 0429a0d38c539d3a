/*
 * Lists a poll's results as horizontal percentage bars in a RecyclerView, with one row per answer
 * id. The constructor keeps the view model's lists and reads poll colors from the app theme.
 * Binding sets each bar's label and percentage by position. A bar is colored differently when its
 * answer id is among the user's selected ids.
 */
package polls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.customview.HorizontalProgressBar;
import com.dalteza.fusionapplication.feature.polls.model.PollResultsViewModel;
import com.dalteza.fusionapplication.utility.UiUtils;

import java.util.List;

import com.dalteza.fusionapplication.data.model.ThemeModel;

public class PollResultsAdapter extends RecyclerView.Adapter<PollResultsAdapter.HorizontalBarViewHolder> {

    /**
     * Holds the progress bar found in each inflated item_horizontal_bar row.
     */
    public class HorizontalBarViewHolder extends RecyclerView.ViewHolder {
        public HorizontalProgressBar progressBar;

        public HorizontalBarViewHolder(View view) {
            super(view);
            this.progressBar = view.findViewById(R.id.progress_bar);
        }
    }

    private ThemeModel colors;

    /**
     * The lists are parallel, so index i in ids, labels and percentages describes the same answer.
     * getItemCount uses ids, so the other two need at least that many entries.
     */
    private List<Integer> answerIds;
    private List<String> labels;
    private List<Float> percentages;
    /**
     * Ids the user submitted; the screen presenter fills these from its selectedIds before the
     * results are shown.
     */
    private List<Integer> selectedAnswerIds;

    public PollResultsAdapter(Context context, PollResultsViewModel results) {
        this.answerIds = results.ids;
        this.labels = results.labels;
        this.percentages = results.percentages;
        this.selectedAnswerIds = results.selectedAnswerIds;
        // The theme is read once, at construction, and reused for every row.
        this.colors = UiUtils.from(context).getTheme();
    }

    @Override
    public void onBindViewHolder(HorizontalBarViewHolder holder, int position) {
        holder.progressBar.setLabel(this.labels.get(position));
        holder.progressBar.setProgressInPercent(this.percentages.get(position));
        // Set bar colors
        if (colors.pollResultBackgroundColor != null) {
            holder.progressBar.setProgressBarBackgroundColor(ColorStateList.valueOf(colors.pollResultBackgroundColor));
        }
        // Example: with ids [7, 9] and selected [9], row 0 gets pollResultColor and row 1 gets
        // pollResultSelectedColor.
        if (selectedAnswerIds.contains(answerIds.get(position))) {
            if (colors.pollResultSelectedColor != null) {
                // Highlight selected color
                holder.progressBar.setProgressBarColor(ColorStateList.valueOf(colors.pollResultSelectedColor));
            }
        } else {
            if (colors.pollResultColor != null) {
                // Use default color
                holder.progressBar.setProgressBarColor(ColorStateList.valueOf(colors.pollResultColor));
            }
        }
    }

    @Override
    public HorizontalBarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach set to false lets the row use the parent's layout params,
        // while the RecyclerView attaches the row itself.
        View recyclerItemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_horizontal_bar, parent, false);
        return new HorizontalBarViewHolder(recyclerItemLayoutView);
    }

    @Override
    public int getItemCount() {
        return this.answerIds.size();
    }
}
