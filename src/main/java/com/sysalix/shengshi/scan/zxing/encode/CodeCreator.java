/*
 * Encodes a string as a QR code with ZXing and paints the resulting module matrix into an ARGB
 * bitmap, one opaque black or white pixel per matrix cell. Encoding errors reach the caller as
 * WriterException.
 */
package com.sysalix.shengshi.scan.zxing.encode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws QR codes (the invite link, a device's share code).
 */
public class CodeCreator {
    private static final int SIZE = 400;

    /**
     * A SIZE x SIZE black-on-white QR code of content.
     */
    public static Bitmap createQRCode(String content) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 makes content outside ASCII encode as such. MARGIN 1 keeps the quiet zone around
        // the code to one module.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
        // Sizes are read from the matrix rather than SIZE, so the pixel array always matches what
        // the writer returned. Pixels are stored row by row, which setPixels reads with a stride
        // of width.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
