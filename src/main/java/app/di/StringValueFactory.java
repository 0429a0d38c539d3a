/*
 * Supplies a String binding by calling the module's provideApiBaseUrl on each get.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

public final class StringValueFactory implements Factory<String>
{
  private final AppModule module;

  public StringValueFactory(AppModule module)
  {
    this.module = module;
  }

  /**
   * A null URL from the module throws here rather than reaching a consumer.
   */
  @Override
  public String get()
  {
    return provideStringValue(module);
  }


  /**
   * Calls provideApiBaseUrl and returns the URL through Preconditions.checkNotNullFromProvides.
   */
  public static String provideStringValue( AppModule instance )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideApiBaseUrl() );
  }
}
