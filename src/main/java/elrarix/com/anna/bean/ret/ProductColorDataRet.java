/*
 * Places the colour list inside a nested Data wrapper. An unassigned data field is null, so
 * reaching the items takes a check at both levels.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.ProductColor;

import java.util.List;

/**
 * 颜色的返回，data 中的 items 为列表
 */
public class ProductColorDataRet extends Result {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<ProductColor> items;

        public List<ProductColor> getItems() {
            return items;
        }
    }
}
