/*
 * Factory for the TsrRequestGroupsViewModel class name; get delegates to resolveViewModelKey, so
 * both return one string.
 */
package com.dalteza.fusionapplication.feature.tsr.requestgroups;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TsrRequestGroupsViewModelKeyProvider implements Factory<String> {

	@Override
	public String get() {
		return resolveViewModelKey();
	}

	public static String resolveViewModelKey() {
		// checkNotNullFromProvides fails if the name is null.
		return Preconditions.checkNotNullFromProvides(TsrRequestGroupsViewModelKey.viewModelClassName());
	}
}
