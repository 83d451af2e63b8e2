/*
 * Carries a furniture item's name, price and selection flag, all readable and writable. Price is a
 * double, so any sums taken across items carry floating-point rounding.
 */
package elrarix.com.anna.bean;

import java.io.Serializable;

/**
 * 房间中的一件家具
 */
public class Housefurniture implements Serializable {
    private String name;
    private double price;
    private boolean selected;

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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
