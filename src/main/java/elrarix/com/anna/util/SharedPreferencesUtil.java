/*
 * Reads and writes strings in one private preferences file named by NAME. putString uses commit,
 * so it writes to disk synchronously and blocks the calling thread until the write is done.
 */
package elrarix.com.anna.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用自己的 SharedPreferences 文件的读写
 */
public class SharedPreferencesUtil {
    private static final String NAME = "anna_config";
    private SharedPreferences sp;

    public SharedPreferencesUtil(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).commit();
    }
}
