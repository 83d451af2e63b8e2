/*
 * A serializable custom-order record with the order code, product name and image, color, two area
 * figures, total price, material, order time, status and payment type codes, consignee contact
 * details and a list of Housedetail entries. Every field is read-only except the goods image path.
 * Serializing it also writes the subhouse list, so that list's elements must be serializable too.
 */
package elrarix.com.anna.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 定制订单
 */
public class CustomDetail implements Serializable {
    private String orderCode;
    private String goodsname;
    private String goodsimage;
    private String color;
    private double area;
    private double realarea;
    private double totalPrice;
    private String materialname;
    private String orderTime;
    /**
     * Status and payment type are raw int codes, and this class gives them no meaning.
     */
    private int status;
    private int paytype;
    private String consignee;
    private String mobile;
    private String address;
    private List<Housedetail> subhouse;

    public String getOrderCode() {
        return orderCode;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public String getGoodsimage() {
        return goodsimage;
    }

    public void setGoodsimage(String goodsimage) {
        this.goodsimage = goodsimage;
    }

    public String getColor() {
        return color;
    }

    public double getArea() {
        return area;
    }

    public double getRealarea() {
        return realarea;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public String getMaterialname() {
        return materialname;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public int getStatus() {
        return status;
    }

    public int getPaytype() {
        return paytype;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    public List<Housedetail> getSubhouse() {
        return subhouse;
    }
}
