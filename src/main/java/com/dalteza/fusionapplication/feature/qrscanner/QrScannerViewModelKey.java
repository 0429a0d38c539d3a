package com.dalteza.fusionapplication.feature.qrscanner;

/** Holds the class name used as the key of the QR scanner view model. */
public final class QrScannerViewModelKey {
  public static String className() {
    // A literal, so renaming or moving the view model class leaves it unchanged.
    return "com.dalteza.fusionapplication.feature.qrscanner.QrScannerViewModel";
  }
}
