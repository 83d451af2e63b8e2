/*
 * Pairs a thumbnail path and a type id with a list of Brand entries; only litpic can be rewritten
 * here, while typeid and brand are read-only.
 */
package elrarix.com.anna.bean;

import java.util.List;

/**
 * 产品展示中的产品图，brand 为其品牌
 */
public class ImageProduct {
    private int typeid;
    private String litpic;
    private List<Brand> brand;

    public int getTypeid() {
        return typeid;
    }

    public String getLitpic() {
        return litpic;
    }

    public void setLitpic(String litpic) {
        this.litpic = litpic;
    }

    public List<Brand> getBrand() {
        return brand;
    }
}
