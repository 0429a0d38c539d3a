package com.dalteza.fusionapplication.feature.hid.base;

import com.dalteza.fusionapplication.common.base.CbreFragment;

/**
 * Base of the HID-style key screens: the app's fragment with its session config, preferences,
 * toolbar and loading state.
 */
public abstract class HidBaseFragment extends CbreFragment {
}
