/*
 * Stand-in for the app's backend: not part of the app. Comment routes of the backend stand-in:
 * the comment lists of goods (type 1) and halls (type 2), and submitcomment for every kind the app
 * sends, with its effect on the order it closes (goods order -> 5, service order -> 6 已评价).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommentApi {

    static void register(final Backend b) {

        // ProductDetail2/3Activity, DetailActivity, CommentListActivity: aid, type, page, pagesize
        // -> {ret, items: [Comment] newest first, total}
        b.route("commentlist", new Api() {
            @Override
            public Object call(Req r) {
                List<JsonObject> all = new ArrayList<JsonObject>();
                for (JsonElement e : b.list("comments")) {
                    all.add(e.getAsJsonObject());
                }
                all.addAll(b.store("comments"));
                JsonArray matching = new JsonArray();
                List<JsonObject> sorted = new ArrayList<JsonObject>();
                for (JsonObject c : all) {
                    if (same(c, "aid", r.p("aid")) && same(c, "type", r.p("type"))) {
                        sorted.add(c);
                    }
                }
                Collections.sort(sorted, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject x, JsonObject y) {
                        return Long.compare(time(y), time(x));
                    }
                });
                for (JsonObject c : sorted) {
                    matching.add(c);
                }
                JsonObject o = Backend.ok();
                o.add("items", Backend.page(r, matching));
                o.addProperty("total", matching.size());
                return o;
            }
        });

        // EvaluationActivity: mid, aid = goodsId, type 1, parentid = goods order id, content.
        // OrderDetailActivity: mid, content, commentnickname and type 2 (hall booking: aid = houseId,
        // parentid = order id), 3 (renovation: aid = houseId) or 4 (repair: aid = order id).
        b.route("submitcomment", new Api() {
            @Override
            public Object call(Req r) {
                int mid = r.i("mid", 0);
                Member m = b.member(mid);
                if (m == null) {
                    return Backend.fail("请先登录");
                }
                String content = r.p("content", "").trim();
                if (content.isEmpty()) {
                    return Backend.fail("评论内容不能为空");
                }
                int type = r.i("type", 0);
                int aid = r.i("aid", 0);
                int parentid = r.i("parentid", 0);
                if (type == 1) {
                    JsonObject order = byId(b.store("orders", mid), parentid);
                    if (order == null || order.get("status").getAsInt() != 4) {
                        return Backend.fail("订单不可评价");
                    }
                    boolean all = true;
                    for (JsonElement e : order.getAsJsonArray("goods")) {
                        JsonObject g = e.getAsJsonObject();
                        if (g.get("goodsId").getAsInt() == aid) {
                            g.addProperty("commented", true);
                        }
                        all = all && g.has("commented");
                    }
                    if (all) {
                        order.addProperty("status", 5);
                    }
                } else if (type >= 2 && type <= 4) {
                    JsonObject order = null;
                    for (JsonObject o : b.records("serviceorders")) {
                        if (o.get("mid").getAsInt() != mid || o.get("status").getAsInt() != 3) {
                            continue;
                        }
                        int otype = o.get("type").getAsInt();
                        if ((type == 2 && otype == 4 && o.get("id").getAsInt() == parentid)
                                || (type == 3 && otype == 3 && houseId(o) == aid)
                                || (type == 4 && otype == 2 && o.get("id").getAsInt() == aid)) {
                            order = o;
                            break;
                        }
                    }
                    if (order == null) {
                        return Backend.fail("订单不可评价");
                    }
                    order.addProperty("status", 6);
                } else {
                    return Backend.fail("参数错误");
                }
                JsonObject c = new JsonObject();
                c.addProperty("id", b.nextId("comments"));
                c.addProperty("aid", aid);
                c.addProperty("type", type);
                c.addProperty("parentid", parentid);
                c.addProperty("mid", mid);
                c.addProperty("content", content);
                c.addProperty("time", System.currentTimeMillis() / 1000);
                c.addProperty("face", m.face);
                c.addProperty("nickname", r.p("commentnickname", m.nickname));
                b.store("comments").add(c);
                return Backend.ok();
            }
        });
    }

    private static boolean same(JsonObject o, String field, String value) {
        return value == null || (o.has(field) && value.equals(o.get(field).getAsString()));
    }

    static long time(JsonObject o) {
        return o.has("time") ? o.get("time").getAsLong() : 0;
    }

    private static int houseId(JsonObject o) {
        JsonElement e = o.has("houseId") ? o.get("houseId") : o.get("houseid");
        return e == null ? 0 : e.getAsInt();
    }

    /** The record with "id" == id in a store, or null. */
    static JsonObject byId(List<JsonObject> store, int id) {
        for (JsonObject o : store) {
            if (o.get("id").getAsInt() == id) {
                return o;
            }
        }
        return null;
    }
}
