/*
 * Connects the poll banner and bottom sheet to PollScreenPresenter. It implements PollView to draw
 * what the presenter decides, and the sheet's callbacks to pass user actions back. The constructor
 * wires a PollPresenter for network calls and a PollScreenPresenter to each other. bind must then
 * attach the banner and sheet, set their listeners and start the eligibility check that loads
 * polls. Poll id, title and the submitted flag are kept from showBanner onward, so each analytics
 * call reports the current poll.
 */
package polls;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import co.rallaro.sdk.R;

import com.dalteza.fusionapplication.common.base.SessionCache;
import com.dalteza.fusionapplication.customview.multichoicelist.MultiChoiceItem;
import com.dalteza.fusionapplication.data.model.BuildingDataModel;
import com.dalteza.fusionapplication.data.model.UserModel;
import com.dalteza.fusionapplication.data.model.response.poll.CsatQuestionResponse;
import com.dalteza.fusionapplication.data.model.response.poll.PollQuestionResponse;
import com.dalteza.fusionapplication.data.repository.PollRepository;
import com.dalteza.fusionapplication.feature.csat.CsatFragment;
import com.dalteza.fusionapplication.feature.polls.model.PollResultsViewModel;
import com.dalteza.fusionapplication.feature.polls.view.PollBanner;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.List;

import pollsheet.PollBottomSheet;

public class PollController implements PollScreenPresenter.PollView, PollBottomSheet.PollSheetCallbacks {

    private PollScreenPresenter presenter;
    private PollBottomSheet sheet;
    private PollBanner banner;
    /**
     * Set in showPoll and read by onSelectionChanged and submitAnswers; it stays null until a poll
     * has been shown in the sheet.
     */
    private List<MultiChoiceItem> selection;
    private int pollId;
    private String pollTitle;
    /**
     * Reset to false in showBanner and set to true in submitAnswers; it is reported with the close
     * event.
     */
    private boolean submitted;

    private Context context;

    /**
     * Builds the interactor from the cached building data and a new repository, then builds the
     * screen presenter around this view. When the context is null, nothing is created.
     */
    public PollController(Context context, SessionCache cache) {
        if (context != null) {
            this.context = context;
            PollPresenter interactor = new PollPresenter(cache.getBuildingData(), new PollRepository());
            this.presenter = new PollScreenPresenter(this, interactor);
            // Closes the loop so that load and save results from the interactor reach the screen
            // presenter; this must follow the presenter's creation.
            interactor.setListener(presenter);
        }
    }

    /**
     * Every view method below uses the banner and sheet stored here, so bind has to run before the
     * presenter can call back through loadPolls.
     */
    public void bind(PollBanner banner, PollBottomSheet sheet, BuildingDataModel building, UserModel user) {
        this.sheet = sheet;
        this.banner = banner;
        banner.setOnMaybeLaterClickListener(() -> onLaterClicked());
        banner.setOnAnswerNowClickListener(() -> onAnswerNowClicked());
        sheet.setCallbacks(this);
        // Each time the sheet shows, it is forced fully open, and its dismiss is logged as a close
        // event.
        sheet.setOnShowListener((d) -> onSheetShown(sheet, d));
        sheet.setOnDismissListener((d) -> onSheetDismissed(d));

        // show Poll if eligible
        presenter.showIfEligible(building, user);
    }

    @Override
    public void onSelectionChanged() {
        // The sheet calls this whenever a choice changes; the presenter answers through
        // setSubmitEnabled.
        presenter.validateSelection(selection);
    }

    private void onSheetDismissed(DialogInterface dialog) {
        // Runs on every dismiss, whether it comes from cancel, close, a save error or a results
        // sheet being closed.
        PollAnalytics.trackPollClosed(this.context, pollId, pollTitle, submitted);
    }

    @Override
    public void showAnswerError() {
        if (context != null) {
            UiUtils.showToast(context, context.getResources().getString(com.aberdeenstandard.bcnfira.R.string.poll_answers_post_error), 0);
        }
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        this.sheet.setSubmitEnabled(enabled);
    }

    @Override
    public void showBanner(PollQuestionResponse pollData) {
        if (pollData != null) {
            // Id and title are stored before the banner is drawn, so that later analytics calls
            // refer to this poll.
            pollId = pollData.id;
            pollTitle = pollData.title;
            // reset
            submitted = false;
            this.banner.setVisibility(View.VISIBLE);
            this.banner.bind(pollData);
        }
    }

    @Override
    public void showPoll(PollQuestionResponse pollData, List<MultiChoiceItem> choices, int min, int max) {
        this.selection = choices;
        this.sheet.showPoll(pollData, choices, min, max);
    }

    @Override
    public void onCancelClicked() {
        presenter.onCancelClicked();
    }

    @Override
    public void dismissSheet() {
        if (this.sheet != null) {
            this.sheet.dismiss();
        }
    }

    @Override
    public void showResults(PollResultsViewModel pollData) {
        this.sheet.showResults(pollData);
    }

    @Override
    public void showCsat(CsatQuestionResponse csat) {
        // Needs the constructor's context to be a FragmentActivity in order to reach its support
        // fragment manager.
        FragmentActivity activity = (FragmentActivity) context;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        // The survey dialog opens only when the back stack is empty and a survey was returned; it
        // is tagged with the fragment's class name.
        if(fragmentManager != null && fragmentManager.getBackStackEntryCount() == 0 && csat != null) {
            CsatFragment csatFragment = CsatFragment.newInstance(csat);
            csatFragment.show(fragmentManager, CsatFragment.class.getSimpleName());
        }
    }

    @Override
    public void showSheet(PollQuestionResponse pollData) {
        this.sheet.showSheet(pollData);
    }

    private void submitAnswers() {
        // The flag is set before the request is sent, so a close during the request already
        // reports submitted as true.
        this.submitted = true;
        this.presenter.submitSelectedAnswers(this.selection);
        PollAnalytics.trackAnswerSubmitted(this.context, pollId, pollTitle);
    }

    private void skipAnswers() {
        this.presenter.skipAnswers();
    }

    @Override
    public void onSubmitClicked() {
        UiUtils.runAction(context, () -> submitAnswers());
    }

    private void onLaterClicked() {
        UiUtils.runAction(context, () -> skipAnswers());
    }

    private void onAnswerNowClicked() {
        presenter.showPoll();
    }

    /** The menu's poll tile: opens the poll the banner offers, or says that none is open. */
    public void openPoll() {
        // A visible banner means showBanner ran and the poll has been neither opened nor skipped,
        // so this follows the same path as the banner's answer-now button.
        if (banner != null && banner.getVisibility() == View.VISIBLE) {
            onAnswerNowClicked();
        } else if (context != null) {
            UiUtils.showToast(context, context.getString(com.aberdeenstandard.bcnfira.R.string.poll_none_open), 0);
        }
    }

    @Override
    public void showDialog() {
        if (this.sheet != null) {
            this.sheet.show();
            // Logged only when a sheet is bound, and after it is shown.
            PollAnalytics.trackAnswerNow(this.context, pollId, pollTitle);
        }
    }

    /**
     * Finds the material design_bottom_sheet frame and opens it fully; with the collapsed state
     * skipped, dragging it down hides it instead of stopping half-way.
     */
    private static void onSheetShown(PollBottomSheet sheet, DialogInterface dialog) {
        BottomSheetBehavior b = BottomSheetBehavior.from((FrameLayout) sheet.findViewById(R.id.design_bottom_sheet));
        b.setSkipCollapsed(true);
        b.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void hideBanner() {
        // Hides the banner without logging; this is used when the user answers now.
        this.banner.setVisibility(View.GONE);
    }

    @Override
    public void dismissBanner() {
        this.hideBanner();
        // Unlike hideBanner, this also records that the banner was dismissed.
        PollAnalytics.trackPollDismissed(this.context, pollId, pollTitle);
    }

    @Override
    public void onCloseClicked() {
        // The presenter only dismisses the sheet here; the dismiss listener set in bind then logs
        // the close.
        this.presenter.onDismissed();
    }
}
