package com.dalteza.fusionapplication.feature.hid.settings;

import com.dalteza.fusionapplication.common.base.AppPreferences;
import com.dalteza.fusionapplication.data.model.UserModel;

import java.util.Objects;

/**
 * The HID mobile-access settings of the signed-in user, stored in AppPreferences. Built anew for
 * the current user, it keeps that user's earlier choices and drops another user's.
 */
public class HidSettings {
    public String emailAddress;
    public boolean alwaysAllowEnabled;

    public HidSettings(UserModel user, AppPreferences preferences) {
        emailAddress = user != null ? user.emailAddress : null;
        final HidSettings previous = preferences.getHidSettings();
        alwaysAllowEnabled = previous != null && previous.alwaysAllowEnabled
                && Objects.equals(previous.emailAddress, emailAddress);
    }
}
