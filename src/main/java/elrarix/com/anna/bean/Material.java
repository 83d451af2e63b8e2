/*
 * Read-only id, name and price for one material option; the selected flag is the only mutable
 * field.
 */
package elrarix.com.anna.bean;

/**
 * 全屋定制的材料
 */
public class Material {
    private int id;
    private String name;
    private double price;
    private boolean selected;

    public int getId() {
        return id;
    }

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
