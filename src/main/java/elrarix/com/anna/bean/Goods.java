/*
 * A serializable order line with the goods id, name, image path, price, quantity and comment. The
 * image path and the comment are its only mutable fields. OrderEvaluationAdapter writes the typed
 * text into the comment and prefixes a host onto a relative image path, changing this object in
 * place.
 */
package elrarix.com.anna.bean;

import java.io.Serializable;

/**
 * 订单中的商品，comment 为评价时填写的内容
 */
public class Goods implements Serializable {
    private int goodsId;
    private String goodsName;
    private String goodsImage;
    private double price;
    private int goodsNum;
    private String comment;

    public int getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsImage() {
        return goodsImage;
    }

    public void setGoodsImage(String goodsImage) {
        this.goodsImage = goodsImage;
    }

    public double getPrice() {
        return price;
    }

    public int getGoodsNum() {
        return goodsNum;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
