/*
 * plantFileLoggingTree plants a FileLoggingTree that writes to the cache directory, but only when
 * no such tree is already in Timber's forest; removeFileLoggingTree uproots every planted one.
 */
package co.rallaro.sdk.util;

import android.content.Context;

import co.rallaro.sdk.logging.FileLoggingTree;

import timber.log.Timber;

public class TimberUtil {
    public static boolean isTreeAlreadyPlanted(Class loggerClazz) {
        for (Timber.Tree tree: Timber.forest()) {
            // isInstance also matches subclasses of the given class.
            if (loggerClazz.isInstance(tree)) {
                return true;
            }
        }

        return false;
    }

    public static void plantFileLoggingTree(Context context) {
        if (!TimberUtil.isTreeAlreadyPlanted(FileLoggingTree.class)) {
            Timber.d("File Logging Tree not planted, planting");
            Timber.plant(new FileLoggingTree(FileUtil.getCacheDirPath(context)));
        } else {
            Timber.d("File Logging Tree already planted, not planting");
        }
    }

    public static void removeFileLoggingTree() {
        for (Timber.Tree tree: Timber.forest()) {
            if (tree instanceof FileLoggingTree) {
                Timber.d("File Logging Tree %s planted, removing", tree.toString());
                // The loop continues after a removal, so one call removes every planted file tree.
                Timber.uproot(tree);
            }
        }
    }


}
