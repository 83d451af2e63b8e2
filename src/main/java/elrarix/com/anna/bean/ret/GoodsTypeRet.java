/*
 * Adds a list of GoodsType entries as data to the inherited ret and msg.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.GoodsType;

import java.util.List;

/**
 * 商品子类列表的返回
 */
public class GoodsTypeRet extends Result {
    private List<GoodsType> data;

    public List<GoodsType> getData() {
        return data;
    }
}
