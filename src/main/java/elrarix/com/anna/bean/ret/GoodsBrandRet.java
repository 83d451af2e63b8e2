/*
 * Result subclass carrying a list of GoodsBrand entries as data.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.GoodsBrand;

import java.util.List;

/**
 * 商品品牌列表的返回
 */
public class GoodsBrandRet extends Result {
    private List<GoodsBrand> data;

    public List<GoodsBrand> getData() {
        return data;
    }
}
