/*
 * Here data holds a single Product object rather than a list.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.Product;

/**
 * 商品详情的返回
 */
public class GoodsRet extends Result {
    private Product data;

    public Product getData() {
        return data;
    }
}
