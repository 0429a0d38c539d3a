package app.access;

import com.allegion.accesssdk.enums.AlDeviceType;

/**
 * A lock or reader a device search found.
 */
public interface AccessDevice {
  AlDeviceType getDeviceType();
}
