/*
 * Decodes a downscaled bitmap from a file path in two passes: first the bounds only, then the
 * pixels at a power-of-two sample size.
 */
package elrarix.com.anna.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片处理
 */
public class ImageDispose {

    private ImageDispose() {
    }

    /**
     * 按 2 的幂取样解码图片文件，使宽高都不大于 maxWidth x maxHeight。
     * 文件不存在、不是图片或内存不足时返回 null。
     */
    public static Bitmap getZoomBitmap(String path, float maxWidth, float maxHeight) {
        if (path == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int width = options.outWidth;
            int height = options.outHeight;
            // A failed bounds decode leaves outWidth and outHeight at -1, which is caught here.
            if (width <= 0 || height <= 0) {
                return null;
            }
            int sampleSize = 1;
            // Doubles until both scaled sides fit. For a 4000x3000 file with a 1080x1920 limit, it
            // goes from 1 to 2 (2000 is still over 1080) to 4, giving 1000x750.
            while (width / sampleSize > maxWidth || height / sampleSize > maxHeight) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }
}
