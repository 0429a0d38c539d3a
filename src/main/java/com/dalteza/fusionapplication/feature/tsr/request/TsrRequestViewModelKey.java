/*
 * Returns the fully qualified TsrRequestViewModel class name as a fixed string.
 */
package com.dalteza.fusionapplication.feature.tsr.request;

public final class TsrRequestViewModelKey {
	public static String viewModelClassName() {
		return "com.dalteza.fusionapplication.feature.tsr.request.TsrRequestViewModel";
	}
}
