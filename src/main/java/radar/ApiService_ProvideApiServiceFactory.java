package radar;

import dagger.internal.Factory;

/** Provides the parser of radar service data. */
public final class ApiService_ProvideApiServiceFactory implements Factory<RadarServiceDataParser> {
  @Override
  public RadarServiceDataParser get() {
    return new RadarServiceDataParser();
  }

  public static ApiService_ProvideApiServiceFactory create() {
    return new ApiService_ProvideApiServiceFactory();
  }
}
