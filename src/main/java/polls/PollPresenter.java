/*
 * Handles the network side of the poll flow: it fetches polls and sends answers through
 * PollRepository. Each success or error is forwarded to the single PollPresenterView set by
 * setListener. In the shown wiring, that listener is PollScreenPresenter, so setListener must run
 * before any request returns. No poll state is kept here.
 */
package polls;

import com.dalteza.fusionapplication.common.base.BaseInteractor;
import com.dalteza.fusionapplication.data.model.BuildingDataModel;
import com.dalteza.fusionapplication.data.model.request.polls.PollQuestionRequest;
import com.dalteza.fusionapplication.data.model.request.polls.PutPollAnswersRequest;
import com.dalteza.fusionapplication.data.model.response.poll.GetPollsResponse;
import com.dalteza.fusionapplication.data.model.response.poll.pollResults.PollResults;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.repository.PollRepository;

import com.dalteza.fusionapplication.data.model.ErrorResponse;

public class PollPresenter extends BaseInteractor {

    /**
     * Set once via setListener and used by every callback below.
     */
    private PollPresenterView listener;

    private final PollRepository repository;

    /**
     * View abstraction for callbacks
     */
    public interface PollPresenterView {

        void onPollsLoaded(GetPollsResponse response);
        void onPollsLoadError(ErrorResponse errorResponse);
        void onAnswersSaved(PollResults results, boolean skipped);
        void onAnswersSaveError(ErrorResponse errorResponse);
    }

    public PollPresenter(BuildingDataModel mBuilding, PollRepository repository) {
        super();
        this.repository = repository;
    }

    /**
     * Sends an empty PollQuestionRequest. A null success response is dropped, so the listener
     * hears only of non-null results or errors.
     */
    public void loadPolls() {
        repository.getPolls(new PollQuestionRequest(), new ResponseCallback<GetPollsResponse>() {
            @Override
            public void onSuccess(GetPollsResponse response) {
                if(response != null) {
                    listener.onPollsLoaded(response);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                listener.onPollsLoadError(errorResponse);
            }

        });
    }

    /**
     * The skipped flag is not read here; it is only carried through to the callback, so the
     * listener can tell a skip from a real answer once the save returns.
     */
    public void submitAnswers(PutPollAnswersRequest payload, boolean skipped) {
        repository.putPollAnswers(payload, new ResponseCallback<PollResults>() {
            @Override
            public void onSuccess(PollResults results) {
                listener.onAnswersSaved(results, skipped);
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                listener.onAnswersSaveError(errorResponse);
            }
        });
    }

    public void setListener(PollPresenterView listener) {
        this.listener = listener;
    }
}
