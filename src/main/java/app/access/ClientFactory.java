/*
 * Dagger factory with one shared factory object, whose get builds a new Client on every call.
 */
package app.access;

import dagger.internal.Factory;

public final class ClientFactory implements Factory<Client> {

  private static final class InstanceHolder {

    private static final ClientFactory INSTANCE = new ClientFactory();

  }

  public static ClientFactory getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static Client newInstance() {
    return new Client();
  }

  @Override
  public Client get() {
    return newInstance();
  }

}
