/*
 * Supplies a String binding by calling the module's provideBraxosBaseUrl on each get.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

public final class BraxosBaseUrlFactory implements Factory<String>
{
  private final AppModule module;

  public BraxosBaseUrlFactory(AppModule module)
  {
    this.module = module;
  }

  /**
   * If the module returns a null URL, the call fails here with a NullPointerException instead of
   * handing null to a consumer.
   */
  @Override
  public String get()
  {
    return provideBraxosBaseUrl(module);
  }


  /**
   * Calls provideBraxosBaseUrl and returns the URL through Preconditions.checkNotNullFromProvides.
   */
  public static String provideBraxosBaseUrl( AppModule instance )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideBraxosBaseUrl() );
  }
}
