/*
 * Same nested wrapper shape as the other DataRet classes; getItems() is reachable only after
 * getData() returns non-null.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.ProductKind;

import java.util.List;

/**
 * 橱柜种类的返回，data 中的 items 为列表
 */
public class ProductKindDataRet extends Result {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<ProductKind> items;

        public List<ProductKind> getItems() {
            return items;
        }
    }
}
