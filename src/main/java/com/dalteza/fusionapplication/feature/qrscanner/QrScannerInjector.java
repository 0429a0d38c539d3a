package com.dalteza.fusionapplication.feature.qrscanner;

/** Injects the door QR scanner; the fragment component implements it. */
public interface QrScannerInjector {

    void injectQrScannerFragment(QrScannerFragment fragment);
}
