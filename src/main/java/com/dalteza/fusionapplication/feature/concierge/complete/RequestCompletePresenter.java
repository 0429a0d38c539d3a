/*
 * Passes the stored completion model to the view in one call, mapping its QR code, banner, service
 * name and banner-board text onto displayQRCodeAndTitle.
 */
package com.dalteza.fusionapplication.feature.concierge.complete;

import com.dalteza.fusionapplication.common.base.BasePresenter;

class RequestCompletePresenter extends BasePresenter {

    private final RequestCompleteView view;
    private final ConciergeCompleteViewModel model;

    interface RequestCompleteView {
        void displayQRCodeAndTitle(String qrCodeUrl, String bannerUrl, String serviceName, String bannerBoardText);
    }

    RequestCompletePresenter(RequestCompleteView view, ConciergeCompleteViewModel model) {
        this.view = view;
        this.model = model;
    }

    void presentCompleteData() {
        // A null model means the view is never called.
        if (model != null) {
            view.displayQRCodeAndTitle(model.qrCodeUrl, model.bannerURL, model.serviceName, model.bannerBoardText);
        }

    }
}
