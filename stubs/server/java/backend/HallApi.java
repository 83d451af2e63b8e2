/*
 * Stand-in for the app's backend: not part of the app. Hall routes of the backend stand-in: halls
 * near a point (real distances), hall detail, booking a visit (type-4 service record), ordering a
 * renovation (type-3 record), a member's own halls (apply, list, cancel), the customers who booked
 * them (list, accept), cancelling a free-design application (type-1 record) and service hours.
 * Approved halls are the data file's "halls" plus applied ones (store "halls") with status 2.
 */
package backend;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HallApi {

    /** Hall status: 1 under review, 2 approved (ExhibitionHallAdapter's labels). */
    static final int REVIEW = 1;
    static final int APPROVED = 2;

    static void register(final Backend b) {

        // NearbyFragment, MiniSkillActivity: lat, lon[, distance in metres] -> data: [ExhibitionHall]
        // with distance (metres), nearest first; without distance every approved hall.
        b.route("reallist", new Api() {
            @Override
            public Object call(Req r) {
                double lat = r.d("lat", 0);
                double lon = r.d("lon", 0);
                double limit = r.d("distance", -1);
                final List<JsonObject> found = new ArrayList<JsonObject>();
                for (JsonObject hall : b.records("halls")) {
                    if (status(hall) != APPROVED) {
                        continue;
                    }
                    double d = ServiceApi.distance(lat, lon, hall.get("lat").getAsDouble(), hall.get("lon").getAsDouble());
                    if (limit < 0 || d <= limit) {
                        JsonObject o = view(b, hall);
                        o.addProperty("distance", Math.round(d * 10) / 10.0);
                        found.add(o);
                    }
                }
                Collections.sort(found, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject x, JsonObject y) {
                        return Double.compare(x.get("distance").getAsDouble(), y.get("distance").getAsDouble());
                    }
                });
                return Backend.ok(found);
            }
        });

        // DetailActivity: houseid -> data: ExhibitionHall
        b.route("realdetail", new Api() {
            @Override
            public Object call(Req r) {
                JsonObject hall = hall(b, r.i("houseid", 0));
                if (hall == null || status(hall) != APPROVED) {
                    return Backend.fail("展厅不存在");
                }
                return Backend.ok(view(b, hall));
            }
        });

        // YuyueActivity, after checksmsverifycode (usage yuyue): mid, houseid, realname, mobile,
        // bookTime "Y-M-D" -> the visitor's real-experience order (type 4), a customer of the owner
        b.route("appointment", new Api() {
            @Override
            public Object call(Req r) {
                Member m = b.member(r.i("mid", 0));
                if (m == null) {
                    return Backend.fail("请先登录");
                }
                JsonObject hall = hall(b, r.i("houseid", 0));
                if (hall == null || status(hall) != APPROVED) {
                    return Backend.fail("展厅不存在");
                }
                if (hall.get("mid").getAsInt() == m.mid) {
                    return Backend.fail("这是你拥有展厅，无需预约");
                }
                String realname = r.p("realname", "").trim();
                String mobile = r.p("mobile", "").trim();
                if (realname.isEmpty() || mobile.isEmpty()) {
                    return Backend.fail("请填写姓名和联系方式");
                }
                long bookTime = seconds(r.p("bookTime", ""));
                if (bookTime < 0) {
                    return Backend.fail("请选择预约体验时间");
                }
                if (!b.smsVerified(mobile, "yuyue")) {
                    return Backend.fail("请先验证手机验证码");
                }
                b.clearSms(mobile, "yuyue");
                JsonObject o = order(b, m, 4, hall, realname, mobile);
                o.addProperty("bookTime", bookTime);
                b.store("serviceorders").add(o);
                return Backend.reply(1, "预约成功");
            }
        });

        // OrderActivity, after checksmsverifycode (usage zhuangxiu): mid, province, city, county,
        // address, realname, houseId, mobile -> a renovation order (type 3)
        b.route("makeorder", new Api() {
            @Override
            public Object call(Req r) {
                Member m = b.member(r.i("mid", 0));
                if (m == null) {
                    return Backend.fail("请先登录");
                }
                JsonObject hall = hall(b, r.i("houseId", 0));
                if (hall == null || status(hall) != APPROVED) {
                    return Backend.fail("展厅不存在");
                }
                if (hall.get("mid").getAsInt() == m.mid) {
                    return Backend.fail("这是你拥有展厅，无需下单");
                }
                String realname = r.p("realname", "").trim();
                String mobile = r.p("mobile", "").trim();
                String address = r.p("address", "").trim();
                if (realname.isEmpty() || mobile.isEmpty() || address.isEmpty()) {
                    return Backend.fail("请填写姓名、联系方式和地址");
                }
                if (!b.smsVerified(mobile, "zhuangxiu")) {
                    return Backend.fail("请先验证手机验证码");
                }
                b.clearSms(mobile, "zhuangxiu");
                JsonObject o = order(b, m, 3, hall, realname, mobile);
                o.addProperty("province", r.p("province", ""));
                o.addProperty("city", r.p("city", ""));
                o.addProperty("county", r.p("county", ""));
                o.addProperty("address", r.p("province", "") + r.p("city", "") + r.p("county", "") + address);
                b.store("serviceorders").add(o);
                return Backend.reply(1, "申请成功");
            }
        });

        // MyExhibitionHallActivity: mid, type (-1 = every status), page, pagesize
        // -> data: [ExhibitionHall] of the member, newest first
        b.route("myshowhouse", new Api() {
            @Override
            public Object call(Req r) {
                int mid = r.i("mid", 0);
                int type = r.i("type", -1);
                List<JsonObject> mine = new ArrayList<JsonObject>();
                for (JsonObject hall : b.records("halls")) {
                    if (hall.get("mid").getAsInt() == mid && (type < 0 || status(hall) == type)) {
                        mine.add(0, view(b, hall));
                    }
                }
                return Backend.ok(Backend.page(r, mine));
            }
        });

        // MyExhibitionHallActivity: mid, aid -> the member's hall is withdrawn
        b.route("cancelshowhouse", new Api() {
            @Override
            public Object call(Req r) {
                int mid = r.i("mid", 0);
                int aid = r.i("aid", 0);
                JsonObject hall = hall(b, aid);
                if (hall == null || hall.get("mid").getAsInt() != mid) {
                    return Backend.fail("展厅不存在");
                }
                if (!b.store("halls").remove(hall)) {
                    b.list("halls").remove(hall);
                }
                return Backend.reply(1, "取消成功");
            }
        });

        // ExhibitionHallApplyActivity, after uploadimage per photo: mid, province, city, county,
        // address, username, mobile, finishTime "Y-M-D", detail, title, houseType, houseArea,
        // carouselImages (comma list), lat, lon -> a hall under review (status 1)
        b.route("applyshowhouse", new Api() {
            @Override
            public Object call(Req r) {
                Member m = b.member(r.i("mid", 0));
                if (m == null) {
                    return Backend.fail("请先登录");
                }
                String title = r.p("title", "").trim();
                String images = r.p("carouselImages", "").trim();
                long finishTime = seconds(r.p("finishTime", ""));
                if (title.isEmpty()) {
                    return Backend.fail("请输入标题");
                }
                if (images.isEmpty()) {
                    return Backend.fail("请上传展厅照片");
                }
                if (finishTime < 0) {
                    return Backend.fail("请选择展厅装修结束时间");
                }
                if (!r.has("lat") || !r.has("lon")) {
                    return Backend.fail("未查询到输入地址");
                }
                JsonObject hall = new JsonObject();
                hall.addProperty("id", b.nextId("halls"));
                hall.addProperty("mid", m.mid);
                hall.addProperty("title", title);
                hall.addProperty("detail", r.p("detail", ""));
                hall.addProperty("houseType", r.p("houseType", ""));
                hall.addProperty("houseArea", r.d("houseArea", 0));
                hall.addProperty("finishTime", finishTime);
                hall.addProperty("province", r.p("province", ""));
                hall.addProperty("city", r.p("city", ""));
                hall.addProperty("county", r.p("county", ""));
                hall.addProperty("address", r.p("address", ""));
                hall.addProperty("username", r.p("username", ""));
                hall.addProperty("mobile", r.p("mobile", ""));
                hall.addProperty("image", "");
                hall.addProperty("carouselImages", images);
                hall.addProperty("lat", r.d("lat", 0));
                hall.addProperty("lon", r.d("lon", 0));
                hall.addProperty("status", REVIEW);
                hall.addProperty("time", System.currentTimeMillis() / 1000);
                b.store("halls").add(hall);
                return Backend.reply(1, "申请成功,请等待审核");
            }
        });

        // ClientManageActivity: mid, page, pagesize -> data: [People], the bookings (type 4) of
        // the member's halls, newest first
        b.route("getcustomer", new Api() {
            @Override
            public Object call(Req r) {
                int mid = r.i("mid", 0);
                List<JsonObject> people = new ArrayList<JsonObject>();
                for (JsonObject o : b.records("serviceorders")) {
                    if (o.get("type").getAsInt() != 4 || !o.has("ownermid") || o.get("ownermid").getAsInt() != mid) {
                        continue;
                    }
                    Member visitor = b.member(o.get("mid").getAsInt());
                    JsonObject p = new JsonObject();
                    p.addProperty("applyid", o.get("id").getAsInt());
                    p.add("mid", o.get("mid"));
                    p.add("applyname", o.get("realname"));
                    p.add("applymobile", o.get("mobile"));
                    p.addProperty("face", visitor == null ? "" : visitor.face);
                    p.add("bookTime", o.get("bookTime"));
                    p.add("status", o.get("status"));
                    p.add("housetitle", o.get("houseTitle"));
                    p.add("houseType", o.get("appliedHouseType"));
                    p.addProperty("houseArea", o.get("appliedHouseArea").getAsDouble());
                    p.add("address", o.get("houseAddress"));
                    p.add("houseimage", o.get("carouselImages"));
                    people.add(0, p);
                }
                return Backend.ok(Backend.page(r, people));
            }
        });

        // ClientManageActivity: mid, oid (applyid) -> the booking is accepted (status 2)
        b.route("confirmorder", new Api() {
            @Override
            public Object call(Req r) {
                int mid = r.i("mid", 0);
                JsonObject o = record(b, r.i("oid", 0), 4);
                if (o == null || !o.has("ownermid") || o.get("ownermid").getAsInt() != mid) {
                    return Backend.fail("预约不存在");
                }
                if (o.get("status").getAsInt() != 1 || o.get("bookTime").getAsLong() < System.currentTimeMillis() / 1000) {
                    return Backend.fail("该预约不能接受");
                }
                o.addProperty("status", 2);
                return Backend.reply(1, "操作成功");
            }
        });

        // MyApplyActivity: mid, aid, status 4 -> the member's free-design application is cancelled
        b.route("handleuserapply", new Api() {
            @Override
            public Object call(Req r) {
                JsonObject o = record(b, r.i("aid", 0), 1);
                if (o == null || o.get("mid").getAsInt() != r.i("mid", 0)) {
                    return Backend.fail("申请不存在");
                }
                if (r.i("status", 0) != 4 || o.get("status").getAsInt() != 1) {
                    return Backend.fail("该申请不能取消");
                }
                o.addProperty("status", 4);
                return Backend.reply(1, "操作成功");
            }
        });

        // TimeServiceActivity: mid -> data: ServiceTime (startTime, endTime); ret 0 没有数据 when unset
        b.route("myservicetime", new Api() {
            @Override
            public Object call(Req r) {
                if (b.member(r.i("mid", 0)) == null) {
                    return Backend.fail("请先登录");
                }
                List<JsonObject> times = b.store("servicetime", r.i("mid", 0));
                if (times.isEmpty()) {
                    return Backend.fail("没有数据");
                }
                return Backend.ok(times.get(0));
            }
        });

        // TimeServiceActivity: mid, starttime, endtime ("H:mm")
        b.route("updateservetime", new Api() {
            @Override
            public Object call(Req r) {
                if (b.member(r.i("mid", 0)) == null) {
                    return Backend.fail("请先登录");
                }
                String start = r.p("starttime", "").trim();
                String end = r.p("endtime", "").trim();
                int from = minutes(start);
                int to = minutes(end);
                if (from < 0 || to < 0) {
                    return Backend.fail("时间格式不正确");
                }
                if (to <= from) {
                    return Backend.fail("结束时间必须晚于开始时间");
                }
                JsonObject t = new JsonObject();
                t.addProperty("startTime", start);
                t.addProperty("endTime", end);
                List<JsonObject> times = b.store("servicetime", r.i("mid", 0));
                times.clear();
                times.add(t);
                return Backend.reply(1, "保存成功");
            }
        });
    }

    static JsonObject hall(Backend b, int id) {
        return CommentApi.byId(b.records("halls"), id);
    }

    private static int status(JsonObject hall) {
        return hall.has("status") ? hall.get("status").getAsInt() : APPROVED;
    }

    /** A copy of a hall as bean ExhibitionHall reads it, with its owner's userid, nickname, face. */
    private static JsonObject view(Backend b, JsonObject hall) {
        JsonObject o = hall.deepCopy();
        Member owner = b.member(hall.get("mid").getAsInt());
        if (owner != null) {
            o.addProperty("userid", owner.userid);
            o.addProperty("nickname", owner.nickname);
            o.addProperty("face", owner.face);
        }
        o.addProperty("status", status(hall));
        return o;
    }

    /** A new type-3 or type-4 service record of member m for a hall, status 1, as ServiceOrder reads it. */
    private static JsonObject order(Backend b, Member m, int type, JsonObject hall, String realname, String mobile) {
        JsonObject o = new JsonObject();
        o.addProperty("id", b.nextId("serviceorders"));
        o.addProperty("mid", m.mid);
        o.addProperty("type", type);
        o.addProperty("status", 1);
        o.addProperty("time", System.currentTimeMillis() / 1000);
        o.addProperty("realname", realname);
        o.addProperty("mobile", mobile);
        o.add("houseId", hall.get("id"));
        o.add("houseid", hall.get("id"));
        o.add("ownermid", hall.get("mid"));
        o.add("houseTitle", hall.get("title"));
        o.addProperty("houseImage", hall.has("image") ? hall.get("image").getAsString() : "");
        o.add("carouselImages", hall.get("carouselImages"));
        o.addProperty("houseAddress", str(hall, "province") + str(hall, "city") + str(hall, "county") + str(hall, "address"));
        o.add("appliedHouseType", hall.get("houseType"));
        o.addProperty("appliedHouseArea", hall.get("houseArea").getAsString());
        return o;
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) ? o.get(field).getAsString() : "";
    }

    /** The service record with this id and type, or null. */
    private static JsonObject record(Backend b, int id, int type) {
        for (JsonObject o : b.records("serviceorders")) {
            if (o.get("id").getAsInt() == id && o.get("type").getAsInt() == type) {
                return o;
            }
        }
        return null;
    }

    /** "Y-M-D" as the seconds of that day's start (local time), or -1. */
    static long seconds(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
        format.setLenient(false);
        try {
            return format.parse(date.trim()).getTime() / 1000;
        } catch (ParseException e) {
            return -1;
        }
    }

    /** "H:mm" as minutes of the day, or -1. */
    private static int minutes(String time) {
        if (!time.matches("\\d{1,2}:\\d{2}")) {
            return -1;
        }
        int h = Integer.parseInt(time.substring(0, time.indexOf(':')));
        int m = Integer.parseInt(time.substring(time.indexOf(':') + 1));
        return h < 24 && m < 60 ? h * 60 + m : -1;
    }
}
