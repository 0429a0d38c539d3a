/*
 * Converts between an int bitmask and an EnumSet, with bit n standing for the constant whose
 * ordinal is n.
 */
package co.rallaro.sdk.util;

import java.lang.reflect.InvocationTargetException;
import java.util.EnumSet;

import timber.log.Timber;

public class EnumUtil {

    public static <T extends Enum<T>> EnumSet<T> fromBitSet(int options, Class<T> enumType) {
        EnumSet<T> set = EnumSet.noneOf(enumType);
        try {
            T[] enumConstants = (T[]) enumType.getMethod("values").invoke(null);
            int ordinal;

            while (options != 0) {
                // Takes the lowest set bit first and then clears it; e.g. 0b101 adds ordinals 0
                // and 2. A bit at or beyond the number of constants throws
                // ArrayIndexOutOfBoundsException.
                ordinal = Integer.numberOfTrailingZeros(options);
                set.add(enumConstants[ordinal]);
                options ^= 1 << ordinal;
            }

        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Timber.e(new Exception(e));
        }
        return set;
    }

    public static <T extends Enum<T>> int toBitSet(EnumSet<T> set) {
        int options = 0;
        for (T value : set) {
            // Java takes shift counts mod 32, so ordinals must stay below 32 to get distinct bits.
            options |= 1 << value.ordinal();
        }
        return options;
    }
}
