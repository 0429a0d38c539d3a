package com.dalteza.fusionapplication.common.base;

/**
 * Base of the screens' presenters. Their views extend BaseView, which CbreFragment implements with
 * the activity's shared progress bar and error message.
 */
public abstract class BasePresenter {

    public interface BaseView {
        void showError(String errorMessage);

        void showError(int resId);

        void showLoading();

        void hideLoading();
    }
}
