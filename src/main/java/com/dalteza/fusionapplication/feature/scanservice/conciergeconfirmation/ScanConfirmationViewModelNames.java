package com.dalteza.fusionapplication.feature.scanservice.conciergeconfirmation;

/**
 * Holds the class name of the Hilt-enabled scan confirmation ViewModel.
 */
public final class ScanConfirmationViewModelNames {

  /**
   * Used as the ViewModel key; it spells out the ViewModel's package and class name.
   */
  public static String getViewModelClassName() {
    return "com.dalteza.fusionapplication.feature.scanservice.conciergeconfirmation.ScanConfirmationViewModel";
  }
}
