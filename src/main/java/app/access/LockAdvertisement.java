package app.access;

import app.access.models.LockInfo;

/**
 * A found lock together with what its advertisement tells about it.
 */
public interface LockAdvertisement extends AccessDevice {
  LockInfo getLockInfo();
}
