/*
 * Here data holds one ServiceProvider object, whereas ServiceProviderRet holds a list.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.ServiceProvider;

/**
 * 单个服务商的返回
 */
public class ServiceProviderInfoRet extends Result {
    private ServiceProvider data;

    public ServiceProvider getData() {
        return data;
    }
}
