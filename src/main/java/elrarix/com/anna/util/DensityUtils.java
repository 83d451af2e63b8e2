package elrarix.com.anna.util;

import android.content.Context;

/**
 * dp 与 px 的换算
 */
public class DensityUtils {

    private DensityUtils() {
    }

    /**
     * dp 转为 px，四舍五入到整数像素
     */
    public static int dpTopx(float dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
