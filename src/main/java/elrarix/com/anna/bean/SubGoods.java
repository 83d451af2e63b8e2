/*
 * Read-only name and double price with a settable selected flag, so an add-on can be toggled
 * without changing its data.
 */
package elrarix.com.anna.bean;

/**
 * 商品的附属商品
 */
public class SubGoods {
    private String name;
    private double price;
    private boolean selected;

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
