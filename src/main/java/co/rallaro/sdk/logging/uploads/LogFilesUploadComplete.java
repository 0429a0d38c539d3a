/*
 * Callback told that an upload of the SDK's log files has finished.
 */
package co.rallaro.sdk.logging.uploads;

public interface LogFilesUploadComplete {
    void onComplete();
}
