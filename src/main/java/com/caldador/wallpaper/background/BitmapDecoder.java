/*
 * Reads a whole stream into memory, measures the image from its header alone and then decodes it
 * once more with a power-of-two sample size, so no full-size bitmap is ever allocated. The maxima
 * are mutable statics shared by every caller, so whoever sets them must put them back to 0 to lift
 * the limit. Requested sizes default to the screen size taken from the system display metrics.
 */
package com.caldador.wallpaper.background;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images scaled down, by powers of two, until they fit both the requested size and the
 * maximum size. A maximum of 0 sets no limit.
 */
public final class BitmapDecoder {
    public static int maxWidth = 0;
    public static int maxHeight = 0;

    private BitmapDecoder() {
    }

    /**
     * Both maxima must be positive here, while decode applies each maximum on its own.
     */
    public static boolean isMaxSizeSet() {
        return maxWidth > 0 && maxHeight > 0;
    }

    /**
     * Photos are requested at the size of the screen.
     */
    public static int getRequestedWidth() {
        // System resources carry the device's display metrics, not any activity's configuration.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getRequestedHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static Bitmap decode(InputStream in, int requestedWidth, int requestedHeight) throws IOException {
        // The bytes are buffered in full because they are decoded twice, once for bounds and once
        // for pixels; the stream is not closed here, so the caller keeps ownership of it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int bytesRead;
        while ((bytesRead = in.read(buffer)) != -1) {
            out.write(buffer, 0, bytesRead);
        }
        byte[] data = out.toByteArray();

        // The target is the smaller of request and maximum on each side: a request of 1000 x 1000
        // with a maximum of 100 x 100 gives 100 x 100.
        int width = maxWidth > 0 ? Math.min(requestedWidth, maxWidth) : requestedWidth;
        int height = maxHeight > 0 ? Math.min(requestedHeight, maxHeight) : requestedHeight;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = 1;
        // The sample size doubles until both sides fit: 480 x 800 into 250 x 1000 tries 1 (480 >
        // 250), then 2 (240 and 400 fit), so the result is 240 x 400.
        while (options.outWidth / options.inSampleSize > width
                || options.outHeight / options.inSampleSize > height) {
            options.inSampleSize *= 2;
        }
        // Must be reset, or the second call would again return only bounds and no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
