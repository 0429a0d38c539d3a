// Stand-in for the Allegion-style logging module's event types (no registry serves the SDK). The
// tree names the type only, no value, so none is declared.
package com.allegion.logging.event;

public enum AlEventType {
}
