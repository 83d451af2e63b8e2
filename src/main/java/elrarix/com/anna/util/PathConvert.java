/*
 * Turns a Uri returned by a picker into a file path according to its scheme. File Uris and Uris
 * without a scheme give their own path. Content Uris are resolved through the media store's DATA
 * column in queryData, and any other scheme gives null. On KitKat and later, document Uris from
 * the external-storage provider are mapped onto the primary external storage directory. Document
 * Uris from the media provider are turned into an _ID lookup in the images, video or audio table.
 */
package elrarix.com.anna.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 把相册等返回的 Uri 转为本地文件路径
 */
public class PathConvert {

    private PathConvert() {
    }

    /**
     * file:// 直接取路径；content:// 从媒体库的 _data 列查路径（4.4 起的文档 Uri 先换成媒体库或
     * 外部存储的位置）。找不到文件路径时返回 null。
     */
    public static String getPathFromUri(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(context, uri)) {
            // 文档 id 形如 "image:123" 或 "primary:DCIM/a.jpg"
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Only the primary volume is mapped: "primary:DCIM/a.jpg" becomes the external
                // storage directory plus /DCIM/a.jpg, and other volumes give null.
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                // For "image:123" this selects the row with _ID 123 from the external images
                // table.
                return queryData(context, contentUri, MediaStore.MediaColumns._ID + "=?",
                        new String[]{split[1]});
            }
            return null;
        }
        // Content Uris that are not documents are queried directly.
        return queryData(context, uri, null, null);
    }

    private static String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        String path = null;
        try {
            int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            // A provider without a DATA column gives index -1, and an empty result fails
            // moveToFirst; both leave path null.
            if (index >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(index);
            }
        } finally {
            // The cursor is closed even if reading the column throws.
            cursor.close();
        }
        return path;
    }
}
