/*
 * A serializable shipping-address record, so it can travel in Intent or Bundle extras. The id has
 * a getter but no setter.
 */
package elrarix.com.anna.bean;

import java.io.Serializable;

/**
 * 收货地址
 */
public class Address implements Serializable {
    private int id;
    private String consignee;
    private String mobile;
    private String address;

    public int getId() {
        return id;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
