/*
 * Holds one goods subcategory's id, display name and image, plus a selected flag that lets a list
 * mark the chosen entry; every field has both a getter and a setter.
 */
package elrarix.com.anna.bean;

/**
 * 商品子类
 */
public class GoodsType {
    private int id;
    private String name;
    private String image;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
