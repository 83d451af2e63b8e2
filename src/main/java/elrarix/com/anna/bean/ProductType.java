/*
 * Id and name are read-only; the selected flag is the only state that can change after creation.
 */
package elrarix.com.anna.bean;

/**
 * 产品类型
 */
public class ProductType {
    private int id;
    private String name;
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
