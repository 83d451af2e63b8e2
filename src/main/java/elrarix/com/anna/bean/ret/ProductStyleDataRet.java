/*
 * Keeps the style list one level down in a nested Data class. data and items both start null
 * unless assigned, so callers check each before use.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.ProductStyle;

import java.util.List;

/**
 * 产品风格的返回，data 中的 items 为列表
 */
public class ProductStyleDataRet extends Result {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<ProductStyle> items;

        public List<ProductStyle> getItems() {
            return items;
        }
    }
}
