/*
 * Here data holds a single ServiceTime object rather than a list.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.ServiceTime;

/**
 * 服务时间的返回
 */
public class ServiceTimeRet extends Result {
    private ServiceTime data;

    public ServiceTime getData() {
        return data;
    }
}
