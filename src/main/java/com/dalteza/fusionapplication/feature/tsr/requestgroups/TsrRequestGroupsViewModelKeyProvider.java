package com.dalteza.fusionapplication.feature.tsr.requestgroups;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory whose get() always returns the same string from TsrRequestGroupsViewModelKey.
 */
public final class TsrRequestGroupsViewModelKeyProvider implements Factory<String> {

	@Override
	public String get() {
		return viewModelKey();
	}

	public static String viewModelKey() {
		return Preconditions.d(TsrRequestGroupsViewModelKey.viewModelClassName());
	}
}
