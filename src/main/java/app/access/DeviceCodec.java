package app.access;

/**
 * The codec for this device's own API calls.
 */
interface DeviceCodec extends CodecService {
  Client.Apis apis();
}
