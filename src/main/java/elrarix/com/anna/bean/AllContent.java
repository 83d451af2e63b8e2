/*
 * A serializable subcategory cell with its id, parent category id, name and image path. Only the
 * image can be changed, so a relative path can be replaced with a full address.
 */
package elrarix.com.anna.bean;

import java.io.Serializable;

/**
 * 商品分类下的子类（全部商品分类表格中的一格）
 */
public class AllContent implements Serializable {
    private int id;
    private int parentid;
    private String name;
    private String image;

    public int getId() {
        return id;
    }

    public int getParentid() {
        return parentid;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
