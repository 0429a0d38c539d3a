/*
 * Factory handing out the TsrRequestViewModel class name; get and resolveViewModelKey return the
 * same string.
 */
package com.dalteza.fusionapplication.feature.tsr.request;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TsrRequestViewModelKeyProvider implements Factory<String> {

	@Override
	public String get() {
		return resolveViewModelKey();
	}

	public static String resolveViewModelKey() {
		// checkNotNullFromProvides fails if the name is ever null.
		return Preconditions.checkNotNullFromProvides(TsrRequestViewModelKey.viewModelClassName());
	}
}
