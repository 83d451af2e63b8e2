/*
 * Serializable option value with read-only id and title and a settable selected flag; Property
 * holds a list of these.
 */
package elrarix.com.anna.bean;

import java.io.Serializable;

/**
 * 商品属性的一个可选值
 */
public class Style implements Serializable {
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
