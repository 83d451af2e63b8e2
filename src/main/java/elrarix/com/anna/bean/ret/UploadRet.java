/*
 * Adds one string field to Result; nothing here assigns it, so getFileurl may return null.
 */
package elrarix.com.anna.bean.ret;

/**
 * 上传图片的返回，fileurl 为上传后的图片地址
 */
public class UploadRet extends Result {
    private String fileurl;

    public String getFileurl() {
        return fileurl;
    }
}
