/*
 * Dagger Factory for RequestFactories. Its shared instance is created lazily on the first
 * getInstance through the holder class, while get builds a new RequestFactories on each call.
 */
package app.access;

import dagger.internal.Factory;

public final class RequestFactoriesFactory implements Factory<RequestFactories> {
  public static RequestFactoriesFactory getInstance() {
    return InstanceHolder.instance;
  }

  public static RequestFactories newInstance() {
    return new RequestFactories();
  }

  @Override
  public RequestFactories get() {
    return newInstance();
  }

  private static final class InstanceHolder {
    private static final RequestFactoriesFactory instance = new RequestFactoriesFactory();
  }
}
