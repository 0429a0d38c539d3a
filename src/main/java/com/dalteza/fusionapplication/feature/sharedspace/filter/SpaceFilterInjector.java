package com.dalteza.fusionapplication.feature.sharedspace.filter;

/**
 * Lets the application component fill the SpacesFilterSheet's injected fields (Hilt_SpacesFilterSheet.inject).
 */
public interface SpaceFilterInjector {
  void injectSpacesFilterSheet(SpacesFilterSheet sheet);
}
