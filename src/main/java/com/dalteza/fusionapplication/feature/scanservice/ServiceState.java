/*
 * Maps display labels to three service states, and getState turns a label such as "in progress"
 * back into IN_PROGRESS, ignoring case.
 */
package com.dalteza.fusionapplication.feature.scanservice;

import com.dalteza.fusionapplication.utility.StringUtils;

/**
 * Enum Service state for Concierge
 */

public enum ServiceState {

    NEW("New"),
    IN_PROGRESS("In Progress"),
    COMPLETE("Complete");

    public final String id;

    ServiceState(String id) {
        this.id = id;
    }

    public static ServiceState getState(String state) {
        if (StringUtils.isNotEmpty(state)) {
            if (state.equalsIgnoreCase(NEW.id)) {
                return NEW;
            }

            if (state.equalsIgnoreCase(IN_PROGRESS.id)) {
                return IN_PROGRESS;
            }

            if (state.equalsIgnoreCase(COMPLETE.id)) {
                return COMPLETE;
            }
        }
        // Input that fails StringUtils.isNotEmpty, or matches no label (such as "Done"), yields
        // null, so callers comparing with == find no match.
        return null;
    }
}
