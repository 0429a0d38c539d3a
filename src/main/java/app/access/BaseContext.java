package app.access;

/**
 * What every SDK context hands on: the configuration it was built with.
 */
interface BaseContext {
  SdkConfig getConfig();
}
