// Stand-in for the Openpath-style SDK's one-time flags (not in the tree, not served): booleans in
// the app's private preferences.
package com.norvevik.mobileaccesscore;

import android.content.Context;

class PrefFlags {
    static final String EXTERNAL_LOGS_DELETED = "externalLogsDeleted";
    private static final String PREFS = "openpath_flags";

    static boolean getFlag(Context context, String flag) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(flag, false);
    }

    static void setFlag(Context context, String flag, boolean value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(flag, value).apply();
    }
}
