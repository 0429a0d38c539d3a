/*
 * Shows a server-fetched list of notices, optionally narrowed to one notice id, and reacts to
 * results pushed through the shared NoticeBoardListeners observable rather than a callback.
 * onViewCreated runs a fixed order: read the arguments and theme, bind the views and toolbar
 * title, subscribe, then send the request, so the subscription exists before any reply is
 * notified. update hides the progress bar, then fills the list, shows the empty-state view, or
 * shows the server's message. The subscription lasts until onDestroy.
 */
package com.dalteza.fusionapplication.feature.noticeboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.CbreFragment;
import com.dalteza.fusionapplication.feature.menu.MenuModel;
import com.dalteza.fusionapplication.managers.ApiRequestManager;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker;
import com.dalteza.fusionapplication.utility.analytics.model.EventCategory;
import com.dalteza.fusionapplication.utility.analytics.model.EventName;
import com.dalteza.fusionapplication.utility.analytics.model.ScreenName;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import listeners.NoticeBoardListeners;

import com.dalteza.fusionapplication.data.model.ThemeModel;

public class FragmentNoticeBoard extends CbreFragment implements Observer {

    private RecyclerView rvNotice;
    private View clEmptyState;
    private ProgressBar progressBar_noticeboard;
    private ThemeModel themeModel;
    private String noticeId;
    private String screenTitle;

    private void addObserver() {
        NoticeBoardListeners.getInstance().addObserver(this);
    }

    private void deleteObserver() {
        NoticeBoardListeners.getInstance().deleteObserver(this);
    }

    /**
     * Reads the same two bundle keys that newInstance writes; without arguments both screenTitle
     * and noticeId stay null, so initControls falls back to a menu or resource title and the
     * request carries no notice_id.
     */
    private void getDataFromModel() {
        themeModel = cbreConfig.getThemeModel();
        Bundle bundle = getArguments();
        if (bundle != null) {
            screenTitle = bundle.getString("screen_title");
            noticeId = bundle.getString("NOTICE_ID_KEY");
        }
    }

    /**
     * Must run after the view exists because requireView throws otherwise; onViewCreated
     * guarantees that.
     */
    private void initControls() {
        String title;
        // Title precedence: an explicit screen_title argument, then the title of the "noticeboard"
        // menu entry, then the notice_board string resource.
        if (StringUtils.isNotEmpty(screenTitle)) {
            title = screenTitle;
        } else {
            MenuModel menuModel = UiUtils.findMenuModel(requireContext(), "noticeboard");
            title = menuModel != null ? menuModel.title : getStringFromResourceWrapper(R.string.notice_board);
        }
        cbreToolbar.setTitle(title);
        View view = requireView();
        progressBar_noticeboard = view.findViewById(R.id.progressBar_noticeboard);
        rvNotice = view.findViewById(R.id.rvNotice);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvNotice.setLayoutManager(layoutManager);
        clEmptyState = view.findViewById(R.id.empty_noticeboard);
    }

    /**
     * Marks the home tab as checked in the bottom navigation before the base class handles the
     * back press.
     */
    @Override
    protected boolean onBackPressed() {
        setBottomNavigationbarHomeChecked();
        return super.onBackPressed();
    }

    /**
     * The progress bar is shown here, inside the connectivity callback, and only update hides it
     * again.
     */
    private void makeCallToAPI() {
        UiUtils.runWhenConnected(getActivity(), () -> {
            progressBar_noticeboard.setVisibility(View.VISIBLE);
            JSONObject postData = new JSONObject();
            try {
                // notice_id is added only for a non-empty id; otherwise an empty JSON object is
                // sent.
                if (StringUtils.isNotEmpty(noticeId))
                    postData.put("notice_id", noticeId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiRequestManager.getInstance().requestNoticeBoard(getActivity(), postData);
        });
    }

    /**
     * Unsubscribes from the singleton observable so it stops calling update on this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        deleteObserver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notice_board, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDataFromModel();
        initControls();
        addObserver();
        makeCallToAPI();
        //analytics tracking
        AnalyticsTracker.setCurrentScreen(getActivity(), ScreenName.NOTICE_BOARD.getKey());
        AnalyticsTracker.trackEventBasic(getContext(), EventName.NOTICEBOARD_VIEWED.getKey(), EventCategory.NOTICEBOARD.getKey(), null);
    }

    /**
     * Only notifications from NoticeBoardListeners are handled. The progress bar is hidden before
     * the null check, so a null payload still stops the spinner but leaves the list and
     * empty-state views unchanged. Example: status "success" with zero notices shows the empty
     * state; any other status shows the message.
     */
    @Override
    public void update(Observable observable, Object o) {
        if (observable instanceof NoticeBoardListeners) {
            progressBar_noticeboard.setVisibility(View.GONE);
            if (o == null) {
                return;
            }
            // The payload is cast to NoticeBoardModel, so the observable must deliver that type.
            NoticeBoardModel noticeBoardModel = (NoticeBoardModel) o;
            if (noticeBoardModel.status.equals("success")) {
                if (noticeBoardModel.listNotices != null &&
                        noticeBoardModel.listNotices.size() > 0) {
                    setDataInView(noticeBoardModel);
                    rvNotice.setVisibility(View.VISIBLE);
                    clEmptyState.setVisibility(View.GONE);
                } else {
                    rvNotice.setVisibility(View.GONE);
                    clEmptyState.setVisibility(View.VISIBLE);
                }
            } else {
                showError(noticeBoardModel.message);
            }
        }
    }

    /**
     * Each successful response builds a new adapter, replacing the previous rows wholesale.
     */
    private void setDataInView(NoticeBoardModel noticeBoardModel) {
        final NoticeBoardAdapter noticeBoardAdapter = new NoticeBoardAdapter(themeModel, noticeBoardModel);
        rvNotice.setAdapter(noticeBoardAdapter);
    }

    /**
     * Either argument may be null; the keys must match those read in getDataFromModel.
     */
    public static FragmentNoticeBoard newInstance(String screenTitle, String noticeId){
        Bundle bundle = new Bundle();
        bundle.putString("screen_title", screenTitle);
        bundle.putString("NOTICE_ID_KEY", noticeId);
        FragmentNoticeBoard fragment = new FragmentNoticeBoard();
        fragment.setArguments(bundle);
        return fragment;
    }
}
