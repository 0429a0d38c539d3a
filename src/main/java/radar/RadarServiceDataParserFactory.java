/*
 * Gives Dagger a new RadarServiceDataParser on each get(). The factory holds no state, so create()
 * needs no arguments.
 */
package radar;

import dagger.internal.Factory;

/** Provides the parser of radar service data. */
public final class RadarServiceDataParserFactory implements Factory<RadarServiceDataParser> {
  @Override
  public RadarServiceDataParser get() {
    return new RadarServiceDataParser();
  }

  public static RadarServiceDataParserFactory create() {
    return new RadarServiceDataParserFactory();
  }
}
