/*
 * Serializable order record holding id, code, total, time, status and pay-type codes, plus the
 * list of Goods it contains. Every field is exposed read-only.
 */
package elrarix.com.anna.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商品订单，goods 为订单中的商品
 */
public class Order implements Serializable {
    private int id;
    private String orderCode;
    private double totalPrice;
    /**
     * Stored as a long rather than an int, unlike the int time fields in ServiceOrder and People.
     */
    private long orderTime;
    private int status;
    private int paytype;
    private List<Goods> goods;

    public int getId() {
        return id;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public int getStatus() {
        return status;
    }

    public int getPaytype() {
        return paytype;
    }

    public List<Goods> getGoods() {
        return goods;
    }
}
