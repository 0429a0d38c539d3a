package com.mellarel.security.mobileaccess;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Told when the state of an optional feature changes or a feature update fails.
 */
public interface SdkFeatureStateListener {
    void onFeatureStatesChanged(Collection<SdkFeatureState> featureStates);

    void onFeatureError(Error error);
}
