/*
 * Adds a list of sub-goods to Result; nothing here assigns data, so getData returns null unless
 * the field is filled from outside.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.SubGoods;

import java.util.List;

/**
 * 附属商品列表的返回
 */
public class SubGoodsRet extends Result {
    private List<SubGoods> data;

    public List<SubGoods> getData() {
        return data;
    }
}
