/*
 * Returns the fully qualified TsrRequestGroupsViewModel class name as a fixed string.
 */
package com.dalteza.fusionapplication.feature.tsr.requestgroups;

public final class TsrRequestGroupsViewModelKey {
	public static String viewModelClassName() {
		return "com.dalteza.fusionapplication.feature.tsr.requestgroups.TsrRequestGroupsViewModel";
	}
}
