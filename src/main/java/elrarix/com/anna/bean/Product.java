/*
 * Serializable product holding identity, price, stock counters, a status, several image fields, a
 * detail string and three nested lists: per-combination prices, selectable properties and
 * sub-house rooms. Every field has a getter, but only image, recommendimage and detail have
 * setters.
 */
package elrarix.com.anna.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商品，propertyinfo 为各属性组合的价格，property 为可选属性，subhouse 为全屋定制的房间
 */
public class Product implements Serializable {
    private int id;
    private int typeid;
    private String name;
    private double price;
    /**
     * inventory and paidNum are independent ints; this class does nothing to keep them consistent
     * with each other.
     */
    private int inventory;
    private int paidNum;
    private int status;
    private String image;
    private String recommendimage;
    /**
     * Held as a single String, unlike the nested lists below.
     */
    private String carouselImages;
    private String detail;
    /**
     * None of the three lists has an initialiser or a setter, so each stays null unless something
     * other than this class's methods assigns it.
     */
    private List<PropertyInfo> propertyinfo;
    private List<Property> property;
    private List<Housedetail> subhouse;

    public int getId() {
        return id;
    }

    public int getTypeid() {
        return typeid;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public int getInventory() {
        return inventory;
    }

    public int getPaidNum() {
        return paidNum;
    }

    public int getStatus() {
        return status;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRecommendimage() {
        return recommendimage;
    }

    public void setRecommendimage(String recommendimage) {
        this.recommendimage = recommendimage;
    }

    public String getCarouselImages() {
        return carouselImages;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public List<PropertyInfo> getPropertyinfo() {
        return propertyinfo;
    }

    public List<Property> getProperty() {
        return property;
    }

    public List<Housedetail> getSubhouse() {
        return subhouse;
    }
}
