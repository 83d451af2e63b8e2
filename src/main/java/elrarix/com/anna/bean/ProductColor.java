/*
 * Colour option with an id, a name, a settable sample picture path (demopic) and a selected flag
 * that highlights the current choice in a list.
 */
package elrarix.com.anna.bean;

/**
 * 颜色
 */
public class ProductColor {
    private int id;
    private String name;
    private String demopic;
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDemopic() {
        return demopic;
    }

    public void setDemopic(String demopic) {
        this.demopic = demopic;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
