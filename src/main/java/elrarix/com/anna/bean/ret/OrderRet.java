/*
 * Adds a read-only list of Order entries to the inherited response fields.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.Order;

import java.util.List;

/**
 * 商品订单列表的返回
 */
public class OrderRet extends Result {
    private List<Order> data;

    public List<Order> getData() {
        return data;
    }
}
