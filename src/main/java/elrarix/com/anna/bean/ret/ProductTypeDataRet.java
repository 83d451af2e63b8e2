/*
 * Wraps the type list in a nested Data class; a null getData() means getItems() cannot be reached.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.ProductType;

import java.util.List;

/**
 * 产品类型的返回，data 中的 items 为列表
 */
public class ProductTypeDataRet extends Result {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<ProductType> items;

        public List<ProductType> getItems() {
            return items;
        }
    }
}
