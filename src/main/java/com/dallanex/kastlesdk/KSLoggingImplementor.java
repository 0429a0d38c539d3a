/*
 * Starts an asynchronous log export and hands the finished PDF model back to the caller's
 * callback. exportLogs stores the callback behind a weak reference and enqueues KSPDFJobService.
 * That service later calls deliverPdfResult on the main thread through the instance
 * DallanexManager holds. Delivery attaches a FileProvider content URI, invokes the callback, then
 * drops the reference and asks DallanexManager to clear this implementor.
 */
package com.dallanex.kastlesdk;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.logging.model.KSPDFDataModel;

import java.io.File;
import java.lang.ref.WeakReference;

public class KSLoggingImplementor implements KSLoggingInteractor {
    private static final String TAG = KSLoggingInteractor.class.getCanonicalName();

    /**
     * A weak reference, so if the caller's callback is collected before the job finishes, the
     * result is dropped.
     */
    private WeakReference<KSGeneratePDFCallback> pdfCallbackRef;

    private void registerPdfCallback(KSGeneratePDFCallback pdfCallback) {
        KSLogger.i(null, TAG, "Register PDF callback");
        pdfCallbackRef = new WeakReference<>(pdfCallback);
    }

    @Override
    public void exportLogs(KSGeneratePDFCallback pdfCallback) {
        Context context = DallanexManager.getInstance().getAppContext();
        // Without an app context, nothing is registered or enqueued, and the callback is never
        // called.
        if (context != null) {
            registerPdfCallback(pdfCallback);
            startExportJob(context);
        }
    }

    /**
     * Does nothing unless exportLogs registered a callback first. The reference is cleared even
     * when the callback has already been collected.
     */
    void deliverPdfResult(KSPDFDataModel model) {
        if (pdfCallbackRef != null) {
            KSGeneratePDFCallback pdfCallback = pdfCallbackRef.get();
            if (pdfCallback != null) {
                Context context = DallanexManager.getInstance().getAppContext();
                // Without a context, the model goes out with no file URI set.
                if (context != null) {
                    model.setFileUri(buildFileUri(context, model.getPath()));
                }
                pdfCallback.onPDFFileGenerate(model);
            }
            pdfCallbackRef.clear();
            pdfCallbackRef = null;
            DallanexManager.getInstance().clearLoggingImplementor();
        }
    }

    private void startExportJob(Context context) {
        KSPDFJobService.enqueueExport(context);
    }

    private Uri buildFileUri(Context context, String path) {
        String authority = getFileProviderAuthority();
        // Failed exports leave the model path empty, so they get a null URI instead of calling
        // FileProvider.
        if (!TextUtils.isEmpty(path) && authority != null) {
            return FileProvider.getUriForFile(context, authority, new File(path));
        }
        return null;
    }

    private String getFileProviderAuthority() {
        Context context = DallanexManager.getInstance().getAppContext();
        // The authority is package name plus ".fileprovider". FileProvider.getUriForFile only
        // accepts it if a provider with that authority is declared for the app.
        return context != null ? context.getPackageName() + ".fileprovider" : null;
    }
}
