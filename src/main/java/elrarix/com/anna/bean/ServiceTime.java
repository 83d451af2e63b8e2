/*
 * Start and end times kept as read-only Strings; nothing here checks that one comes before the
 * other.
 */
package elrarix.com.anna.bean;

/**
 * 服务时间
 */
public class ServiceTime {
    private String startTime;
    private String endTime;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
