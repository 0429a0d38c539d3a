package app.access;

import app.access.models.PayloadStateHolder;

/**
 * Hears a payload transfer to a lock: each state the lock reports, a transfer that got no answer
 * in time, and a transfer that failed.
 */
public interface PayloadListener {
  void onPayloadStateChange(PayloadStateHolder state);

  void onPayloadTimeout(PayloadStateHolder state);

  void onPayloadError(Throwable error);
}
