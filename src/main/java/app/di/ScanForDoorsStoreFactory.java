package app.di;

import com.dalteza.fusionapplication.feature.mobileaccess.MobileAccessController;
import com.dalteza.fusionapplication.feature.mobileaccess.settings.MobileAccessScanForDoorsDataStore;

import dagger.internal.c_2;
import dagger.internal.e_2;

public final class ScanForDoorsStoreFactory implements c_2<MobileAccessScanForDoorsDataStore>
{
  /**
   * The data store is built from the supplied MobileAccessController by
   * provideScanForDoorsDataStore, and the result is returned through e_2.d.
   */
  public static MobileAccessScanForDoorsDataStore provideScanForDoorsStore( AppModule instance,
                                                                            MobileAccessController mobileAccessController )
  {
    return e_2.d( instance.provideScanForDoorsDataStore( mobileAccessController ) );
  }
}
