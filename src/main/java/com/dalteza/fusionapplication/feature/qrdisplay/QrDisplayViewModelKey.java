package com.dalteza.fusionapplication.feature.qrdisplay;

/** Holds the class name used as the key of the QR display view model. */
public final class QrDisplayViewModelKey {
  public static String className() {
    // A literal, so renaming or moving the view model class leaves it unchanged.
    return "com.dalteza.fusionapplication.feature.qrdisplay.QrDisplayViewModel";
  }
}
