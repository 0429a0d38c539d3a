package com.dalteza.fusionapplication.common.base;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialogs: the session config and the resource wrapper, as CbreFragment has them.
 */
public abstract class CbreDialogFragment extends DialogFragment {
    protected SessionCache cbreConfig;
    protected ResourceWrapper resourceWrapper = ResourceWrapper.getInstance();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        cbreConfig = ((CbreApplication) context.getApplicationContext()).getCbreConfig();
    }

    protected String getStringFromResourceWrapper(int id, Object... formatArgs) {
        return resourceWrapper.getString(id, formatArgs);
    }
}
