/*
 * Builds a black-on-white QR code bitmap for a text with zxing. The static factories make a
 * builder that holds the text, a requested size and a map of encode hints. The setters all return
 * the same builder, so calls can be chained in any order before bitmap(). bitmap() reads whatever
 * state the builder has at that moment and may be called again after further changes.
 */
package qr;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a text as a black-on-white QR code bitmap with zxing: QrCodeEncoder.create(text) (or
 * from(text)), then the size, error correction and encoding hints, then bitmap() (or toBitmap()).
 */
public final class QrCodeEncoder {

    private final String text;
    /**
     * The map keeps one value per hint type, so a later hint() or errorCorrection() for the same
     * type replaces the earlier value.
     */
    private final Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
    /**
     * Both sides default to 256 pixels. zxing rejects a negative size with
     * IllegalArgumentException.
     */
    private int width = 256;
    private int height = 256;

    private QrCodeEncoder(String text) {
        this.text = text;
    }

    public static QrCodeEncoder create(String text) {
        return new QrCodeEncoder(text);
    }

    public static QrCodeEncoder from(String text) {
        return create(text);
    }

    public QrCodeEncoder size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public QrCodeEncoder withSize(int width, int height) {
        return size(width, height);
    }

    /**
     * This is the same as calling hint with ERROR_CORRECTION, so a later hint for that type
     * overrides it, and the reverse.
     */
    public QrCodeEncoder errorCorrection(ErrorCorrectionLevel level) {
        return hint(EncodeHintType.ERROR_CORRECTION, level);
    }

    public QrCodeEncoder hint(EncodeHintType type, Object value) {
        hints.put(type, value);
        return this;
    }

    public QrCodeEncoder withHint(EncodeHintType type, Object value) {
        return hint(type, value);
    }

    /** The code as a bitmap of the chosen size; an empty text or one zxing cannot encode throws IllegalArgumentException. */
    public Bitmap bitmap() {
        BitMatrix matrix;
        try {
            // zxing scales the module grid to fit the requested size and adds the quiet zone. If
            // the requested size is smaller than the code needs, the matrix comes back larger,
            // which is why the bitmap takes its size from the matrix below. A null text is encoded
            // as an empty one.
            matrix = new QRCodeWriter().encode(text == null ? "" : text, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            throw new IllegalArgumentException("Cannot encode the text as a QR code", e);
        }
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Pixels are stored row-major: in a 256-wide matrix, the module at x=3, y=2 lands
                // at index 2*256+3 = 515.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The stride equals the row width, so each row of the array maps onto exactly one bitmap
        // row.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    public Bitmap toBitmap() {
        return bitmap();
    }
}
