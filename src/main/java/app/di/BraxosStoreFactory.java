/*
 * Supplies a BraxosBeaconScanner. get obtains a Context from its provider and passes it to the
 * module's provideBraxosBeaconScanner, whose result must be non-null.
 */
package app.di;

import android.content.Context;

import com.dalteza.fusionapplication.feature.braxos.BraxosBeaconScanner;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

public final class BraxosStoreFactory implements Factory<BraxosBeaconScanner>
{
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public BraxosStoreFactory(AppModule module, Provider<Context> contextProvider)
  {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * Both the Context lookup and the scanner creation repeat on every call, because the factory
   * holds no instance of its own.
   */
  @Override
  public BraxosBeaconScanner get()
  {
    return provideBraxosStore(module, contextProvider.get());
  }


  /**
   * Calls provideBraxosStore with the context and returns the scanner through Preconditions.checkNotNullFromProvides.
   */
  public static BraxosBeaconScanner provideBraxosStore( AppModule instance, Context context )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideBraxosBeaconScanner( context ) );
  }
}
