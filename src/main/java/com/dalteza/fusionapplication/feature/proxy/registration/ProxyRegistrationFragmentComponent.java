package com.dalteza.fusionapplication.feature.proxy.registration;

/** Injector for {@link ProxyRegistrationFragment}. */
public interface ProxyRegistrationFragmentComponent {
  /** Injects the dependencies of the given fragment. */
  void inject(ProxyRegistrationFragment injectedProxyRegistrationFragment);
}
