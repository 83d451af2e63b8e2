/*
 * Hashes the UTF-8 bytes of str and writes each of the 16 digest bytes as two hex digits, so byte
 * 0x0a becomes "0a". A null str throws inside the try and also yields null.
 */
package elrarix.com.anna.util;

import java.security.MessageDigest;

/**
 * 功能描述：字符串的 MD5（32 位小写十六进制），失败时返回 null
 */
public class MD5Convert {

    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
