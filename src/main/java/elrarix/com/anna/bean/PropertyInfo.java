/*
 * Read-only code, title and price. Price is a String here, so arithmetic needs it parsed first,
 * unlike Product's double price.
 */
package elrarix.com.anna.bean;

import java.io.Serializable;

/**
 * 属性组合的价格，code 为各选中值 id 依次相连
 */
public class PropertyInfo implements Serializable {
    private String code;
    private String title;
    private String price;

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
