package com.dalteza.fusionapplication.feature.tsr.landing;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** The key (class name) of the TSR landing view model, as the other TSR key providers give theirs. */
public final class TsrLandingViewModelKeyProvider implements Factory<String> {

	@Override
	public String get() {
		return resolveViewModelKey();
	}

	public static String resolveViewModelKey() {
		return Preconditions.checkNotNullFromProvides("com.dalteza.fusionapplication.feature.tsr.landing.TsrLandingViewModel");
	}
}
