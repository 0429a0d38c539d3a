package app.access;

import static app.util.Preconditions.checkNotNull;

import java.util.UUID;

/**
 * A request for one enrolled device: its record id (from registration) and its reference id (the
 * account created for it).
 */
abstract class BaseRequest implements ServiceRequest {
  protected final UUID recordId;
  protected final UUID referenceId;

  BaseRequest(final UUID recordId, final UUID referenceId) {
    this.recordId = checkNotNull(recordId, "Record id must not be null");
    this.referenceId = checkNotNull(referenceId, "Reference id must not be null");
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof BaseRequest)) {
      return false;
    }
    final BaseRequest other = (BaseRequest) obj;
    return recordId.equals(other.recordId) && referenceId.equals(other.referenceId);
  }

  @Override
  public int hashCode() {
    return recordId.hashCode() * 31 + referenceId.hashCode();
  }
}
