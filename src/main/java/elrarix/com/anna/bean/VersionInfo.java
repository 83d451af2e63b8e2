/*
 * Read-only ret code, version string and url. It does not extend Result, although it keeps its own
 * ret field.
 */
package elrarix.com.anna.bean;

/**
 * 版本信息，value 为最新版本号，url 为下载地址
 */
public class VersionInfo {
    private int ret;
    private String value;
    private String url;

    public int getRet() {
        return ret;
    }

    public String getValue() {
        return value;
    }

    public String getUrl() {
        return url;
    }
}
