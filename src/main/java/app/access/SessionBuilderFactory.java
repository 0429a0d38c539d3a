/*
 * Dagger factory whose get and newInstance each return a fresh, unconfigured SessionBuilder, so no
 * configuration is shared between callers.
 */
package app.access;

import dagger.internal.Factory;

public final class SessionBuilderFactory implements Factory<SessionBuilder> {

  /**
   * The holder class delays creating the shared factory until getInstance first runs.
   */
  private static final class InstanceHolder {

    private static final SessionBuilderFactory INSTANCE = new SessionBuilderFactory();

  }

  public static SessionBuilderFactory getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static SessionBuilder newInstance() {
    return new SessionBuilder();
  }

  @Override
  public SessionBuilder get() {
    return newInstance();
  }

}
