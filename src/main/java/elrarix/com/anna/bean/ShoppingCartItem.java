/*
 * Serializable cart line that mirrors Product's fields and adds a quantity (goodsNum), the chosen
 * property name and code, and a selected flag. Most fields have setters, so an entry can be filled
 * field by field. typeid, inventory, paidNum, status, carouselImages and detail are write-only
 * here because they have no getters.
 */
package elrarix.com.anna.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车中的商品，goodsProperty 为所选属性的名称，propertycode 为其编码
 */
public class ShoppingCartItem implements Serializable {
    private int id;
    private int typeid;
    private String name;
    /**
     * Price and quantity are kept apart and no product of them is stored. For price 12.5 and
     * goodsNum 3 that product is 37.5, and doubles can add rounding error to such results.
     */
    private double price;
    private int goodsNum;
    private int inventory;
    private int paidNum;
    private int status;
    private String image;
    private String carouselImages;
    private String detail;
    /**
     * goodsProperty and propertycode are independent Strings; setting one does not update the
     * other or the propertyinfo list.
     */
    private String goodsProperty;
    private String propertycode;
    /**
     * Has a getter but no setter or initialiser, so it stays null unless assigned by something
     * other than this class's methods.
     */
    private List<PropertyInfo> propertyinfo;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(int goodsNum) {
        this.goodsNum = goodsNum;
    }

    public void setInventory(int inventory) {
        this.inventory = inventory;
    }

    public void setPaidNum(int paidNum) {
        this.paidNum = paidNum;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setCarouselImages(String carouselImages) {
        this.carouselImages = carouselImages;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getGoodsProperty() {
        return goodsProperty;
    }

    public void setGoodsProperty(String goodsProperty) {
        this.goodsProperty = goodsProperty;
    }

    public String getPropertycode() {
        return propertycode;
    }

    public void setPropertycode(String propertycode) {
        this.propertycode = propertycode;
    }

    public List<PropertyInfo> getPropertyinfo() {
        return propertyinfo;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
