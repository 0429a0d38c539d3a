/*
 * Sits between the list fragment and the interactor: each load call shows the spinner and starts a
 * query, and the interactor callbacks decide between showing the list and showing the empty state.
 */
package com.dalteza.fusionapplication.feature.concierge.list;

import com.dalteza.fusionapplication.common.base.BasePresenter;
import com.dalteza.fusionapplication.feature.concierge.ModelConcierge;
import com.dalteza.fusionapplication.utility.StringUtils;

class ConciergeListPresenter extends BasePresenter implements ConciergeListInteractor.ConciergeListCallback {

    private ConciergeListView view;
    private ConciergeListInteractor interactor;

    interface ConciergeListView extends BasePresenter.BaseView {
        void setDataInView(ModelConcierge concierge);
        void clearDataInView();
        void presentEmptyState();
    }

    ConciergeListPresenter(ConciergeListView view, ConciergeListInteractor interactor) {
        this.interactor = interactor;
        // Registration happens in the constructor, so results from every later load reach this
        // presenter.
        this.interactor.setListener(this);
        this.view = view;
    }

    @Override
    public void onServicesLoaded(ModelConcierge concierge) {
        // A loaded model without services shows the empty state, the same as a failure does.
        if (StringUtils.hasItems(concierge.listConcierge)) {
            view.setDataInView(concierge);
        } else {
            view.presentEmptyState();
        }
    }

    @Override
    public void onServicesFailed() {
        view.presentEmptyState();
    }

    void loadServices(String id, String category) {
        view.showLoading();
        interactor.loadServices(id, category);
    }

    void filterByCategory(String category) {
        view.showLoading();
        view.clearDataInView();
        // Passes a null id so that only the category is given for this query.
        interactor.loadServices(null,category);
    }

}
