/*
 * Dagger Factory for SecureStorage. The factory itself is a lazily created singleton held by the
 * holder class, but get and newInstance return a new SecureStorage each time.
 */
package app.access;

import dagger.internal.Factory;

public final class SecureStorageFactory implements Factory<SecureStorage> {
  public static SecureStorageFactory getInstance() {
    return InstanceHolder.instance;
  }

  public static SecureStorage newInstance() {
    return new SecureStorage();
  }

  @Override
  public SecureStorage get() {
    return newInstance();
  }

  private static final class InstanceHolder {
    private static final SecureStorageFactory instance = new SecureStorageFactory();
  }
}
