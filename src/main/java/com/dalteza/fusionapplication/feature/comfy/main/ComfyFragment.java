/*
 * Hosts the comfort-report screen. The user picks a floor tab, taps a spot on the floor plan, then
 * reports too hot, comfortable or too cold. onCreate joins the fragment, a ComfyPresenter and a
 * ComfyInteractor into a loop: the fragment forwards taps to the presenter, the presenter calls
 * the interactor, and the interactor reports back to the presenter through its listener, which
 * then drives the display methods here. Floor plans are requested at the end of onViewCreated
 * through onRetry, once every view and listener is in place. A comfort report, whether it succeeds
 * or fails, ends by opening ComfyCompleteFragment.
 */
package com.dalteza.fusionapplication.feature.comfy.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.AppPreferences;
import com.dalteza.fusionapplication.common.base.CbreFragment;
import com.dalteza.fusionapplication.customview.CustomTextView;
import com.dalteza.fusionapplication.customview.tablist.TabItem;
import com.dalteza.fusionapplication.customview.tablist.TabList;
import com.dalteza.fusionapplication.customview.touchableimage.TouchableImage;
import com.dalteza.fusionapplication.data.repository.ComfyRepository;
import com.dalteza.fusionapplication.feature.comfy.complete.ComfyCompleteFragment;
import com.dalteza.fusionapplication.feature.comfy.complete.ComfyCompleteViewModel;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.squareup.picasso.Callback;

import java.util.List;

import dialog.DialogClickListener;

public class ComfyFragment extends CbreFragment implements ComfyPresenter.ComfyView {

    private ComfyPresenter presenter;
    private TabList listTab;
    private ViewGroup actionLayout;
    private ViewGroup mapPositionErrorLayout;
    private ViewGroup tutorialLayout;
    private ViewGroup floorPlansErrorLayout;
    private TouchableImage imageView;
    private CustomTextView selectionDescriptionText;
    /**
     * Optional toolbar title read from the arguments; it stays null when none was given.
     */
    private String title;

    public static ComfyFragment newInstance(String title) {
        Bundle bundle = new Bundle();

        bundle.putString("title_key", title);

        ComfyFragment fragment = new ComfyFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getContext();

        // The presenter and interactor are built only when a context exists, because
        // AppPreferences is constructed from it.
        if (context != null) {
            ComfyInteractor interactor = new ComfyInteractor(cbreConfig.getBuildingData(),
                    new ComfyRepository(),
                    new AppPreferences(context));

            presenter = new ComfyPresenter(this, interactor);

            // The interactor exists before the presenter, so its listener is attached afterwards;
            // without this call its request callbacks would have no receiver.
            interactor.setListener(presenter);

            Bundle bundle = getArguments();

            if (bundle != null) {
                title = bundle.getString("title_key");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comfy, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        actionLayout = view.findViewById(R.id.action_layout);
        tutorialLayout = view.findViewById(R.id.tutorial_layout);
        floorPlansErrorLayout = view.findViewById(R.id.floor_plan_error_layout);
        mapPositionErrorLayout = view.findViewById(R.id.position_error_layout);
        selectionDescriptionText = view.findViewById(R.id.selection_description_text);

        // Keeps the toolbar's existing title when no text was passed in.
        if (StringUtils.hasText(title)) {
            cbreToolbar.setTitle(title);
        }

        listTab = view.findViewById(R.id.list_tab);

        // Tab, map and button events all run through UiUtils.performAction with the current
        // context, rather than calling the presenter directly.
        listTab.setListener(selectedPosition -> UiUtils.performAction(
                getContext(),
                () -> presenter.onTabSelected(selectedPosition)));

        imageView = view.findViewById(R.id.map_image);

        // A tap on the plan gives a Point, which the presenter keeps as the selected position and
        // sends as the location.
        imageView.setOnImageClickListener(point -> UiUtils.performAction(
                getContext(),
                () -> presenter.saveMapPosition(point)
        ));

        TextView tooHot = view.findViewById(R.id.btn_too_hot);
        tooHot.setOnClickListener(v -> UiUtils.performAction(
                getContext(),
                () -> presenter.onTooHot()
        ));

        TextView comfy = view.findViewById(R.id.btn_comfy);
        comfy.setOnClickListener(v -> UiUtils.performAction(
                getContext(),
                () -> presenter.onComfortable()
        ));

        TextView tooCold = view.findViewById(R.id.btn_too_cold);
        tooCold.setOnClickListener(v -> UiUtils.performAction(
                getContext(),
                () -> presenter.onTooCold()
        ));

        Context context = getContext();
        // The buttons use the same color resources that the presenter later passes as comfyAction,
        // so each button's color matches the result screen it leads to.
        if (context != null) {
            tooHot.setBackgroundColor(ContextCompat.getColor(context, R.color.comfy_too_hot));
            tooCold.setBackgroundColor(ContextCompat.getColor(context, R.color.comfy_too_cold));
            comfy.setBackgroundColor(ContextCompat.getColor(context, R.color.comfy_comfortable));
        }

        // The first floor-plan load goes last, after every view and listener is ready for the
        // callbacks it triggers.
        UiUtils.performAction(
                getContext(),
                () -> presenter.onRetry()
        );
    }

    @Override
    public void displayMapControl(String displayText) {
        // Reached after a location is saved: shows the comfort buttons with the selected floor's
        // display text and hides the tutorial and the position error.
        if (actionLayout != null && mapPositionErrorLayout != null && tutorialLayout != null && selectionDescriptionText != null) {
            actionLayout.setVisibility(View.VISIBLE);
            mapPositionErrorLayout.setVisibility(View.GONE);
            tutorialLayout.setVisibility(View.GONE);
            selectionDescriptionText.setText(displayText);
        }
    }

    @Override
    public void displayFloorPlan(String floorPlanUrl) {
        if (imageView != null && floorPlansErrorLayout != null) {
            floorPlansErrorLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.loadImage(
                    floorPlanUrl,
                    new Callback() {
                        @Override
                        public void onSuccess() {
                            imageView.setBackgroundColor(Color.BLACK);
                        }

                        @Override
                        public void onError(Exception e) {
                            showError(e.getMessage());
                        }
                    }
            );
        }
    }

    @Override
    public void displayFloorPlanTutorial() {
        if (floorPlansErrorLayout != null) {
            floorPlansErrorLayout.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            mapPositionErrorLayout.setVisibility(View.GONE);
            tutorialLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void displayMapPositionErrorView() {
        if (mapPositionErrorLayout != null && actionLayout != null && tutorialLayout != null) {
            mapPositionErrorLayout.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.GONE);
            tutorialLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void displayFloorPlanErrorView() {
        // Replaces the plan image with the floor-plan error panel.
        if (floorPlansErrorLayout != null && imageView != null) {
            floorPlansErrorLayout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void displayNoAvailableFloorPlan() {
        UiUtils.showAlertDialog(
                getContext(),
                getStringFromResourceWrapper(R.string.comfy_floor_plan_error_oops),
                getStringFromResourceWrapper(R.string.comfy_no_floor_plan_error),
                getStringFromResourceWrapper(R.string.common_ok),
                null,
                false,
                new DialogClickListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                }
        );
    }

    @Override
    public void initTabView(List<TabItem> tabModelList) {
        if (listTab != null) {
            listTab.setTabs(tabModelList);
        }
    }

    @Override
    public void navigateToCompleteScreen(ComfyCompleteViewModel viewModel) {
        ComfyCompleteFragment.newInstance(viewModel).display(getActivity());
    }
}
