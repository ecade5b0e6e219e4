/*
 * The constructor resolves the format name once and keeps the text and the size. encodeAsBitmap
 * then has zxing build a BitMatrix and copies each module into an ARGB pixel array.
 */
package com.galtevex.weyiandroid.libs;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws data as a square barcode bitmap (black on white) with zxing. Only the text type
 * ("TEXT_TYPE") is used: the data itself is encoded and the extras bundle is not read.
 */
public class QrCodeEncoder {

    private final String contents;
    private final BarcodeFormat format;
    private final int dimension;

    public QrCodeEncoder(String data, Bundle extras, String type, String format, int dimension) {
        this.contents = data;
        // BarcodeFormat.valueOf throws for a name that is not an enum constant, such as a
        // lower-case "qr_code".
        this.format = BarcodeFormat.valueOf(format);
        this.dimension = dimension;
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        // Missing data yields a null bitmap instead of a zxing exception.
        if (contents == null) return null;
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // With UTF-8 set, non-ASCII text is encoded as UTF-8 bytes.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, dimension, dimension, hints);
        // The bitmap takes its size from the matrix rather than assuming dimension.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Row-major layout: with width 200, pixel (3, 2) lands at 2*200+3 = 403.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
