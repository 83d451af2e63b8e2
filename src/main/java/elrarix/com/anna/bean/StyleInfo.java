/*
 * Same shape as Style but not Serializable: an id, a title and a selected flag, of which only the
 * flag is settable.
 */
package elrarix.com.anna.bean;

/**
 * 商品风格
 */
public class StyleInfo {
    private int id;
    private String title;
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
