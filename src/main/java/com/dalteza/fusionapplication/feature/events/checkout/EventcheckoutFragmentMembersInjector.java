package com.dalteza.fusionapplication.feature.events.checkout;

import com.dalteza.fusionapplication.data.HostApi;

import injector.MembersInjector;

public final class EventcheckoutFragmentMembersInjector implements MembersInjector<EventcheckoutFragment> {
  public static void injectHostApi(EventcheckoutFragment instance, HostApi hostApi) {
    // Assigns the field directly, so hostApi must not be private in EventcheckoutFragment.
    instance.hostApi = hostApi;
  }
}
