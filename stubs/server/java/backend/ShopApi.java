/*
 * Stand-in for the app's backend: not part of the app. Shop routes of the backend stand-in: goods
 * categories, the goods list (sorted, filtered, paged), styles and brands for its filters, goods
 * detail with properties and whole-house rooms, sub-goods, materials, adding to the cart
 * (store("cart", mid)) and submitting a whole-house custom order (store("customorders", mid)).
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
import java.util.List;

public class ShopApi {

    static void register(final Backend b) {

        // AllShopFragment, SolveActivity: aid -> data: [AllShop {type, name, subtype: [AllContent]}]
        b.route("getgoodstypelist", new Api() {
            @Override
            public Object call(Req r) {
                return Backend.ok(b.list("goodstypes"));
            }
        });

        // ProductListActivity: parent (category id) -> data: [GoodsType {id, name, image}]
        b.route("getgoodstypes", new Api() {
            @Override
            public Object call(Req r) {
                JsonArray types = new JsonArray();
                for (JsonElement e : b.list("goodstypes")) {
                    JsonObject category = e.getAsJsonObject();
                    if (!r.has("parent") || r.p("parent").equals(category.get("id").getAsString())) {
                        types.addAll(category.getAsJsonArray("subtype"));
                    }
                }
                return Backend.ok(types);
            }
        });

        // FurnitureCategoriesActivity(2), ProductListActivity: typeid, subtype, page, pagesize,
        // sort (priceup, pricedown, saleup, saledown, "" = by id), style (id, or its title),
        // brandid, key (in the name) -> data: [Product]
        b.route("getgoodslist", new Api() {
            @Override
            public Object call(Req r) {
                List<JsonObject> found = new ArrayList<JsonObject>();
                String key = r.p("key", "").trim();
                int style = styleId(b, r.p("style", "").trim());
                for (JsonElement e : b.list("goods")) {
                    JsonObject g = e.getAsJsonObject();
                    if (matches(r, g, "typeid") && matches(r, g, "subtype") && matches(r, g, "brandid")
                            && (style == 0 || style == intOf(g, "style"))
                            && (key.isEmpty() || g.get("name").getAsString().contains(key))) {
                        found.add(g);
                    }
                }
                final String sort = r.p("sort", "");
                Collections.sort(found, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject x, JsonObject y) {
                        if ("priceup".equals(sort)) {
                            return Double.compare(x.get("price").getAsDouble(), y.get("price").getAsDouble());
                        } else if ("pricedown".equals(sort)) {
                            return Double.compare(y.get("price").getAsDouble(), x.get("price").getAsDouble());
                        } else if ("saleup".equals(sort)) {
                            return Integer.compare(intOf(x, "paidNum"), intOf(y, "paidNum"));
                        } else if ("saledown".equals(sort)) {
                            return Integer.compare(intOf(y, "paidNum"), intOf(x, "paidNum"));
                        }
                        return Integer.compare(intOf(x, "id"), intOf(y, "id"));
                    }
                });
                JsonArray goods = new JsonArray();
                for (JsonObject g : Backend.page(r, found)) {
                    goods.add(product(g));
                }
                return Backend.ok(goods);
            }
        });

        // FurnitureCategoriesActivity(2) -> data: [StyleInfo {id, title}]
        b.route("getgoodsstylelist", new Api() {
            @Override
            public Object call(Req r) {
                return Backend.ok(b.list("goodsstyles"));
            }
        });

        // FurnitureCategoriesActivity2 (品牌汇) -> data: [GoodsBrand {id, title}]
        b.route("getgoodsbrandlist", new Api() {
            @Override
            public Object call(Req r) {
                return Backend.ok(b.list("goodsbrands"));
            }
        });

        // ProductDetail2/3Activity, ALLHouseCustomActivity, ChooseFurnitureActivity: id
        // -> data: Product with property, propertyinfo and subhouse (empty arrays when it has none)
        b.route("getgoodsinfo", new Api() {
            @Override
            public Object call(Req r) {
                JsonObject g = b.find("goods", r.i("id", 0));
                if (g == null) {
                    return Backend.fail("商品不存在");
                }
                return Backend.ok(product(g));
            }
        });

        // ProductDetail2/3Activity: goodsid -> data: [SubGoods {name, price}]
        b.route("getsubgoods", new Api() {
            @Override
            public Object call(Req r) {
                JsonObject g = b.find("goods", r.i("goodsid", 0));
                if (g == null) {
                    return Backend.fail("商品不存在");
                }
                return Backend.ok(g.has("subgoods") ? g.getAsJsonArray("subgoods") : new JsonArray());
            }
        });

        // ALLHouseCustomActivity -> data: [Material {id, name, price}]
        b.route("getgoodsmateriallist", new Api() {
            @Override
            public Object call(Req r) {
                return Backend.ok(b.list("materials"));
            }
        });

        // ProductDetail2/3Activity: mid, goodsid, goodsNum, propertycode -> {ret, msg}. The cart
        // line is the goods as ShoppingCartItem reads it (id = goods id) with goodsNum, the chosen
        // propertycode ("" for none), its title (goodsProperty) and price; the same goods and code
        // again adds to the count.
        b.route("addshopcart", new Api() {
            @Override
            public Object call(Req r) {
                int mid = r.i("mid", 0);
                if (b.member(mid) == null) {
                    return Backend.fail("请先登录");
                }
                JsonObject g = b.find("goods", r.i("goodsid", 0));
                if (g == null) {
                    return Backend.fail("商品不存在");
                }
                int num = r.i("goodsNum", 1);
                if (num < 1) {
                    return Backend.fail("购买数量错误");
                }
                JsonObject item = product(g);
                String code = r.p("propertycode", "").trim();
                JsonObject info = null;
                for (JsonElement e : item.getAsJsonArray("propertyinfo")) {
                    if (code.equals(e.getAsJsonObject().get("code").getAsString())) {
                        info = e.getAsJsonObject();
                    }
                }
                if (item.getAsJsonArray("propertyinfo").size() > 0 && info == null) {
                    return Backend.fail("请选择商品属性");
                }
                if (info == null) {
                    code = "";
                }
                List<JsonObject> cart = b.store("cart", mid);
                JsonObject line = null;
                for (JsonObject o : cart) {
                    if (intOf(o, "goodsid") == intOf(g, "id") && code.equals(o.get("propertycode").getAsString())) {
                        line = o;
                    }
                }
                int total = num + (line == null ? 0 : intOf(line, "goodsNum"));
                if (total > intOf(g, "inventory")) {
                    return Backend.fail("库存不足");
                }
                if (line == null) {
                    line = item;
                    line.remove("property");
                    line.remove("subhouse");
                    line.addProperty("goodsid", intOf(g, "id"));
                    line.addProperty("propertycode", code);
                    line.addProperty("goodsProperty", info == null ? "" : info.get("title").getAsString());
                    if (info != null) {
                        line.addProperty("price", info.get("price").getAsDouble());
                    }
                    cart.add(line);
                }
                line.addProperty("goodsNum", total);
                return Backend.ok();
            }
        });

        // AllHouseSubmitActivity: mid, goodsid, colorid, colorname, materialid, materialname, square,
        // subhouse (JSON of [Housedetail]), totalPrice, addressid, consignee, mobile, address
        // -> data: [CustomDetail], recorded with status 1 (待付定金). The total is worked out here:
        // material price (the goods price without one) x area + the ticked furniture, each at the
        // goods' own price for that room and piece.
        b.route("submitcustomization", new Api() {
            @Override
            public Object call(Req r) {
                int mid = r.i("mid", 0);
                if (b.member(mid) == null) {
                    return Backend.fail("请先登录");
                }
                JsonObject g = b.find("goods", r.i("goodsid", 0));
                if (g == null || intOf(g, "typeid") != 1 || !g.has("subhouse")) {
                    return Backend.fail("商品不存在");
                }
                if (b.find("productcolors", r.i("colorid", 0)) == null) {
                    return Backend.fail("请选择颜色");
                }
                JsonObject material = b.find("materials", r.i("materialid", 0));
                if (material == null) {
                    return Backend.fail("请选择材质");
                }
                int square = r.i("square", 0);
                if (square <= 0) {
                    return Backend.fail("请填写房屋面积");
                }
                JsonArray rooms;
                try {
                    rooms = JsonParser.parseString(r.p("subhouse", "")).getAsJsonArray();
                } catch (Exception e) {
                    rooms = new JsonArray();
                }
                if (rooms.size() == 0) {
                    return Backend.fail("请填写家具信息");
                }
                if (r.p("consignee", "").trim().isEmpty() || r.p("address", "").trim().isEmpty()) {
                    return Backend.fail("请选择收货地址");
                }
                double unit = material.get("price").getAsDouble() > 0
                        ? material.get("price").getAsDouble() : g.get("price").getAsDouble();
                double total = unit * square;
                for (JsonElement e : rooms) {
                    JsonObject room = e.getAsJsonObject();
                    if (!room.has("houseval")) {
                        continue;
                    }
                    for (JsonElement f : room.getAsJsonArray("houseval")) {
                        JsonObject piece = f.getAsJsonObject();
                        if (piece.has("selected") && piece.get("selected").getAsBoolean()) {
                            Double price = templatePrice(g, room.get("housename").getAsString(),
                                    piece.get("name").getAsString());
                            if (price == null) {
                                return Backend.fail("家具信息错误");
                            }
                            total += price;
                        }
                    }
                }
                long now = System.currentTimeMillis() / 1000;
                int id = b.nextId("customorders");
                JsonObject order = new JsonObject();
                order.addProperty("id", id);
                order.addProperty("mid", mid);
                order.addProperty("orderCode", "DZ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now * 1000)) + id);
                order.addProperty("goodsid", intOf(g, "id"));
                order.addProperty("goodsname", g.get("name").getAsString());
                order.addProperty("goodsimage", g.get("image").getAsString());
                order.addProperty("colorid", r.i("colorid", 0));
                order.addProperty("color", r.p("colorname", ""));
                order.addProperty("materialid", intOf(material, "id"));
                order.addProperty("materialname", material.get("name").getAsString());
                order.addProperty("area", square);
                order.addProperty("realarea", square);
                order.addProperty("totalPrice", Math.round(total * 100) / 100.0);
                order.addProperty("orderTime", String.valueOf(now));
                order.addProperty("time", now);
                order.addProperty("status", 1);
                order.addProperty("paytype", 0);
                order.addProperty("addressid", r.i("addressid", 0));
                order.addProperty("consignee", r.p("consignee"));
                order.addProperty("mobile", r.p("mobile", ""));
                order.addProperty("address", r.p("address"));
                order.add("subhouse", rooms);
                b.store("customorders", mid).add(order);
                JsonArray data = new JsonArray();
                data.add(order);
                return Backend.ok(data);
            }
        });
    }

    /** A copy of a goods record as bean Product reads it, its arrays never null. */
    private static JsonObject product(JsonObject g) {
        JsonObject p = g.deepCopy();
        for (String field : new String[]{"property", "propertyinfo", "subhouse"}) {
            if (!p.has(field)) {
                p.add(field, new JsonArray());
            }
        }
        p.remove("subgoods");
        return p;
    }

    /** Whether the goods' field equals the int parameter of the same name (always, when it is not > 0). */
    private static boolean matches(Req r, JsonObject g, String field) {
        int value = r.i(field, 0);
        return value <= 0 || value == intOf(g, field);
    }

    /** A style id from the parameter: a number, or a style title as FurnitureCategoriesActivity sends; 0 = none. */
    private static int styleId(Backend b, String style) {
        if (style.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(style);
        } catch (NumberFormatException e) {
            for (JsonElement s : b.list("goodsstyles")) {
                if (style.equals(s.getAsJsonObject().get("title").getAsString())) {
                    return intOf(s.getAsJsonObject(), "id");
                }
            }
            return -1;
        }
    }

    /** The price of a piece in the goods' room of that name ("卧室" for a numbered "卧室2" too), or null. */
    private static Double templatePrice(JsonObject g, String housename, String piece) {
        for (JsonElement e : g.getAsJsonArray("subhouse")) {
            JsonObject room = e.getAsJsonObject();
            if (room.get("housename").getAsString().equals(housename.replaceAll("\\d+", ""))) {
                for (JsonElement f : room.getAsJsonArray("houseval")) {
                    if (piece.equals(f.getAsJsonObject().get("name").getAsString())) {
                        return f.getAsJsonObject().get("price").getAsDouble();
                    }
                }
            }
        }
        return null;
    }

    private static int intOf(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }
}
