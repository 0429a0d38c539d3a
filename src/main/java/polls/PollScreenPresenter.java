/*
 * Drives the poll screen. It checks eligibility, loads polls, and decides when to show the banner,
 * sheet, results or satisfaction survey; it also validates choices and builds answer requests.
 * PollPresenter makes the network calls and reports back through PollPresenterView, and this class
 * then drives PollView. pollResponse and questionViewModel come from onPollsLoaded and must exist
 * before showPoll, validateSelection, submitSelectedAnswers or skipAnswers run. selectedIds keeps
 * the submitted choices until results arrive, so they can be highlighted.
 */
package polls;

import com.dalteza.fusionapplication.common.base.BasePresenter;
import com.dalteza.fusionapplication.common.base.ResourceWrapper;
import com.dalteza.fusionapplication.customview.multichoicelist.MultiChoiceItem;
import com.dalteza.fusionapplication.data.model.BuildingDataModel;
import com.dalteza.fusionapplication.data.model.UserModel;
import com.dalteza.fusionapplication.data.model.request.polls.PutPollAnswersRequest;
import com.dalteza.fusionapplication.data.model.response.poll.Answer;
import com.dalteza.fusionapplication.data.model.response.poll.CsatQuestionResponse;
import com.dalteza.fusionapplication.data.model.response.poll.GetPollsResponse;
import com.dalteza.fusionapplication.data.model.response.poll.PollQuestionResponse;
import com.dalteza.fusionapplication.data.model.response.poll.pollResults.PollResults;
import com.dalteza.fusionapplication.feature.polls.model.PollQuestionViewModel;
import com.dalteza.fusionapplication.feature.polls.model.PollResultsViewModel;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.dalteza.fusionapplication.utility.UserUtils;

import java.util.ArrayList;
import java.util.List;

import com.dalteza.fusionapplication.data.model.ErrorResponse;

/**
 * Presenter for polls associated to a specific view
 */
public class PollScreenPresenter extends BasePresenter implements PollPresenter.PollPresenterView {

    /**
     * View abstraction for callbacks
     */
    public interface PollView {
        void showBanner(PollQuestionResponse pollData);
        void dismissBanner();
        void hideBanner();
        void showDialog();
        void showPoll(PollQuestionResponse pollData, List<MultiChoiceItem> choices, int min, int max);
        void dismissSheet();
        void setSubmitEnabled(boolean enabled);
        void showAnswerError();
        void showResults(PollResultsViewModel pollData);
        void showCsat(CsatQuestionResponse csat);
        void showSheet(PollQuestionResponse pollData);
    }

    // Index of the question currently shown
    private int currentIndex = 0;

    private final PollPresenter presenter;
    private final PollView view;

    private PollQuestionResponse pollResponse;
    private PollQuestionViewModel questionViewModel;
    /**
     * Filled by submitSelectedAnswers and read in onAnswersSaved.
     */
    private List<Integer> selectedIds = new ArrayList<>();

    public PollScreenPresenter(PollView view, PollPresenter interactor) {
        this.view = view;
        this.presenter = interactor;

        ResourceWrapper.getInstance();
    }

    private void loadPolls() {
        presenter.loadPolls();
    }

    @Override
    public void onPollsLoaded(GetPollsResponse response) {
        // Only the poll at currentIndex, which nothing here changes from 0, is offered. The view
        // model is mapped from the whole response for later answer lookups.
        if(StringUtils.isNotEmpty(response.polls)) {
            pollResponse = response.polls.get(currentIndex);
            this.view.showBanner(pollResponse);
            questionViewModel = PollQuestionResponse.mapToPollQuestionViewModel(response);
        }

        // The survey is handled apart from polls, so the first one is passed on even when no poll
        // is returned.
        if(StringUtils.isNotEmpty(response.csat)) {
            this.view.showCsat(response.csat.get(0));
        }
    }

    @Override
    public void onPollsLoadError(ErrorResponse errorResponse) {
        // Errors while loading polls are ignored
    }

    @Override
    public void onAnswersSaved(PollResults results, boolean skipped) {
        // A skipped save shows nothing, because skipAnswers has already dismissed the banner.
        if (!skipped) {
            // The poll's showResult rule chooses between the results bars and showing the sheet
            // again with the poll data.
            if (pollResponse.rules.showResult) {
                PollResultsViewModel viewModel = PollResults.toViewModel(results);
                // Copies the ids, so a later submit that clears selectedIds leaves the shown
                // results unchanged.
                viewModel.selectedAnswerIds = new ArrayList<>(this.selectedIds);
                view.showResults(viewModel);
            } else {
                view.showSheet(pollResponse);
            }
        }
    }

    public void onCancelClicked() {
        view.dismissSheet();
    }

    @Override
    public void onAnswersSaveError(ErrorResponse errorResponse) {
        // The sheet closes first, so the error toast is not shown behind it.
        view.dismissSheet();
        view.showAnswerError();
    }

    public List<MultiChoiceItem> mapCurrentAnswers() {
        // Uses the same currentIndex as the banner, so the sheet lists the answers of the question
        // it offered.
        return PollQuestionResponse.mapAnswers(questionViewModel.questionList.get(currentIndex));
    }

    public void onDismissed() {
        view.dismissSheet();
    }

    public void showPoll() {
        // Order matters: the banner hides, the dialog opens (which logs answer-now), and only then
        // is it filled with choices and limits.
        this.view.hideBanner();
        this.view.showDialog();
        List<MultiChoiceItem> selectionList = mapCurrentAnswers();
        this.view.showPoll(pollResponse, selectionList, pollResponse.rules.minAnswers, pollResponse.rules.maxAnswers);
    }

    public void validateSelection(List<MultiChoiceItem> selection) {
        int min = pollResponse.rules.minAnswers;
        int max = pollResponse.rules.maxAnswers;
        boolean result = false;
        // Example: with min 1 and max 3, two selected items enable submit and zero disable it.
        // With max 1 the list acts as radio buttons, and submit is enabled even with nothing
        // chosen.
        if (max == 1) {
            // handle radio selection - always valid
            result = true;
        } else {
            int selectedCount = 0;
            // count number of selections
            if (StringUtils.isNotEmpty(selection)) {
                for (MultiChoiceItem item : selection) {
                    if (item.selected) {
                        ++selectedCount;
                    }
                }
            }
            // valid if the count lies within min and max
            if (selectedCount >= min && selectedCount <= max) {
                result = true;
            }
        }
        view.setSubmitEnabled(result);
    }

    public void submitSelectedAnswers(List<MultiChoiceItem> selection) {
        int questionId = pollResponse.id;
        List<Answer> answers = new ArrayList<>();
        // Cleared first so that only this submit's ids remain; the answers keep the list order.
        this.selectedIds.clear();
        for (MultiChoiceItem item : selection) {
            if (item.selected) {
                answers.add(item.choice);
                this.selectedIds.add(item.choice.id);
            }
        }
        PutPollAnswersRequest payload = new PutPollAnswersRequest(questionId, answers);
        // false marks a real answer, so onAnswersSaved goes on to show results or the sheet.
        this.presenter.submitAnswers(payload, false);
    }

    public void showIfEligible(BuildingDataModel building, UserModel user) {
        // Both the building's polls flag and the user's access must pass; otherwise nothing loads
        // and no banner appears.
        if (building.pollsEnabled && UserUtils.canAccessPolls(user)) {
            loadPolls();
        }
    }

    public void skipAnswers() {
        // The banner is dismissed before the request, so it goes away whatever the save result. An
        // error still runs onAnswersSaveError, which dismisses the sheet and shows the toast.
        view.dismissBanner();
        // The skip request carries the poll id and an empty answer list, built with a different
        // constructor than a real submit.
        PutPollAnswersRequest payload = new PutPollAnswersRequest(pollResponse.id, new ArrayList(),true, "");
        this.presenter.submitAnswers(payload, true);
    }
}
