/*
 * Result subclass whose data is a list of Product entries, exposed read-only.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.Product;

import java.util.List;

/**
 * 商品列表的返回
 */
public class ProductRet extends Result {
    private List<Product> data;

    public List<Product> getData() {
        return data;
    }
}
