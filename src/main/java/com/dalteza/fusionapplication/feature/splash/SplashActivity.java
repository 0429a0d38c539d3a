/*
 * Concrete splash screen that supplies one background drawable, so the base class's random pick
 * always chooses it.
 */
package com.dalteza.fusionapplication.feature.splash;

import com.aberdeenstandard.bcnfira.R;

public class SplashActivity extends SplashBaseActivity {
    @Override
    protected int[] getSplashDrawableIds() {
        return new int[]{R.drawable.splash};
    }
}
