/*
 * Extends Result with a list of AllShop entries; data stays null unless assigned, since no setter
 * exists.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.AllShop;

import java.util.List;

/**
 * 商品分类列表的返回
 */
public class AllShopRet extends Result {
    private List<AllShop> data;

    public List<AllShop> getData() {
        return data;
    }
}
