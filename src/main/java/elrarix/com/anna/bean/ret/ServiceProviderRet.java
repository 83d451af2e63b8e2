/*
 * Result subclass whose data is a list of ServiceProvider entries, exposed read-only.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.ServiceProvider;

import java.util.List;

/**
 * 服务商列表的返回
 */
public class ServiceProviderRet extends Result {
    private List<ServiceProvider> data;

    public List<ServiceProvider> getData() {
        return data;
    }
}
