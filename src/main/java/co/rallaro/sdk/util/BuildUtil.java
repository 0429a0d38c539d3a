/*
 * Classifies the running device from android.os.Build fields by substring matching. The enum maps
 * a model string to a named constant, and the two static checks test the brand or the model
 * against fixed lists, logging a warning on a match.
 */
package co.rallaro.sdk.util;

import android.os.Build;

import timber.log.Timber;

public class BuildUtil {
    /**
     * Build device model constants.
     */
    public enum AndroidModel {
        SAMSUNG_S7("SM-G930"), SAMSUNG_S8("SM-G950"), SAMSUNG_S9("SM-G96"), SAMSUNG_S10("SM-G97"), SAMSUNG_J8("SM-J8"),
        SAMSUNG_NOTE_8("SM-N95"), NEXUS_5X("Nexus 5X"), PIXEL_4("Pixel 4"), PIXEL_3("Pixel 3"), PIXEL_2("Pixel 2"),
        /**
         * fromModel tries constants in declaration order, so longer texts must come before shorter
         * ones: "Pixel 4" also contains "Pixel", and putting PIXEL_1 earlier would return PIXEL_1
         * for it. UNKNOWN's empty text is contained in every string, so it catches any model not
         * matched earlier.
         */
        PIXEL_1("Pixel"), UNKNOWN("");

        public final String model;

        AndroidModel(String model) {
            this.model = model;
        }

        public static AndroidModel fromModel(String model) {
            for (AndroidModel androidModel : values()) {
                // model must be non-null; the first constant whose text occurs anywhere in it
                // wins, e.g. "SM-G960F" gives SAMSUNG_S9.
                if (model.contains(androidModel.model)) {
                    return androidModel;
                }
            }
            return UNKNOWN;
        }

        @Override
        public String toString() {
            return name();
        }
    }

    public static boolean isHonorOrHuawei(){
        String model = Build.BRAND;
        String[] models = {"HONOR","HUAWEI"};

        for(String value: models) {
            // The match is case-sensitive, so only a brand containing upper-case HONOR or HUAWEI
            // counts.
            if(model.contains(value)) {
                Timber.w("Honor or Huawei model identified: %s", model);
                return true;
            }
        }

        return false;
    }

    /**
     * Specific handling for recent Samsung models.
     */
    public static boolean isRecentSamsung() {
        String model = Build.MODEL;
        String[] models = { "SM-A",
                "SM-J3",
                "SM-N93",
                "SM-G93",
                "SM-G89",
                "SM-N95",
                "SM-G95",
                "SM-N96",
                "SM-G96",
                "SM-N97",
                "SM-G97"};

        for(String value: models) {
            if(model.contains(value)) {
                Timber.w("Recent Samsung model identified: %s", model);
                return true;
            }
        }

        return false;
    }


}
