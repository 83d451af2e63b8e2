/*
 * Stand-in for the app's backend: not part of the app. Cart and order routes of the backend
 * stand-in: the cart list and delete (store "cart" per member, filled by addshopcart), goods orders
 * (store "orders" per member), addresses (store "addresses" per member), custom orders (store
 * "customorders" per member, filled by submitcustomization) and the member's service orders (store
 * "serviceorders" plus the data file's "serviceorders": cancel, finish).
 *
 * Goods order status: 1 待付款, 2 待发货, 3 待收货, 4 待评价, 5 交易完成 (CommentApi sets 5).
 * Service order status: 1 待确认/审核中, 2 已接受, 3 已完成, 4 已取消, 5 被拒绝, 6 已评价.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class OrderApi {

    static void register(final Backend b) {

        // ShoppingCartActivity: mid, page, pagesize -> data: [ShoppingCartItem] (id = goods id,
        // goodsNum, propertycode, propertyinfo of the goods; the app picks price and title by code)
        b.route("getshopcartlist", new Api() {
            @Override
            public Object call(Req r) {
                int mid = r.i("mid", 0);
                if (b.member(mid) == null) {
                    return Backend.fail("请先登录");
                }
                JsonArray rows = new JsonArray();
                for (JsonObject c : b.store("cart", mid)) {
                    JsonObject goods = b.find("goods", goodsId(c));
                    if (goods == null) {
                        continue;
                    }
                    JsonObject row = goods.deepCopy();
                    row.addProperty("id", goodsId(c));
                    row.addProperty("goodsNum", c.has("goodsNum") ? c.get("goodsNum").getAsInt() : 1);
                    row.addProperty("propertycode", code(c));
                    row.add("propertyinfo", propertyInfo(goods));
                    rows.add(row);
                }
                return Backend.ok(Backend.page(r, rows));
            }
        });

        // ShoppingCartActivity long press: mid, shopcartid (= goods id), propertycode
        b.route("delectshopcart", new Api() {
            @Override
            public Object call(Req r) {
                int mid = r.i("mid", 0);
                if (b.member(mid) == null) {
                    return Backend.fail("请先登录");
                }
                if (!removeFromCart(b.store("cart", mid), r.i("shopcartid", 0), r.p("propertycode", ""))) {
                    return Backend.fail("购物车中没有该商品");
                }
                return Backend.ok();
            }
        });

        // SubmitOrderActivity: mid, addressid, consignee, mobile, address,
        // goods = [{"goodsid":1,"goodsNum":2,"propertycode":"1_2"}] -> data: [Order] status 1 待付款;
        // the ordered goods leave the cart
        b.route("submitgoodsorder", new Api() {
            @Override
            public Object call(Req r) {
                int mid = r.i("mid", 0);
                if (b.member(mid) == null) {
                    return Backend.fail("请先登录");
                }
                if (r.p("consignee", "").isEmpty() || r.p("mobile", "").isEmpty()
                        || r.p("address", "").isEmpty()) {
                    return Backend.fail("请选择收货地址");
                }
                JsonArray wanted;
                try {
                    wanted = JsonParser.parseString(r.p("goods", "")).getAsJsonArray();
                } catch (RuntimeException e) {
                    return Backend.fail("商品参数错误");
                }
                if (wanted.size() == 0) {
                    return Backend.fail("请选择商品");
                }
                JsonArray lines = new JsonArray();
                double total = 0;
                for (JsonElement e : wanted) {
                    JsonObject w = e.getAsJsonObject();
                    int gid = w.has("goodsid") ? w.get("goodsid").getAsInt() : 0;
                    int num = w.has("goodsNum") ? w.get("goodsNum").getAsInt() : 0;
                    JsonObject goods = b.find("goods", gid);
                    if (goods == null) {
                        return Backend.fail("商品不存在");
                    }
                    if (num < 1) {
                        return Backend.fail("商品数量错误");
                    }
                    String name = goods.get("name").getAsString();
                    double price = goods.get("price").getAsDouble();
                    String code = code(w);
                    if (!code.isEmpty()) {
                        JsonObject p = null;
                        for (JsonElement pe : propertyInfo(goods)) {
                            if (code.equals(pe.getAsJsonObject().get("code").getAsString())) {
                                p = pe.getAsJsonObject();
                            }
                        }
                        if (p == null) {
                            return Backend.fail("商品属性不存在");
                        }
                        price = p.get("price").getAsDouble();
                        name = name + " " + p.get("title").getAsString();
                    }
                    JsonObject line = new JsonObject();
                    line.addProperty("goodsId", gid);
                    line.addProperty("goodsName", name);
                    line.add("goodsImage", goods.get("image"));
                    line.addProperty("price", price);
                    line.addProperty("goodsNum", num);
                    line.addProperty("propertycode", code);
                    lines.add(line);
                    total += price * num;
                }
                int id = b.nextId("orders");
                long now = System.currentTimeMillis();
                JsonObject order = new JsonObject();
                order.addProperty("id", id);
                order.addProperty("orderCode", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now))
                        + String.format("%04d", id));
                order.addProperty("totalPrice", Math.round(total * 100) / 100.0);
                order.addProperty("orderTime", now / 1000);
                order.addProperty("status", 1);
                order.addProperty("paytype", 1);
                order.add("goods", lines);
                order.addProperty("addressid", r.i("addressid", 0));
                order.addProperty("consignee", r.p("consignee"));
                order.addProperty("mobile", r.p("mobile"));
                order.addProperty("address", r.p("address"));
                b.store("orders", mid).add(order);
                for (JsonElement e : lines) {
                    JsonObject line = e.getAsJsonObject();
                    removeFromCart(b.store("cart", mid), line.get("goodsId").getAsInt(), code(line));
                }
                JsonArray data = new JsonArray();
                data.add(order);
                return Backend.ok(data);
            }
        });

        // ShoppingOrderFragment: mid, type (= status 1-5), page, pagesize -> data: [Order], newest first
        b.route("getorderlist", new Api() {
            @Override
            public Object call(Req r) {
                int mid = r.i("mid", 0);
                if (b.member(mid) == null) {
                    return Backend.fail("请先登录");
                }
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonObject o : b.store("orders", mid)) {
                    if (!r.has("type") || o.get("status").getAsString().equals(r.p("type"))) {
                        list.add(0, o);
                    }
                }
                return Backend.ok(Backend.page(r, list));
            }
        });

        // ShoppingOrderFragment 确认收货: mid, oid; 待收货 (3) -> 待评价 (4)
        b.route("confirmgoodsorder", new Api() {
            @Override
            public Object call(Req r) {
                JsonObject order = CommentApi.byId(b.store("orders", r.i("mid", 0)), r.i("oid", 0));
                if (order == null) {
                    return Backend.fail("订单不存在");
                }
                if (order.get("status").getAsInt() != 3) {
                    return Backend.fail("订单当前不能确认收货");
                }
                order.addProperty("status", 4);
                return Backend.ok();
            }
        });

        // ---- addresses (AddressActivity, AddressDetailActivity) ----

        // mid, page, pagesize -> data: [Address]
        b.route("myaddresses", new Api() {
            @Override
            public Object call(Req r) {
                int mid = r.i("mid", 0);
                if (b.member(mid) == null) {
                    return Backend.fail("请先登录");
                }
                return Backend.ok(Backend.page(r, b.store("addresses", mid)));
            }
        });

        // mid, consignee, mobile, address
        b.route("addaddress", new Api() {
            @Override
            public Object call(Req r) {
                int mid = r.i("mid", 0);
                if (b.member(mid) == null) {
                    return Backend.fail("请先登录");
                }
                String missing = missingAddressField(r);
                if (missing != null) {
                    return Backend.fail(missing);
                }
                JsonObject a = new JsonObject();
                a.addProperty("id", b.nextId("addresses"));
                setAddress(a, r);
                b.store("addresses", mid).add(a);
                return Backend.ok();
            }
        });

        // mid, aid, consignee, mobile, address
        b.route("editaddress", new Api() {
            @Override
            public Object call(Req r) {
                JsonObject a = CommentApi.byId(b.store("addresses", r.i("mid", 0)), r.i("aid", 0));
                if (a == null) {
                    return Backend.fail("地址不存在");
                }
                String missing = missingAddressField(r);
                if (missing != null) {
                    return Backend.fail(missing);
                }
                setAddress(a, r);
                return Backend.ok();
            }
        });

        // mid, aid
        b.route("deleteaddress", new Api() {
            @Override
            public Object call(Req r) {
                List<JsonObject> addresses = b.store("addresses", r.i("mid", 0));
                JsonObject a = CommentApi.byId(addresses, r.i("aid", 0));
                if (a == null) {
                    return Backend.fail("地址不存在");
                }
                addresses.remove(a);
                return Backend.ok();
            }
        });

        // CustomOrderActivity: mid, status (0 = all, else 1-6), page, pagesize -> data: [CustomDetail]
        b.route("getcustomizationlist", new Api() {
            @Override
            public Object call(Req r) {
                int mid = r.i("mid", 0);
                if (b.member(mid) == null) {
                    return Backend.fail("请先登录");
                }
                int status = r.i("status", 0);
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonObject o : b.store("customorders", mid)) {
                    if (status == 0 || o.get("status").getAsInt() == status) {
                        list.add(0, o);
                    }
                }
                return Backend.ok(Backend.page(r, list));
            }
        });

        // MyApplyActivity (type 1 -> [Apply]) and OrderManageActivity (type 4 booking, 3 renovation,
        // 2 repair -> [ServiceOrder]): mid, type, status (-1 all, -2 in hand 1-2, -3 closed 3-6, or
        // one status), page, pagesize; newest first
        b.route("myorderlist", new Api() {
            @Override
            public Object call(Req r) {
                int mid = r.i("mid", 0);
                if (b.member(mid) == null) {
                    return Backend.fail("请先登录");
                }
                int type = r.i("type", 0);
                int status = r.i("status", -1);
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonObject o : b.records("serviceorders")) {
                    int s = o.get("status").getAsInt();
                    if (o.get("mid").getAsInt() == mid && o.get("type").getAsInt() == type
                            && (status == -1 || (status == -2 && s <= 2) || (status == -3 && s >= 3)
                            || status == s)) {
                        list.add(o);
                    }
                }
                Collections.sort(list, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject x, JsonObject y) {
                        return Long.compare(CommentApi.time(y), CommentApi.time(x));
                    }
                });
                return Backend.ok(Backend.page(r, list));
            }
        });

        // OrderDetailActivity 取消订单: mid, oid; 1 -> 4
        serviceAction(b, "cancleorder", 4, 1, 4, "订单当前不能取消");
        serviceAction(b, "cancledecorationorder", 3, 1, 4, "订单当前不能取消");
        serviceAction(b, "canclefixorder", 2, 1, 4, "订单当前不能取消");
        // OrderDetailActivity 完成订单: mid, oid; 2 -> 3
        serviceAction(b, "finishorder", 4, 2, 3, "订单当前不能完成");
        serviceAction(b, "finishdecorationorder", 3, 2, 3, "订单当前不能完成");
        serviceAction(b, "finishfixorder", 2, 2, 3, "订单当前不能完成");
    }

    /** A route that moves the member's service order oid of a type from one status to another. */
    private static void serviceAction(final Backend b, String name, final int type, final int from,
                                      final int to, final String refused) {
        b.route(name, new Api() {
            @Override
            public Object call(Req r) {
                int mid = r.i("mid", 0);
                int oid = r.i("oid", 0);
                for (JsonObject o : b.records("serviceorders")) {
                    if (o.get("id").getAsInt() == oid && o.get("type").getAsInt() == type
                            && o.get("mid").getAsInt() == mid) {
                        if (o.get("status").getAsInt() != from) {
                            return Backend.fail(refused);
                        }
                        o.addProperty("status", to);
                        return Backend.ok();
                    }
                }
                return Backend.fail("订单不存在");
            }
        });
    }

    private static int goodsId(JsonObject c) {
        JsonElement e = c.has("goodsid") ? c.get("goodsid") : c.has("goodsId") ? c.get("goodsId") : c.get("id");
        return e == null ? 0 : e.getAsInt();
    }

    private static String code(JsonObject o) {
        return o.has("propertycode") && !o.get("propertycode").isJsonNull() ? o.get("propertycode").getAsString() : "";
    }

    /** The property combinations of a catalogue goods ({code, title, price}); empty when it has none. */
    private static JsonArray propertyInfo(JsonObject goods) {
        JsonElement p = goods.get("propertyinfo");
        return p != null && p.isJsonArray() ? p.getAsJsonArray() : new JsonArray();
    }

    private static boolean removeFromCart(List<JsonObject> cart, int goodsId, String code) {
        boolean removed = false;
        for (Iterator<JsonObject> it = cart.iterator(); it.hasNext(); ) {
            JsonObject c = it.next();
            if (goodsId(c) == goodsId && code(c).equals(code == null ? "" : code)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    private static String missingAddressField(Req r) {
        if (r.p("consignee", "").trim().isEmpty()) {
            return "请填写收件人";
        }
        if (r.p("mobile", "").trim().isEmpty()) {
            return "请填写联系电话";
        }
        if (r.p("address", "").trim().isEmpty()) {
            return "请填写收货地址";
        }
        return null;
    }

    private static void setAddress(JsonObject a, Req r) {
        a.addProperty("consignee", r.p("consignee").trim());
        a.addProperty("mobile", r.p("mobile").trim());
        a.addProperty("address", r.p("address").trim());
    }
}
