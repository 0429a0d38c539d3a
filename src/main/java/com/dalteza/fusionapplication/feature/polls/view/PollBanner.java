/*
 * Card view that shows one poll question with two text actions, coloured from the app theme. The
 * constructor inflates the layout, looks up the child views and sends their clicks to private
 * handlers, which pass them on to listeners the host sets. bind fills in the title and question,
 * hides the "maybe later" action when the poll's rules forbid dismissing, and records that the
 * poll was displayed.
 */
package com.dalteza.fusionapplication.feature.polls.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.customview.CustomCardView;
import com.dalteza.fusionapplication.data.model.response.poll.PollQuestionResponse;
import com.dalteza.fusionapplication.utility.UiUtils;

import polls.PollAnalytics;

import com.dalteza.fusionapplication.data.model.ThemeModel;

public class PollBanner extends CustomCardView {

    private TextView maybeLaterView;
    private TextView answerNowView;
    private TextView titleView;
    private TextView questionView;

    private OnMaybeLaterClickListener maybeLaterListener;
    private OnAnswerNowClickListener answerNowListener;

    public PollBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Every banner instance gets the same fixed id. The layout is inflated into this card, so
        // the findViewById calls below search its own children.
        setId(R.id.poll_banner_id);
        inflate(context, R.layout.poll_banner, this);

        ThemeModel theme = UiUtils.getComponent(context).getThemeModel();

        titleView = findViewById(R.id.tv_poll_title);
        questionView = findViewById(R.id.tv_poll_question);
        maybeLaterView = findViewById(R.id.tv_maybe_later);
        answerNowView = findViewById(R.id.tv_answer_now);

        View actionView = findViewById(R.id.fab_poll_icon);

        actionView.setBackgroundTintList(ColorStateList.valueOf(theme.accentColor));
        maybeLaterView.setTextColor(theme.textColor);
        answerNowView.setTextColor(theme.textColor);

        maybeLaterView.setOnClickListener(this::onMaybeLaterClicked);
        answerNowView.setOnClickListener(this::onAnswerNowClicked);
    }

    /**
     * Listeners are optional, so a click that happens before a listener is set is ignored.
     */
    private void onMaybeLaterClicked(View view) {
        if (maybeLaterListener != null) {
            maybeLaterListener.onClick();
        }
    }

    private void onAnswerNowClicked(View view) {
        if (answerNowListener != null) {
            answerNowListener.onClick();
        }
    }

    /**
     * A null question changes nothing and tracks nothing. Each non-null call sends one display
     * event, so binding the same question twice records two displays.
     */
    public void bind(PollQuestionResponse pollQuestion) {

        if (pollQuestion != null) {
            titleView.setText(pollQuestion.title);
            questionView.setText(pollQuestion.question);

            // Poll rules
            maybeLaterView.setVisibility(pollQuestion.rules.allowDismiss ? View.VISIBLE : View.GONE);

            PollAnalytics.trackPollDisplayed(getContext(), pollQuestion.id, pollQuestion.title);
        }
    }

    /**
     * Replaces any earlier listener; passing null turns the action into a no-op.
     */
    public void setOnAnswerNowClickListener(OnAnswerNowClickListener listener) {
        answerNowListener = listener;
    }

    public void setOnMaybeLaterClickListener(OnMaybeLaterClickListener listener) {
        maybeLaterListener = listener;
    }

    public interface OnAnswerNowClickListener {
        void onClick();
    }

    public interface OnMaybeLaterClickListener {
        void onClick();
    }
}
