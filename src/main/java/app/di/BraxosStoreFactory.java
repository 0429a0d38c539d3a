package app.di;

import android.content.Context;

import com.dalteza.fusionapplication.feature.braxos.BraxosBeaconScanner;

import dagger.internal.c_2;
import dagger.internal.e_2;

public final class BraxosStoreFactory implements c_2<BraxosBeaconScanner>
{
  /**
   * Calls provideBraxosStore with the context and returns the scanner through e_2.d.
   */
  public static BraxosBeaconScanner provideBraxosStore( AppModule instance, Context context )
  {
    return e_2.d( instance.provideBraxosStore( context ) );
  }
}
