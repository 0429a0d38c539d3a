package com.dalteza.fusionapplication.feature.qrdisplay;

/** Injector for {@link QrDisplayFragment}. */
public interface QrDisplayFragmentComponent {
  /** Injects the dependencies of the given fragment. */
  void inject(QrDisplayFragment injectedQrDisplayFragment);
}
