/*
 * A read-only top-level category with a type number, a name and the list of its AllContent
 * subcategories.
 */
package elrarix.com.anna.bean;

import java.util.List;

/**
 * 商品大类，subtype 为其下的子类
 */
public class AllShop {
    private int type;
    private String name;
    private List<AllContent> subtype;

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public List<AllContent> getSubtype() {
        return subtype;
    }
}
