/*
 * Material bottom sheet showing one poll in two states: answering, with the choice list, submit
 * and cancel visible, and results, with a list of result rows in their place. The constructor
 * inflates the layout and wires the choice list, submit, cancel and close views to the
 * PollSheetCallbacks given through setCallbacks. A controller then calls showPoll or showResults
 * to switch between the states and setSubmitEnabled to allow or block submitting.
 */
package pollsheet;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.customview.multichoicelist.MultiChoiceItem;
import com.dalteza.fusionapplication.customview.multichoicelist.MultiChoiceList;
import com.dalteza.fusionapplication.data.model.response.poll.PollQuestionResponse;
import com.dalteza.fusionapplication.feature.polls.model.PollResultsViewModel;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

import polls.PollResultsAdapter;

/**
 * The poll's answer sheet that PollController drives: the poll's title and question, its choices
 * (radio buttons for one answer, check boxes up to max), submit and cancel; after answering, the
 * results as one bar per answer. Taps are handed to the PollSheetCallbacks.
 */
public class PollBottomSheet extends BottomSheetDialog {

    public interface PollSheetCallbacks {
        void onSelectionChanged();

        void onSubmitClicked();

        void onCancelClicked();

        void onCloseClicked();
    }

    /**
     * Not final and may be unset: every listener checks it for null, so taps before setCallbacks
     * are ignored and a later setCallbacks takes effect without rewiring the views.
     */
    private PollSheetCallbacks callbacks;
    private final TextView title;
    private final TextView question;
    private final MultiChoiceList choices;
    private final RecyclerView results;
    private final Button submit;
    private final Button cancel;

    public PollBottomSheet(Context context) {
        super(context);
        setContentView(R.layout.poll_bottom_sheet);
        title = findViewById(R.id.poll_sheet_title);
        question = findViewById(R.id.poll_sheet_question);
        choices = findViewById(R.id.poll_sheet_choices);
        results = findViewById(R.id.poll_sheet_results);
        submit = findViewById(R.id.poll_sheet_submit);
        cancel = findViewById(R.id.poll_sheet_cancel);
        // The results RecyclerView needs a layout manager before showResults attaches its adapter,
        // or it lays out no rows.
        results.setLayoutManager(new LinearLayoutManager(context));
        // The position passed by the list is dropped; onSelectionChanged only signals that
        // something changed.
        choices.setListener(position -> {
            if (callbacks != null) callbacks.onSelectionChanged();
        });
        submit.setOnClickListener(v -> {
            if (callbacks != null) callbacks.onSubmitClicked();
        });
        cancel.setOnClickListener(v -> {
            if (callbacks != null) callbacks.onCancelClicked();
        });
        findViewById(R.id.poll_sheet_close).setOnClickListener(v -> {
            if (callbacks != null) callbacks.onCloseClicked();
        });
    }

    public void setCallbacks(PollSheetCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setSubmitEnabled(boolean enabled) {
        submit.setEnabled(enabled);
    }

    /** The poll's title and question. */
    public void showSheet(PollQuestionResponse pollData) {
        // A null poll leaves the title and question as they were, so text from an earlier poll
        // stays shown.
        if (pollData != null) {
            title.setText(pollData.title);
            question.setText(pollData.question);
        }
    }

    /** The question with its choices; max 1 gives single choice. */
    public void showPoll(PollQuestionResponse pollData, List<MultiChoiceItem> items, int min, int max) {
        showSheet(pollData);
        choices.setItems(items, max);
        choices.setVisibility(View.VISIBLE);
        submit.setVisibility(View.VISIBLE);
        cancel.setVisibility(View.VISIBLE);
        // Hiding the results makes the sheet reusable: calling showPoll after showResults brings
        // back the choices and buttons.
        results.setVisibility(View.GONE);
    }

    /** The answers' shares of the votes, in place of the choices. */
    public void showResults(PollResultsViewModel pollResults) {
        // A new adapter is built on every call, so the rows always reflect the results passed in
        // rather than updating an earlier adapter.
        results.setAdapter(new PollResultsAdapter(getContext(), pollResults));
        results.setVisibility(View.VISIBLE);
        choices.setVisibility(View.GONE);
        submit.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
    }
}
