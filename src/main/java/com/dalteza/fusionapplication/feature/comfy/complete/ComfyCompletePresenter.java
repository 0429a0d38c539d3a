/*
 * Chooses what the result screen shows. showResult passes the message on first, then uses the
 * success flag to pick either the success screen, which gets the stored color resource id, or the
 * error screen.
 */
package com.dalteza.fusionapplication.feature.comfy.complete;

import com.dalteza.fusionapplication.common.base.BasePresenter;

public class ComfyCompletePresenter extends BasePresenter {

    private final ComfyCompleteView view;
    private final ComfyCompleteViewModel viewModel;

    /**
     * Implemented by ComfyCompleteFragment; showResult calls displayResponse before either screen
     * method.
     */
    public interface ComfyCompleteView {
        void displayResponse(String message);

        void displaySuccessScreen(int comfyAction);

        void displayErrorScreen();
    }

    ComfyCompletePresenter(ComfyCompleteView view, ComfyCompleteViewModel viewModel) {
        this.view = view;
        this.viewModel = viewModel;
    }

    void showResult() {
        view.displayResponse(viewModel.message);

        if (viewModel.success) {
            view.displaySuccessScreen(viewModel.comfyAction);
        } else {
            view.displayErrorScreen();
        }
    }
}
