/*
 * Builds a password-protected PDF of the SDK log on a JobIntentService worker thread, then reports
 * the outcome back to KSLoggingImplementor. Work arrives through enqueueExport, and onHandleWork
 * runs generatePdf. generatePdf copies each line of the log text file into the PDF, then appends
 * status sections from KSLoggingUtil separated by rule lines. setResultMessage turns the error
 * code into a user string and posts the model to the main thread. There it goes to whichever
 * logging implementor DallanexManager currently holds. The PDF always goes to the same path, so
 * each export replaces the last one.
 */
package com.dallanex.kastlesdk;

import static com.dallanex.kastlesdk.DallanexConstants.KSGeneratePDFErrorCode.FILE_ERROR;
import static com.dallanex.kastlesdk.DallanexConstants.KSGeneratePDFErrorCode.NONE;
import static com.dallanex.kastlesdk.DallanexConstants.KSGeneratePDFErrorCode.NO_DATA_AVAILABLE_ERROR;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.logging.KSLoggingUtil;
import com.dallanex.kastlesdk.logging.model.KSPDFDataModel;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;

import com.lowagie.text.Paragraph;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class KSPDFJobService extends JobIntentService {
    private static final String TAG = KSPDFJobService.class.getCanonicalName();

    /**
     * The job id 1003 must stay the same for all work sent to this service, and the "export_pdf"
     * action must match the check in onHandleWork, or the work is ignored.
     */
    public static void enqueueExport(Context context) {
        enqueueWork(context, KSPDFJobService.class, 1003, new Intent("export_pdf"));
    }

    @Override
    protected void onHandleWork(Intent intent) {
        String action = intent.getAction();
        // Intents with any other action finish without producing or delivering a result.
        if (action != null && action.equals("export_pdf")) {
            KSPDFDataModel pdfData = generatePdf(getApplicationContext());
            setResultMessage(pdfData);
        }
    }

    private File getLogFile(Context context) {
        String folderName = KSLoggingConstants.FILE_PATH_DIRECTORY;
        // getFilesDir() is concatenated directly with the folder constant, so that constant must
        // start with a path separator for the path to be valid.
        String filePath = context.getFilesDir() + folderName;
        return new File(filePath + File.separator + "log.txt");
    }

    /**
     * Each status builder prefixes one KSLoggingUtil string with buildLogHeader, so every appended
     * section reads like a log line. The order of calls in generatePdf, not the order of
     * declaration, fixes where sections appear in the PDF.
     */
    public String buildStateInfoLine() {
        StringBuilder sb = new StringBuilder();
        sb.append(buildLogHeader());
        sb.append(KSLoggingUtil.userPreferenceStatus());
        return sb.toString();
    }

    public String buildReaderInfoLine() {
        StringBuilder sb = new StringBuilder();
        sb.append(buildLogHeader());
        sb.append(KSLoggingUtil.readersInformation(this));
        return sb.toString();
    }

    public String buildSessionInfoLine() {
        StringBuilder sb = new StringBuilder();
        sb.append(buildLogHeader());
        sb.append(KSLoggingUtil.userMetaInformation(this));
        return sb.toString();
    }

    private String buildAppVersionLine() {
        StringBuilder sb = new StringBuilder();
        sb.append(buildLogHeader());
        sb.append(KSLoggingUtil.currentApplicationStatus(getApplicationContext()));
        return sb.toString();
    }

    private String buildHardwareInfoLine() {
        StringBuilder sb = new StringBuilder();
        sb.append(buildLogHeader());
        sb.append(KSLoggingUtil.hardwareAccessStatus(getApplicationContext()));
        return sb.toString();
    }

    public String buildConfigInfoLine() {
        return buildLogHeader() + KSLoggingUtil.touchlessElevatorStatus(this);
    }

    private String buildBatteryInfoLine() {
        return buildLogHeader() + KSLoggingUtil.attestHealthStatusInfo();
    }

    private String buildNetworkInfoLine() {
        return buildLogHeader() + KSLoggingUtil.networkStatus(getApplicationContext());
    }

    private String buildPermissionInfoLine() {
        return buildLogHeader() + KSLoggingUtil.permissionStatus();
    }

    private String buildBluetoothInfoLine() {
        return buildLogHeader() + KSLoggingUtil.otherFeatureSubscriptionStatus();
    }

    private String buildSystemInfoLine() {
        return buildLogHeader() + KSLoggingUtil.deviceInformation();
    }

    private String buildStorageInfoLine() {
        return buildLogHeader() + KSLoggingUtil.allegionOfflineLockTourStatus(getApplicationContext());
    }

    private String buildSecurityInfoLine() {
        return buildLogHeader() + KSLoggingUtil.tokenStatus();
    }

    private String buildLocationInfoLine() {
        return buildLogHeader() + KSLoggingUtil.remoteUnlockSubscriptionStatus();
    }

    private String buildLogHeader() {
        Calendar instance = Calendar.getInstance();
        // Uses the default locale and time zone, giving day, month abbreviation, year, 24-hour
        // time with milliseconds, and an AM/PM marker. A new formatter per call avoids sharing
        // SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS aaa");
        return format.format(instance.getTime()) + "  : INFO : " + TAG + " : ";
    }

    /**
     * Blank lines around a dashed rule, added as its own paragraph between sections.
     */
    private String getSeparatorLine() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n\n");
        sb.append("-----------------------------------***************----------------------------------------");
        sb.append("\n");
        sb.append("\n");
        return sb.toString();
    }

    private void deleteExistingPdf(String pdfFilePath) {
        File pdfFile = new File(pdfFilePath);
        if (pdfFile.exists()) {
            // If deletion fails, nothing is logged, and the later FileOutputStream truncates the
            // existing file anyway.
            if (pdfFile.delete()) {
                KSLogger.i(null, TAG, "Deleted Existing PDF File");
            }
        }
    }

    private String getPdfFilePath() {
        // This is a fixed name under getFilesDir(), so repeated exports overwrite each other
        // rather than accumulate.
        return getFilesDir() + File.separator + "Northgate" + File.separator + "KSDKLogs.pdf";
    }

    private void ensurePdfDirectory() {
        File dir = new File(getFilesDir(), KSLoggingConstants.PDF_FILE_DIRECTORY);
        // An old PDF is deleted only when the directory already exists. If mkdirs fails, nothing
        // is logged, and any failure to open the output file surfaces as FILE_ERROR in
        // generatePdf.
        if (dir.exists()) {
            deleteExistingPdf(getPdfFilePath());
        } else if (dir.mkdirs()) {
            KSLogger.i(null, TAG, "PDF Storage Directory Path Created Successfully");
        }
    }

    private void setResultMessage(KSPDFDataModel model) {
        String message;
        int errorCode = model.getErrorCode();
        // Success needs both NONE and a non-empty path. NONE with an empty path falls to the else
        // branch, matches neither error code, and gets the file-error message, as FILE_ERROR does;
        // NO_DATA_AVAILABLE_ERROR alone gets the no-data message.
        if (errorCode == NONE && !TextUtils.isEmpty(model.getPath())) {
            message = getString(R.string.pdf_generate_no_error);
            model.setMessage(message);
        } else {
            model.setMessage(errorCode == FILE_ERROR
                    ? getString(R.string.pdf_generate_file_error)
                    : errorCode == NO_DATA_AVAILABLE_ERROR
                    ? getString(R.string.pdf_generate_no_data_error)
                    : getString(R.string.pdf_generate_file_error));
        }
        deliverResult(model);
    }

    private void deliverResult(KSPDFDataModel model) {
        // The implementor is looked up when the posted Runnable runs, not when it is posted. If
        // DallanexManager has cleared it by then, the result is discarded.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                KSLoggingImplementor implementor = DallanexManager.getInstance().getLoggingImplementor();
                if (implementor != null) {
                    implementor.deliverPdfResult(model);
                }
            }
        });
    }

    public KSPDFDataModel generatePdf(Context context) {
        KSPDFDataModel model = new KSPDFDataModel();
        model.setErrorCode(NONE);
        KSLogger.i(null, TAG, "PDF Generation Start Time - " + System.currentTimeMillis());
        // Called before the log file is checked and read, so anything it writes is part of the
        // export.
        KSLogger.saveLogsSynchronously();
        File logFile = getLogFile(context);
        // With no log file, no PDF is written, any earlier PDF is left in place, and the caller
        // gets NO_DATA_AVAILABLE_ERROR.
        if (!logFile.exists()) {
            model.setErrorCode(NO_DATA_AVAILABLE_ERROR);
            return model;
        }
        BufferedReader br = null;
        Document document = null;
        FileInputStream fileInputStream = null;
        InputStreamReader isr = null;
        try {
            fileInputStream = new FileInputStream(logFile);
            isr = new InputStreamReader(fileInputStream, "UTF-8");
            br = new BufferedReader(isr);
            document = new Document();
            String pdfFilePath = getPdfFilePath();
            // The directory must be prepared and any old PDF removed before the FileOutputStream
            // opens the target path.
            ensurePdfDirectory();
            // Password-protect the PDF, allowing printing only
            PdfWriter.getInstance(document, new FileOutputStream(pdfFilePath)).setEncryption("PDF_PASSWORD_PLACEHOLDER".getBytes(), "PDF_PASSWORD_PLACEHOLDER".getBytes(), 2052, 0);
            // Open only after the writer and its encryption are attached; the writer's settings
            // are applied when the document opens.
            document.open();
            // Each log line becomes its own paragraph, and an empty line becomes an empty
            // paragraph, so line breaks match the text file.
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                document.add(new Paragraph(line));
            }
            // After the raw log, each status section is preceded and followed by a separator, so
            // the PDF ends with a separator.
            document.add(new Paragraph(getSeparatorLine()));
            document.add(new Paragraph(buildHardwareInfoLine()));
            document.add(new Paragraph(getSeparatorLine()));
            document.add(new Paragraph(buildBatteryInfoLine()));
            document.add(new Paragraph(getSeparatorLine()));
            document.add(new Paragraph(buildSecurityInfoLine()));
            document.add(new Paragraph(getSeparatorLine()));
            document.add(new Paragraph(buildLocationInfoLine()));
            document.add(new Paragraph(getSeparatorLine()));
            document.add(new Paragraph(buildPermissionInfoLine()));
            document.add(new Paragraph(getSeparatorLine()));
            document.add(new Paragraph(buildBluetoothInfoLine()));
            document.add(new Paragraph(getSeparatorLine()));
            document.add(new Paragraph(buildSystemInfoLine()));
            document.add(new Paragraph(getSeparatorLine()));
            document.add(new Paragraph(buildStorageInfoLine()));
            document.add(new Paragraph(getSeparatorLine()));
            document.add(new Paragraph(buildReaderInfoLine()));
            document.add(new Paragraph(getSeparatorLine()));
            document.add(new Paragraph(buildConfigInfoLine()));
            document.add(new Paragraph(getSeparatorLine()));
            document.add(new Paragraph(buildStateInfoLine()));
            document.add(new Paragraph(getSeparatorLine()));
            document.add(new Paragraph(buildSessionInfoLine()));
            document.add(new Paragraph(getSeparatorLine()));
            document.add(new Paragraph(buildAppVersionLine()));
            document.add(new Paragraph(getSeparatorLine()));
            document.add(new Paragraph(buildNetworkInfoLine()));
            document.add(new Paragraph(getSeparatorLine()));
            // The path is set only after every paragraph is added, so any exception leaves it
            // empty, and setResultMessage reports an error.
            model.setPath(pdfFilePath);
        } catch (FileNotFoundException ex) {
            KSLogger.exception(null, TAG, ex);
            model.setErrorCode(FILE_ERROR);
        } catch (UnsupportedEncodingException ex) {
            KSLogger.exception(null, TAG, ex);
            model.setErrorCode(FILE_ERROR);
        } catch (IOException ex) {
            KSLogger.exception(null, TAG, ex);
            model.setErrorCode(FILE_ERROR);
        } catch (Exception ex) {
            KSLogger.exception(null, TAG, ex);
            model.setErrorCode(FILE_ERROR);
        } finally {
            // Closing the document finishes writing the PDF, and it runs in finally on both
            // success and failure. The reader chain is then closed from the outermost wrapper
            // inward, and each close is guarded separately so one failure does not skip the rest.
            if (document != null) {
                document.close();
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                    KSLogger.exception(null, TAG, ex);
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException ex) {
                    KSLogger.exception(null, TAG, ex);
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ex) {
                    KSLogger.exception(null, TAG, ex);
                }
            }
        }
        // Not reached when the log file is missing, because that case returns early.
        KSLogger.i(null, TAG, "PDF Generation End Time - " + System.currentTimeMillis());
        return model;
    }
}
