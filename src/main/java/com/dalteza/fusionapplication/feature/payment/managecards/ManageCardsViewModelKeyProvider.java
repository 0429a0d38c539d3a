package com.dalteza.fusionapplication.feature.payment.managecards;

/**
 * The key the view-model map holds ManageCardsViewModel under (its class name).
 */
public final class ManageCardsViewModelKeyProvider {
  private ManageCardsViewModelKeyProvider() {
  }

  public static String viewModelKey() {
    return "com.dalteza.fusionapplication.feature.payment.managecards.ManageCardsViewModel";
  }
}
