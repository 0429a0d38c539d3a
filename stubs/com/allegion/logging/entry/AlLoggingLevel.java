// Stand-in for the Allegion-style logging module's levels (no registry serves the SDK). The tree
// names the type only, no level, so none is declared.
package com.allegion.logging.entry;

public enum AlLoggingLevel {
}
