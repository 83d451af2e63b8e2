/*
 * Serializable attribute with a name, a list of candidate Style values and the id of the chosen
 * one, plus its own selected flag.
 */
package elrarix.com.anna.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商品属性，propertyval 为可选值，clickitemid 为选中值的 id
 */
public class Property implements Serializable {
    private String propertyname;
    private List<Style> propertyval;
    /**
     * Defaults to 0 until setClickitemid runs, and it is an id rather than an index into
     * propertyval.
     */
    private int clickitemid;
    private boolean selected;

    public String getPropertyname() {
        return propertyname;
    }

    public List<Style> getPropertyval() {
        return propertyval;
    }

    public int getClickitemid() {
        return clickitemid;
    }

    public void setClickitemid(int clickitemid) {
        this.clickitemid = clickitemid;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
