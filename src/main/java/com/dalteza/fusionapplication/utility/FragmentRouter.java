package com.dalteza.fusionapplication.utility;

import com.dalteza.fusionapplication.feature.menu.MenuModel;

/**
 * Implemented by the activity that hosts the menu features (MainActivity): screens and views ask
 * it to open a feature.
 */
public interface FragmentRouter {
    void startFragmentHome();

    void startEventScanFragment();

    void startFragmentOnAction(String action, MenuModel menu, String contentId);
}
