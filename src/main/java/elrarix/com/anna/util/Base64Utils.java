/*
 * Thin wrappers over android.util.Base64 with NO_WRAP in both directions; a malformed string makes
 * decode throw IllegalArgumentException.
 */
package elrarix.com.anna.util;

import android.util.Base64;

/**
 * 功能描述：Base64 编解码（标准字母表，不换行）
 */
public class Base64Utils {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String str) throws Exception {
        return Base64.decode(str, Base64.NO_WRAP);
    }
}
