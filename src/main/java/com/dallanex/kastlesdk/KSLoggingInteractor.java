package com.dallanex.kastlesdk;

/**
 * Exports the SDK's logs (DallanexManager.fetchLoggingInteractor()).
 */
public interface KSLoggingInteractor {

    void exportLogs(KSGeneratePDFCallback pdfCallback);
}

