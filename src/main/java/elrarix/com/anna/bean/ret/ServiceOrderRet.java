/*
 * Adds a read-only list of ServiceOrder entries as data to the inherited ret and msg.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.ServiceOrder;

import java.util.List;

/**
 * 服务订单列表的返回
 */
public class ServiceOrderRet extends Result {
    private List<ServiceOrder> data;

    public List<ServiceOrder> getData() {
        return data;
    }
}
