package com.dallanex.kastlesdk;

import com.dallanex.kastlesdk.logging.model.KSPDFDataModel;

/**
 * Receives the result of KSLoggingInteractor.exportLogs: the PDF file, or an error code.
 */
public interface KSGeneratePDFCallback {
    void onPDFFileGenerate(KSPDFDataModel pdfDataModel);
}
