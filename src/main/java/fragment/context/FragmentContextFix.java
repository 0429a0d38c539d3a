/*
 * Reads the Hilt-bound fragment getContext flag through the application's entry point, allowing at
 * most one binding and returning true when none is bound.
 */
package fragment.context;

import android.content.Context;

import dagger.hilt.EntryPoints;
import dagger.hilt.android.EntryPointAccessors;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.Preconditions;

import java.util.Set;

public final class FragmentContextFix {

    public static boolean isEnabled(Context appContext) {
        Set<Boolean> values = EntryPointAccessors.fromApplication(appContext, FragmentGetContextFix.FragmentGetContextFixEntryPoint.class).getDisableFragmentGetContextFix();

        // A second bound value makes this check throw.
        Preconditions.checkState(values.size() <= 1,
                "Cannot bind the flag @DisableFragmentGetContextFix more than once.");

        if (values.isEmpty()) {
            // No binding falls back to true; otherwise the single bound value is returned as is.
            return true;
        } else {
            return values.iterator().next();
        }
    }

    /** The same flag under the name BookSpaceFragment reads. */
    public static boolean isDisabled(Context appContext) {
        return isEnabled(appContext);
    }

    /**
     * Supplies the values bound for the flag.
     */
    public interface FragmentContextFlag {
        Set<Boolean> getValues();
    }
}
