/*
 * Sends poll lifecycle events to the analytics tracker, with one static method per event:
 * displayed, answer now, answer submitted, dismissed and closed. Each method builds a Bundle
 * holding the poll id and name under EventParameter keys. It passes that Bundle to
 * AnalyticsTracker.trackBundleEvent under the polls category, using the id as a string label. A
 * null context turns every call into a no-op, so callers need no check of their own.
 */
package polls;

import android.content.Context;
import android.os.Bundle;

import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker;
import com.dalteza.fusionapplication.utility.analytics.model.EventCategory;
import com.dalteza.fusionapplication.utility.analytics.model.EventName;
import com.dalteza.fusionapplication.utility.analytics.model.EventParameter;

public class PollAnalytics {

    /**
     * PollController calls this from showDialog, right after the sheet is shown, so it marks the
     * user opening the poll.
     */
    public static void trackAnswerNow(Context context, int pollId, String pollName) {
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(EventParameter.POLL_ID.getKey(), pollId);
            bundle.putString(EventParameter.POLL_NAME.getKey(), pollName);
            // The fourth argument is the poll id as text; for example, id 42 becomes "42", so the
            // event carries the id both as its label and inside the bundle.
            AnalyticsTracker.trackBundleEvent(context,
                    EventName.POLLS_ANSWER_NOW.getKey(),
                    EventCategory.POLLS.getKey(),
                    String.valueOf(pollId),
                    bundle
            );
        }
    }

    /**
     * Called from PollController.submitAnswers when the save request starts. It is logged before
     * the server replies, whether or not the save then succeeds.
     */
    public static void trackAnswerSubmitted(Context context, int pollId, String pollName) {
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(EventParameter.POLL_ID.getKey(), pollId);
            bundle.putString(EventParameter.POLL_NAME.getKey(), pollName);
            AnalyticsTracker.trackBundleEvent(context,
                    EventName.ANSWER_SUBMITTED.getKey(),
                    EventCategory.POLLS.getKey(),
                    String.valueOf(pollId),
                    bundle
            );
        }
    }

    public static void trackPollClosed(Context context, int pollId, String pollName, boolean submitted) {
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(EventParameter.POLL_ID.getKey(), pollId);
            bundle.putString(EventParameter.POLL_NAME.getKey(), pollName);
            // This is the only event with a third parameter, so a close that follows a submit can
            // be told apart from a close without one.
            bundle.putBoolean(EventParameter.ANSWER_SUBMITTED.getKey(), submitted);
            AnalyticsTracker.trackBundleEvent(context,
                    EventName.POLLS_CLOSED.getKey(),
                    EventCategory.POLLS.getKey(),
                    String.valueOf(pollId),
                    bundle
            );
        }
    }

    /**
     * Sent by PollController.dismissBanner, which the presenter calls when the user skips the poll
     * from the banner.
     */
    public static void trackPollDismissed(Context context, int pollId, String pollName) {
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(EventParameter.POLL_ID.getKey(), pollId);
            bundle.putString(EventParameter.POLL_NAME.getKey(), pollName);
            AnalyticsTracker.trackBundleEvent(context,
                    EventName.POLLS_DISMISSED.getKey(),
                    EventCategory.POLLS.getKey(),
                    String.valueOf(pollId),
                    bundle
            );
        }
    }

    /**
     * Carries the same payload as the other events, under the displayed event name.
     */
    public static void trackPollDisplayed(Context context, int pollId, String pollName) {
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(EventParameter.POLL_ID.getKey(), pollId);
            bundle.putString(EventParameter.POLL_NAME.getKey(), pollName);
            AnalyticsTracker.trackBundleEvent(context,
                    EventName.POLLS_DISPLAYED.getKey(),
                    EventCategory.POLLS.getKey(),
                    String.valueOf(pollId),
                    bundle
            );
        }
    }
}
