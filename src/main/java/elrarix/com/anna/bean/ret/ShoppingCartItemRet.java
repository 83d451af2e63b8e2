/*
 * Adds a list of shopping-cart items to Result; no setter or constructor here assigns data, so
 * getData returns null unless the field is filled from outside.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.ShoppingCartItem;

import java.util.List;

/**
 * 购物车列表的返回
 */
public class ShoppingCartItemRet extends Result {
    private List<ShoppingCartItem> data;

    public List<ShoppingCartItem> getData() {
        return data;
    }
}
