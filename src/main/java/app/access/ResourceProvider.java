package app.access;

import dagger.internal.Factory;

/**
 * Provides the device search service; each get builds a new one.
 */
public final class ResourceProvider implements Factory<DeviceStatusSource> {
  public static ResourceProvider getInstance() {
    return InstanceHolder.instance;
  }

  @Override
  public DeviceStatusSource get() {
    return new DeviceSearchService();
  }

  private static final class InstanceHolder {
    private static final ResourceProvider instance = new ResourceProvider();
  }
}
