/*
 * Drives the shared space booking flow against three repositories: it loads one space by its id,
 * fetches a month of availability for a chosen day, prices a booking, submits the booking and
 * records policy acceptance. Each request method builds a request object and passes an anonymous
 * ResponseCallback whose outcome is forwarded to the attached BookSpaceView. The space mapped by
 * loadSpace is cached in selectedSpace, and bookSpace reads its id, so a successful loadSpace must
 * come before bookSpace. attachView must also run before loadSpace's response arrives, because
 * that callback calls the view without a null check.
 */
package com.dalteza.fusionapplication.feature.sharedspace.book;

import com.dalteza.fusionapplication.common.base.BaseInteractor;
import com.dalteza.fusionapplication.common.consts.AppConsts;
import com.dalteza.fusionapplication.customview.formfields.FormFieldValue;
import com.dalteza.fusionapplication.data.model.request.PolicyRequestUnit;
import com.dalteza.fusionapplication.data.model.request.adhocorder.AdHocOrderCostRequest;
import com.dalteza.fusionapplication.data.model.request.sharedspace.BookSpaceRequest;
import com.dalteza.fusionapplication.data.model.request.sharedspace.SingleSpaceRequest;
import com.dalteza.fusionapplication.data.model.request.sharedspace.SpaceAvailabilityRequest;
import com.dalteza.fusionapplication.data.model.response.DateFormats;
import com.dalteza.fusionapplication.data.model.response.adhocorder.AdHocOrderCostResponse;
import com.dalteza.fusionapplication.data.model.response.sharedspace.BookSpaceResponse;
import com.dalteza.fusionapplication.data.model.response.sharedspace.DailyAvailabilityModel;
import com.dalteza.fusionapplication.data.model.response.sharedspace.SharedSpace;
import com.dalteza.fusionapplication.data.model.response.sharedspace.SharedSpaceResponse;
import com.dalteza.fusionapplication.data.model.response.sharedspace.SpaceAvailabilityResponse;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.repository.PolicyRepository;
import com.dalteza.fusionapplication.data.repository.SharedSpaceRepository;
import com.dalteza.fusionapplication.data.repository.AdHocOrderCostRepository;
import com.dalteza.fusionapplication.feature.concierge.request.AdHocOrderCostItem;
import com.dalteza.fusionapplication.feature.sharedspace.calendar.SpaceAvailabilityItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.dalteza.fusionapplication.data.model.ErrorResponse;

class BookSpacePresenter extends BaseInteractor {

    private final SharedSpaceRepository spaceRepository;
    /**
     * Used only by requestCost to fetch the price of a booking.
     */
    private final AdHocOrderCostRepository bookingRepository;
    private final PolicyRepository policyRepository;

    /**
     * Passed to each day's availability mapping in loadAvailability.
     */
    private final DateFormats dateFormats;
    /**
     * Applied when the loaded space is mapped into a BookSpaceItem.
     */
    private final String timeZone;
    /**
     * Receives every outcome; null until attachView, and every callback except those of loadSpace
     * skips the view while it is null.
     */
    private BookSpaceView view;

    /**
     * Null until loadSpace succeeds; read by bookSpace and by callers of getBookSpaceItem.
     */
    private BookSpaceItem selectedSpace;
    /**
     * Identifies the space for the loadSpace and loadAvailability requests.
     */
    private final String spaceId;

    BookSpacePresenter(String spaceId, String timeZone, SharedSpaceRepository spaceRepository,
                       AdHocOrderCostRepository bookingRepository,
                       DateFormats dateFormats, PolicyRepository policyRepository) {
        this.spaceRepository = spaceRepository;
        this.timeZone = timeZone;
        this.spaceId = spaceId;
        this.bookingRepository = bookingRepository;
        this.dateFormats = dateFormats;
        this.policyRepository = policyRepository;
    }

    void attachView(BookSpaceView view) {
        this.view = view;
    }

    void loadSpace() {
        SingleSpaceRequest request = new SingleSpaceRequest(spaceId);
        spaceRepository.getSpace(request, new ResponseCallback<SharedSpaceResponse>() {
            @Override
            public void onError(ErrorResponse t) {
                view.onSpaceLoadFailed(t.message);
            }

            @Override
            public void onSuccess(final SharedSpaceResponse data) {
                // A null body and a response without a matching space both surface as the same
                // invalid-data message.
                if (data != null) {
                    SharedSpace mappedSpace = data.getSharedSpaceWithId();
                    if (mappedSpace != null) {
                        // Caching the mapped item here is what lets bookSpace and the binder later
                        // read the space id and the approval flag.
                        selectedSpace = mappedSpace
                                .toBookSpaceItem(mappedSpace.timeSpanInMinutes, timeZone);
                        view.onSpaceLoaded(selectedSpace);

                    } else {
                        view.onSpaceLoadFailed(AppConsts.COMMON_API_RESPONSE.INVALID_SERVER_RESPONSE_DATA.getValue());
                    }
                } else {
                    view.onSpaceLoadFailed(AppConsts.COMMON_API_RESPONSE.INVALID_SERVER_RESPONSE_DATA.getValue());
                }
            }
        });
    }

    BookSpaceItem getBookSpaceItem() {
        return selectedSpace;
    }

    void loadAvailability(int year, int month, int day) {
        // Only month and year go to the server; the day is used locally to pick one entry from the
        // returned month. Month is expected as 1 to 12, since the binder adds one to Calendar's
        // zero-based month.
        SpaceAvailabilityRequest request = new SpaceAvailabilityRequest(spaceId, month, year);
        spaceRepository.getSpaceAvailability(request, new ResponseCallback<SpaceAvailabilityResponse>() {
            @Override
            public void onError(ErrorResponse t) {
                if (view != null) {
                    view.onAvailabilityFailed(t.message);
                }
            }

            @Override
            public void onSuccess(final SpaceAvailabilityResponse data) {
                if (view != null && data != null) {
                    // If the response holds no entry for this day, no view call is made.
                    final DailyAvailabilityModel dayAvailability = data.days.get(day);
                    if (dayAvailability != null) {
                        view.showAvailability(dayAvailability.toAvailabilityItems(dateFormats));
                    }
                }
            }
        });
    }

    void bookSpace(BookSpaceRequest.PaymentMethod paymentMethod, BookSpaceRequest body, HashMap<String, FormFieldValue> captureFields) {
        // Dereferences selectedSpace, so this needs a prior successful loadSpace.
        body.spaceId = selectedSpace.spaceId;
        // Converts the form's field map into the request's capture field form before sending.
        body.captureFields = mapper.CaptureFieldsMapper.toCaptureFields(captureFields);
        body.setPaymentMethod(paymentMethod);
        spaceRepository.bookSpace(body, new ResponseCallback<BookSpaceResponse>() {
            @Override
            public void onError(ErrorResponse t) {
                if (view != null) {
                    view.onBookingFailed(t.message);
                }
            }

            @Override
            public void onSuccess(final BookSpaceResponse data) {
                if (view != null) {
                    // The response body is not inspected; every success reaches the view the same
                    // way.
                    view.onBookingSucceeded();

                }
            }
        });
    }

    public void acceptPolicies(ArrayList<PolicyRequestUnit> policies) {
        // The String payload of a success is ignored; only the outcome matters.
        policyRepository.setPolicyAcceptance(policies, new ResponseCallback<String>() {
            @Override
            public void onError(ErrorResponse t) {
                if (view != null) {
                    view.showPolicyError(t.message);
                }
            }

            @Override
            public void onSuccess(String data) {

                if (view != null) {
                    view.onTnCsAccepted();
                }
            }
        });
    }

    void requestCost(BookSpaceRequest body, HashMap<String, FormFieldValue> captureFields) {
        // Builds a spaces-type cost query from the booking body, so body.spaceId must already be
        // set; the binder fills it from the loaded space before calling.
        AdHocOrderCostRequest request = new AdHocOrderCostRequest();
        request.orderType = AdHocOrderCostRequest.SPACES_REQUEST;
        request.spaceId = body.spaceId;
        request.captureFields = mapper.CaptureFieldsMapper.toCaptureFields(captureFields);
        request.spacesDate = body.selectedDate;
        request.spacesStartTime = body.startTime;
        request.spacesDuration = body.durationInMinutes;
        // Stores the converted capture fields on the body too, so the body handed back through
        // showCost carries them.
        body.captureFields = mapper.CaptureFieldsMapper.toCaptureFields(captureFields);

        bookingRepository.getAdHocOrderCost(request, new ResponseCallback<AdHocOrderCostResponse>() {
            @Override
            public void onError(ErrorResponse t) {
                if (view != null) {
                    view.onCostFailed(t.message);
                }
            }

            @Override
            public void onSuccess(AdHocOrderCostResponse data) {
                if (view != null && data != null) {
                    // The original body travels back with the mapped cost so the view can continue
                    // payment with the same booking details.
                    view.showCost(body, data.mapDataToAdHocOrderCost());
                }
            }
        });
    }

    /**
     * Outcome callbacks; each request method above reports through exactly one success and one
     * failure method here.
     */
    interface BookSpaceView {
        void onSpaceLoaded(BookSpaceItem item);

        void onSpaceLoadFailed(String message);

        void showAvailability(List<SpaceAvailabilityItem> availabilityItems);

        void onAvailabilityFailed(String message);

        void onBookingSucceeded();

        void onBookingFailed(String message);

        void onCostFailed(String message);

        void onTnCsAccepted();

        void showPolicyError(String message);

        void showCost(BookSpaceRequest message, AdHocOrderCostItem data);
    }

}
