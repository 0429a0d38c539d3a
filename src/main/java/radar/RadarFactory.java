package radar;

import co.rallaro.radar.model.Radar;
import dagger.internal.Factory;
import javax.inject.Provider;

/** Provides the Radar, which reads radar results out of BLE scan results. */
public final class RadarFactory implements Factory<Radar> {
  private final Provider<RadarServiceDataParser> parserProvider;

  public RadarFactory(Provider<RadarServiceDataParser> parserProvider) {
    this.parserProvider = parserProvider;
  }

  @Override
  public Radar get() {
    return new Radar(parserProvider.get());
  }

  public static RadarFactory create(Provider<RadarServiceDataParser> parserProvider) {
    return new RadarFactory(parserProvider);
  }
}
