/*
 * Dagger factory with one shared factory object, whose get builds a new Storage on every call.
 */
package app.access;

import dagger.internal.Factory;

public final class StorageFactory implements Factory<Storage> {

  private static final class InstanceHolder {

    private static final StorageFactory INSTANCE = new StorageFactory();

  }

  public static StorageFactory getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static Storage newInstance() {
    return new Storage();
  }

  @Override
  public Storage get() {
    return newInstance();
  }

}
