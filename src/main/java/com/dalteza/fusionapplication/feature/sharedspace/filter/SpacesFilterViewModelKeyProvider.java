package com.dalteza.fusionapplication.feature.sharedspace.filter;

/**
 * The key the view-model map holds SpacesFilterViewModel under (its class name).
 */
public final class SpacesFilterViewModelKeyProvider {
  private SpacesFilterViewModelKeyProvider() {
  }

  public static String viewModelKey() {
    return "com.dalteza.fusionapplication.feature.sharedspace.filter.SpacesFilterViewModel";
  }
}
