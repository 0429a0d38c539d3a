/*
 * Fills a ServiceContainer with the SDK's five services, each keyed by its interface so that get
 * with that interface class finds it. Registering a type again replaces the earlier service.
 */
package app.access;

/**
 * Registers each service under the interface the SDK looks it up by.
 */
final class ServiceContainerInjector {
  private ServiceContainerInjector() {}

  static void injectServices(ServiceContainer container, EnrollmentService enrollmentService,
      RightsService rightsService, KeyValueStore storage, DeviceStatusSource deviceSearch,
      CodecService codec) {
    container.register(enrollmentService, EnrollmentService.class);
    container.register(rightsService, RightsService.class);
    container.register(storage, KeyValueStore.class);
    container.register(deviceSearch, DeviceStatusSource.class);
    container.register(codec, CodecService.class);
  }
}
