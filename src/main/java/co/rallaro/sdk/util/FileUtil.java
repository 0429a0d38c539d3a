package co.rallaro.sdk.util;

import android.content.Context;
import java.io.File;

/**
 * Where the SDK keeps its files: logs and its key set in the app's cache and files folders,
 * reports in the app's external files folder.
 */
public final class FileUtil {
    private static final String KEYSET_DIR = "proxy-keyset";
    private static final String REPORTS_DIR = "proxy-reports";

    private FileUtil() {
    }

    public static String getCacheDirPath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /** Where FileLoggingTree writes its report files (TimberUtil plants it on getCacheDirPath). */
    public static String getLogsDirectory(Context context) {
        return getCacheDirPath(context);
    }

    public static File getKeysetDir(Context context) {
        File dir = new File(context.getFilesDir(), KEYSET_DIR);
        dir.mkdirs();
        return dir;
    }

    public static File getExternalReportsDir(Context context) {
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), REPORTS_DIR);
        dir.mkdirs();
        return dir;
    }

    public static void clearExternalReportsDir(Context context) {
        File[] files = getExternalReportsDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** Returns true when the file was there and is now gone. */
    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
