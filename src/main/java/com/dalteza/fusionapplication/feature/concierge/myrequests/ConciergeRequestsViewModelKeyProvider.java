package com.dalteza.fusionapplication.feature.concierge.myrequests;

/**
 * The key the view-model map holds ConciergeRequestsViewModel under (its class name).
 */
public final class ConciergeRequestsViewModelKeyProvider {
  private ConciergeRequestsViewModelKeyProvider() {
  }

  public static String viewModelKey() {
    return "com.dalteza.fusionapplication.feature.concierge.myrequests.ConciergeRequestsViewModel";
  }
}
