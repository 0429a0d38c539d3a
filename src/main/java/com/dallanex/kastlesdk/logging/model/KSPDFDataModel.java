package com.dallanex.kastlesdk.logging.model;

import android.net.Uri;

/**
 * Result of a log export: the PDF path and URI, or an error code (DallanexConstants.KSGeneratePDFErrorCode), with a message.
 */
public class KSPDFDataModel {
    private int errorCode;
    private String path;
    private String message;
    private Uri fileUri;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }
}
