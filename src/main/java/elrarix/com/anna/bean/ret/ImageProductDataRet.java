/*
 * Puts the list one level deeper inside a nested Data wrapper. The data field is null unless
 * assigned, so check getData() before calling getItems().
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.ImageProduct;

import java.util.List;

/**
 * 产品图的返回，data 中的 items 为列表
 */
public class ImageProductDataRet extends Result {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<ImageProduct> items;

        public List<ImageProduct> getItems() {
            return items;
        }
    }
}
