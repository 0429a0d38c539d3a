/*
 * Feedback screen: the user picks a category in a spinner and types a comment, and both are sent
 * as a JSON request. Category loading and submission go through ApiRequestManager, and their
 * results arrive later through update, called by the CategoryListeners and ITServiceListeners
 * singletons. onViewCreated reads arguments and theme, binds views, registers as observer,
 * requests categories and records the screen, in that order; onDestroyView unregisters. Spinner
 * position 0 is a prompt row, and the loaded category list gets a matching entry so positions
 * equal list indices.
 */
package com.dalteza.fusionapplication.feature.feedback;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.CbreFragment;
import com.dalteza.fusionapplication.customview.CustomButton;
import com.dalteza.fusionapplication.customview.CustomEditText;
import com.dalteza.fusionapplication.data.model.response.ResponseModel;
import com.dalteza.fusionapplication.managers.ApiRequestManager;
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker;
import com.dalteza.fusionapplication.utility.analytics.model.EventName;
import com.dalteza.fusionapplication.utility.analytics.model.EventParameter;
import com.dalteza.fusionapplication.utility.analytics.model.ScreenName;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.dalteza.fusionapplication.utility.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

import adapter.LocationSpinnerAdapter;

import listeners.CategoryListeners;
import listeners.ITServiceListeners;

import com.dalteza.fusionapplication.data.model.ThemeModel;

public class FragmentFeedback extends CbreFragment implements Observer {

    private Spinner spinner_category;
    private CustomEditText etDescription;
    private ProgressBar pbITServices;
    /**
     * selectedCategoryID is saved at submission so configureEventTrack can report it when the
     * success response comes back.
     */
    private String screenTitle , selectedCategoryID;
    /**
     * Null until the first category response arrives; after that it holds the list with the prompt
     * entry at index 0.
     */
    private FeedbackCategoryModel feedbackCategoryModel ;
    private ThemeModel themeModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback , container , false) ;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        deleteObserver();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before initViews, which reads themeModel and screenTitle.
        getDataFromIntent();
        initViews();
        // Registration comes before the request so its response finds this fragment among the
        // observers.
        addObserver();
        makeCallToCategoryAPI();
        setScreenTracker();
    }

    private void initViews() {
        // Falls back to the generic feedback title when StringUtils.hasText rejects the passed
        // title.
        if (StringUtils.hasText(screenTitle)) {
            cbreToolbar.setTitle(screenTitle);
        } else {
            cbreToolbar.setTitle(getStringFromResourceWrapper(R.string.feedback));
        }

        View rootView = requireView();
        CustomButton btnSubmit = rootView.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(view -> validateData());

        pbITServices = rootView.findViewById(R.id.pbITServices);
        spinner_category = rootView.findViewById(R.id.spinner_category);
        spinner_category.getBackground().setColorFilter(themeModel.tintColor, PorterDuff.Mode.SRC_ATOP);
        List<String> categories = new ArrayList<>();
        // Until categories load, the spinner holds only this prompt row, so any submit stops in
        // validateData at position 0.
        categories.add(getStringFromResourceWrapper(R.string.tsr_select_category));
        LocationSpinnerAdapter adapter = new LocationSpinnerAdapter(categories);
        spinner_category.setAdapter(adapter);
        etDescription = rootView.findViewById(R.id.etDescription);

        FrameLayout frameLayout = rootView.findViewById(R.id.frame_banner);
        // The theme's banner height is applied only when positive; otherwise the layout's own
        // height stays.
        if (themeModel.bannerHeight > 0) {
            ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
            layoutParams.height = (int) themeModel.bannerHeight;
        }
    }

    private void getDataFromIntent() {
        themeModel = cbreConfig.getThemeModel();
        Bundle intent = requireArguments();
        screenTitle = intent.getString("screen_title");
    }

    private void validateData() {
        // Position 0 is the prompt row, so it counts as no category chosen.
        if (spinner_category.getSelectedItemPosition() == 0) {
            showError(getStringFromResourceWrapper(R.string.toast_atleast_one_category));
        } else if (etDescription.getText().toString().equalsIgnoreCase("")) {
            showError(getStringFromResourceWrapper(R.string.toast_comment));
        } else {
            makeCallToSubmitAPI(spinner_category.getSelectedItemPosition(), etDescription.getText().toString());
        }
    }

    private void makeCallToCategoryAPI() {
        UiUtils.runOnUi(getActivity(), () -> {
            pbITServices.setVisibility(View.VISIBLE);
            ApiRequestManager.getInstance().requestFeedbackCategories(getActivity());
        });
    }

    private void makeCallToSubmitAPI(int categoryPosition, String comment) {
        UiUtils.runOnUi(getContext(), () -> {
            pbITServices.setVisibility(View.VISIBLE);
            // Spinner position maps straight into listCategory because update inserted the prompt
            // at index 0; for example, position 2 selects the second category from the server.
            selectedCategoryID = feedbackCategoryModel.listCategory.get(categoryPosition).id;
            JSONObject jsonReqParam = new JSONObject();
            try {
                jsonReqParam.put("feedback", comment);
                jsonReqParam.put("categoryid", selectedCategoryID);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ApiRequestManager.getInstance().requestITService("feedback_request", getActivity(), jsonReqParam);
        });
    }

    private void addObserver() {
        CategoryListeners.getInstance().addObserver(this);
        ITServiceListeners.getInstance().addObserver(this);
    }

    /**
     * Mirrors addObserver; without it the singletons would keep calling update on this fragment
     * after its view is gone.
     */
    private void deleteObserver() {
        CategoryListeners.getInstance().deleteObserver(this);
        ITServiceListeners.getInstance().deleteObserver(this);
    }

    /**
     * Stores the title under the key that getDataFromIntent reads; requireArguments there throws
     * for an instance built without these arguments.
     */
    public static FragmentFeedback newInstance(String title) {
        FragmentFeedback fragment = new FragmentFeedback();
        Bundle bundle = new Bundle();
        bundle.putString("screen_title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void update(Observable o, Object data) {
        // Both response types share one progress bar, and a null payload from either source shows
        // a generic error.
        pbITServices.setVisibility(View.GONE);
        if (data == null) {
            showError(getStringFromResourceWrapper(R.string.error));
            return;
        }
        if (o instanceof CategoryListeners) {
            feedbackCategoryModel = (FeedbackCategoryModel) data;

            // An error status shows the server message and leaves the current spinner contents in
            // place.
            if (feedbackCategoryModel.status.equalsIgnoreCase("error")) {
                showError(feedbackCategoryModel.message);
            } else {
                // Placeholder entry at position 0 keeps spinner positions aligned with listCategory indices
                FeedbackCategoryModel obj = new FeedbackCategoryModel();
                obj.category = getStringFromResourceWrapper(R.string.tsr_select_category);
                feedbackCategoryModel.listCategory.add(0, obj);
                List<String> categories = new ArrayList<>();
                for (int i = 0; i < feedbackCategoryModel.listCategory.size(); i++) {
                    categories.add(feedbackCategoryModel.listCategory.get(i).category);
                }
                LocationSpinnerAdapter adapter = new LocationSpinnerAdapter(categories);
                spinner_category.setAdapter(adapter);
            }
        }
        // The server message is shown for any submission result, and only a success status logs
        // the analytics event.
        if (o instanceof ITServiceListeners) {
            ResponseModel responseModel = (ResponseModel) data;
            showError(responseModel.message);
            if ("success".equalsIgnoreCase(responseModel.status)) {
                configureEventTrack();
            }

        }
    }

    private void setScreenTracker() {
        AnalyticsTracker.setCurrentScreen(getActivity(), ScreenName.FEEDBACK.getKey());
    }

    private void configureEventTrack() {
        Bundle bundle = new Bundle();
        bundle.putString(EventParameter.CATEGORY_ID.getKey(), selectedCategoryID);
        // The origin is always recorded as the menu screen.
        bundle.putString(EventParameter.ORIGIN.getKey(), ScreenName.MENU.getKey());
        AnalyticsTracker.logFirebaseEvent(getActivity(), EventName.FEEDBACK_SUBMIT.getKey(), bundle);
    }
}
