// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api.internal.statistics;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The names of the statistics events that are to be kept. */
public class ValidEventFilter {
    private final Set<String> events;

    public ValidEventFilter(Set<String> events) {
        this.events = Collections.unmodifiableSet(new HashSet<>(events));
    }

    public Set<String> getEvents() {
        return events;
    }
}
