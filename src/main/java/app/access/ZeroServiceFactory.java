/*
 * Dagger Factory for ZeroService, which AppComponentImpl passes into the service container. The
 * factory is a lazily created singleton, and get returns a new ZeroService on each call.
 */
package app.access;

import dagger.internal.Factory;

public final class ZeroServiceFactory implements Factory<ZeroService> {
  public static ZeroServiceFactory getInstance() {
    return InstanceHolder.instance;
  }

  public static ZeroService newInstance() {
    return new ZeroService();
  }

  @Override
  public ZeroService get() {
    return newInstance();
  }

  private static final class InstanceHolder {
    private static final ZeroServiceFactory instance = new ZeroServiceFactory();
  }
}
