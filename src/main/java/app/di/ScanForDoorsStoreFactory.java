/*
 * Supplies a MobileAccessScanForDoorsDataStore built from a MobileAccessController.
 */
package app.di;

import com.dalteza.fusionapplication.feature.mobileaccess.MobileAccessController;
import com.dalteza.fusionapplication.feature.mobileaccess.settings.MobileAccessScanForDoorsDataStore;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

public final class ScanForDoorsStoreFactory implements Factory<MobileAccessScanForDoorsDataStore>
{
  private final AppModule module;
  /**
   * Read once per get, so each store request also requests a controller from this binding.
   */
  private final Provider<MobileAccessController> mobileAccessControllerProvider;

  public ScanForDoorsStoreFactory(AppModule module, Provider<MobileAccessController> mobileAccessControllerProvider)
  {
    this.module = module;
    this.mobileAccessControllerProvider = mobileAccessControllerProvider;
  }

  /**
   * The only work here is resolving the controller and forwarding it; nothing is kept between
   * calls, so the data store the caller receives is exactly what the module method returns for
   * that controller.
   */
  @Override
  public MobileAccessScanForDoorsDataStore get()
  {
    return provideScanForDoorsStore(module, mobileAccessControllerProvider.get());
  }


  /**
   * The data store is built from the supplied MobileAccessController by
   * provideScanForDoorsDataStore, and the result is returned through Preconditions.checkNotNullFromProvides.
   */
  public static MobileAccessScanForDoorsDataStore provideScanForDoorsStore( AppModule instance,
                                                                            MobileAccessController mobileAccessController )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideScanForDoorsDataStore( mobileAccessController ) );
  }
}
