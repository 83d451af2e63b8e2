/*
 * Id and name are read-only; only the selected flag changes, marking which kind is currently
 * chosen.
 */
package elrarix.com.anna.bean;

/**
 * 橱柜种类
 */
public class ProductKind {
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
