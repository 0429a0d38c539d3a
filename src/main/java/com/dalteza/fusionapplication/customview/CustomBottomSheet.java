package com.dalteza.fusionapplication.customview;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.Nullable;

import com.dalteza.fusionapplication.common.base.CbreApplication;
import com.dalteza.fusionapplication.common.base.ResourceWrapper;
import com.dalteza.fusionapplication.common.base.SessionCache;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Base of the app's bottom sheets: the session config and the resource wrapper, as CbreFragment
 * has them.
 */
public abstract class CustomBottomSheet extends BottomSheetDialogFragment {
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

    /** The behaviour of this sheet's dialog, or null while no dialog is shown. */
    @Nullable
    protected BottomSheetBehavior<?> getBehaviour() {
        Dialog dialog = getDialog();
        return dialog instanceof BottomSheetDialog ? ((BottomSheetDialog) dialog).getBehavior() : null;
    }
}
