/*
 * Sets the hostApi field of EventcheckoutFragment: injectMembers pulls a HostApi from the held
 * provider on every call and passes it to the static injectHostApi.
 */
package com.dalteza.fusionapplication.feature.events.checkout;

import com.dalteza.fusionapplication.data.HostApi;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class EventcheckoutFragmentMembersInjector implements MembersInjector<EventcheckoutFragment> {
  private final Provider<HostApi> hostApiProvider;

  public EventcheckoutFragmentMembersInjector(Provider<HostApi> hostApiProvider) {
    this.hostApiProvider = hostApiProvider;
  }

  @Override
  public void injectMembers(EventcheckoutFragment instance) {
    injectHostApi(instance, hostApiProvider.get());
  }

  public static void injectHostApi(EventcheckoutFragment instance, HostApi hostApi) {
    instance.hostApi = hostApi;
  }
}
