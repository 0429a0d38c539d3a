/*
 * Base fragment for screens that sit in an activity's R.id.content. The constructor takes the
 * ResourceWrapper singleton, and onCreate pulls the session and preferences from CbreApplication.
 * onViewCreated wires an optional CbreToolbar, tints the activity's progress indicator and applies
 * the theme background. BaseView errors and loading go through UiUtils and the host activity's
 * app_progress_bar, and display helpers place the fragment through FragmentUtil. onBackPressed
 * pops this fragment's own back stack, and CbreActivity asks it first.
 */
package com.dalteza.fusionapplication.common.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import co.rallaro.sdk.R;

import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.customview.CbreToolbar;
import com.dalteza.fusionapplication.utility.FragmentRouter;
import com.dalteza.fusionapplication.utility.FragmentUtil;
import com.dalteza.fusionapplication.utility.UiUtils;

import com.dalteza.fusionapplication.data.model.ThemeModel;

import timber.log.Timber;

public abstract class CbreFragment extends Fragment implements BasePresenter.BaseView {
    protected SessionCache cbreConfig;
    protected ResourceWrapper resourceWrapper;

    protected AppPreferences sharedPrefWrapper;

    /**
     * Belongs to the host activity and is looked up in onViewCreated; while it is null,
     * showLoading and hideLoading do nothing.
     */
    private View appProgressBar;

    private ProgressBar progressIndicator;

    public CbreToolbar cbreToolbar;

    /**
     * Needs AppContextHolder set up already, because the ResourceWrapper singleton is taken here.
     */
    public CbreFragment() {
        this.resourceWrapper = ResourceWrapper.getInstance();
    }

    public CbreFragment(int contentLayoutId) {
        super(contentLayoutId);
        this.resourceWrapper = ResourceWrapper.getInstance();
    }

    protected void onMenuClicked() { }

    @Override
    public void showError(String errorMessage) {
        UiUtils.showErrorMessage(getContext(), errorMessage);
    }

    @Override
    public void showError(int resId) {
        // The id is resolved with no format arguments.
        String errorMessage = getStringFromResourceWrapper(resId);
        showError(errorMessage);
    }

    @Override
    public void showLoading() {
        if (appProgressBar != null) {
            appProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (appProgressBar != null) {
            appProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The activity is cast to CbreActivity, so any other activity type throws ClassCastException.
     */
    public void display(Activity source) {
        FragmentUtil.display(this, (CbreActivity) source, R.id.content);
    }

    public void display(Activity source, boolean animate) {
        FragmentUtil.display(this, (CbreActivity) source, R.id.content, animate);
    }

    public void displayModal(Activity source) {
        FragmentUtil.displayModal(this, (CbreActivity) source, R.id.content, FragmentUtil.AnimationMode.NONE);
    }

    /**
     * Returns true only when the manager has back-stack entries and both calls complete. Any
     * exception is logged and returns false, so the activity handles back itself.
     */
    protected boolean onBackPressed() {
        // Null when the fragment is not attached, which returns false.
        FragmentManager fragman = getFragmentManager();
        if (fragman != null && fragman.getBackStackEntryCount() > 0) {
            try {
                fragman.popBackStack();
                // executePendingTransactions makes the queued pop happen now, so the back stack
                // has already changed by the time true is returned.
                fragman.executePendingTransactions();
                return true;
            } catch (Exception e) {
                Timber.e(e);
            }

            return false;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Context context = getContext();
        // onViewCreated calls cbreConfig.getTheme() unchecked, so it relies on this branch having
        // run.
        if (context != null) {
            cbreConfig = ((CbreApplication) context.getApplicationContext()).getCbreConfig();
            sharedPrefWrapper = new AppPreferences(context);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        // Hiding on stop keeps the activity-wide progress bar from staying visible after this
        // fragment leaves the screen.
        hideLoading();
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cbreToolbar = view.findViewById(com.aberdeenstandard.bcnfira.R.id.cbre_toolbar_view);
        // Some layouts hold the toolbar under @id/toolbar instead.
        if (cbreToolbar == null && view.findViewById(com.aberdeenstandard.bcnfira.R.id.toolbar) instanceof CbreToolbar) {
            cbreToolbar = view.findViewById(com.aberdeenstandard.bcnfira.R.id.toolbar);
        }
        if (cbreToolbar != null) {
            // Toolbar back goes straight to this fragment's onBackPressed, without CbreActivity's
            // fallback to default back handling.
            cbreToolbar.setOnBackClickListener(this::onBackPressed);
            cbreToolbar.setOnMenuClickListener(this::onMenuClicked);
            cbreToolbar.initialize();
        }

        Activity activity = getActivity();
        ThemeModel theme = cbreConfig.getTheme();
        if (activity != null) {
            appProgressBar = activity.findViewById(com.aberdeenstandard.bcnfira.R.id.app_progress_bar);

            // progressIndicator is used without a null check, so the host layout needs that id
            // whenever the fragment has an activity.
            progressIndicator = activity.findViewById(com.aberdeenstandard.bcnfira.R.id.progressIndicator);
            // SRC_ATOP paints the spinner drawable in theme.progressColor while keeping its shape.
            progressIndicator.getIndeterminateDrawable().setColorFilter(theme.progressColor, PorterDuff.Mode.SRC_ATOP);
        }

        // A null backgroundColor keeps the layout's own background.
        if(theme.backgroundColor != null) {
            view.setBackgroundColor(theme.backgroundColor);
        }
    }

    protected void showShortToast(String message) {
        UiUtils.showToast(getContext(), message, Toast.LENGTH_SHORT);
    }

    protected String getStringFromResourceWrapper(int id, Object... formatArgs) {
        return resourceWrapper.getString(id, formatArgs);
    }

    /**
     * Null when the host does not implement FragmentRouter; callers must check.
     */
    protected FragmentRouter getFragmentRouter() {
        FragmentActivity activity = getActivity();
        if (activity instanceof FragmentRouter) {
            return (FragmentRouter) activity;
        } else {
            return null;
        }
    }

    protected boolean setBottomNavigationbarHomeChecked() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setHomeChecked();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when hosted by MainActivity. getBackStackEntryCount() is read again on every loop pass.
     */
    public boolean goToHomeScreen() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // popBackStack only queues a pop, so the count stays the same during the loop. With 3
            // entries the loop queues 3 pops, and the stack empties when they run.
            for (int i = 0; i< fragmentManager.getBackStackEntryCount(); i++) {
                fragmentManager.popBackStack();
            }
            return true;
        }
        return false;
    }
}
