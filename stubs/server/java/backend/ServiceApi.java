/*
 * Stand-in for the app's backend: not part of the app. Home-service routes of the backend stand-in:
 * free-design applications and furniture repairs (recorded in store("serviceorders") as type 1 and 2
 * records), service providers near a point (data file "providers", real distances), foremen (data
 * file "foremen") and foreman bookings (store("foremanbookings")).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ServiceApi {

    /** Mean earth radius in metres, for the haversine distance. */
    static final double EARTH_RADIUS = 6371000;

    static void register(final Backend b) {

        // FreeDesignActivity, after checksmsverifycode (usage freeDesign): mid, province, city, county,
        // address, mobile, housetype, remark, realname -> a type 1 record (bean Apply: houseType)
        b.route("applyfreedesign", new Api() {
            @Override
            public Object call(Req r) {
                int mid = r.i("mid", 0);
                if (b.member(mid) == null) {
                    return Backend.fail("用户不存在");
                }
                String mobile = r.p("mobile", "").trim();
                String error = checkContact(r, mobile);
                if (error != null) {
                    return Backend.fail(error);
                }
                String houseType = r.p("housetype", "").trim();
                if ("".equals(houseType)) {
                    return Backend.fail("请选择您的房屋户型");
                }
                if (!b.smsVerified(mobile, "freeDesign")) {
                    return Backend.fail("请先验证手机验证码");
                }
                JsonObject o = record(b, r, mid, 1);
                o.addProperty("houseType", houseType);
                b.store("serviceorders").add(o);
                b.clearSms(mobile, "freeDesign");
                return Backend.reply(1, "申请成功");
            }
        });

        // FurnitureRepairActivity, after checksmsverifycode (usage furnitureRepair) and uploadimage:
        // mid, province, city, county, address, mobile, furnitureType, bookTime (yyyy-M-d), remark,
        // realname, images (1-5 urls joined by ",") -> a type 2 record (bean ServiceOrder)
        b.route("applyfixfurniture", new Api() {
            @Override
            public Object call(Req r) {
                int mid = r.i("mid", 0);
                if (b.member(mid) == null) {
                    return Backend.fail("用户不存在");
                }
                String mobile = r.p("mobile", "").trim();
                String error = checkContact(r, mobile);
                if (error != null) {
                    return Backend.fail(error);
                }
                String furnitureType = r.p("furnitureType", "").trim();
                if ("".equals(furnitureType)) {
                    return Backend.fail("请选择需要维修的家具类型");
                }
                long bookTime = HallApi.seconds(r.p("bookTime", ""));
                if (bookTime < 0) {
                    return Backend.fail("请选择维修时间");
                }
                String images = r.p("images", "").trim();
                int count = "".equals(images) ? 0 : images.split(",").length;
                if (count < 1 || count > 5) {
                    return Backend.fail("请上传1-5张图片");
                }
                if (!b.smsVerified(mobile, "furnitureRepair")) {
                    return Backend.fail("请先验证手机验证码");
                }
                JsonObject o = record(b, r, mid, 2);
                o.addProperty("furnitureType", furnitureType);
                o.addProperty("bookTime", bookTime);
                o.addProperty("images", images);
                o.addProperty("image", images.split(",")[0]);
                b.store("serviceorders").add(o);
                b.clearSms(mobile, "furnitureRepair");
                return Backend.reply(1, "申请成功");
            }
        });

        // QueryServiceActivity: lat, lon, distance (metres; 0 or absent = no limit)
        // -> data: [ServiceProvider] with distance (metres), nearest first
        b.route("getfacilitatorlist", new Api() {
            @Override
            public Object call(Req r) {
                return Backend.ok(near(b.list("providers"), r.d("lat", 0), r.d("lon", 0), r.d("distance", 0)));
            }
        });

        // QueryServiceDetailActivity: aid -> data: ServiceProvider
        b.route("getfacilitatorinfo", new Api() {
            @Override
            public Object call(Req r) {
                JsonObject provider = b.find("providers", r.i("aid", 0));
                if (provider == null) {
                    return Backend.fail("服务商不存在");
                }
                return Backend.ok(provider);
            }
        });

        // MiniSkillActivity: lat, lon (absent before the location is known) -> data: [Foreman],
        // nearest first when a location is given
        b.route("getforemanlist", new Api() {
            @Override
            public Object call(Req r) {
                if (!r.has("lat") || !r.has("lon")) {
                    return Backend.ok(b.list("foremen"));
                }
                return Backend.ok(near(b.list("foremen"), r.d("lat", 0), r.d("lon", 0), 0));
            }
        });

        // AppointmentActivity: mid, foremanid, realname, mobile, bookTime (yyyy-M-d)
        b.route("applyforeman", new Api() {
            @Override
            public Object call(Req r) {
                int mid = r.i("mid", 0);
                if (b.member(mid) == null) {
                    return Backend.fail("用户不存在");
                }
                int foremanId = r.i("foremanid", 0);
                if (b.find("foremen", foremanId) == null) {
                    return Backend.fail("工长不存在");
                }
                String realname = r.p("realname", "").trim();
                if ("".equals(realname)) {
                    return Backend.fail("请填写姓名!");
                }
                String mobile = r.p("mobile", "").trim();
                if ("".equals(mobile)) {
                    return Backend.fail("请填写联系方式!");
                }
                long bookTime = HallApi.seconds(r.p("bookTime", ""));
                if (bookTime < 0) {
                    return Backend.fail("请填写时间!");
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", b.nextId("foremanbookings"));
                o.addProperty("mid", mid);
                o.addProperty("foremanid", foremanId);
                o.addProperty("realname", realname);
                o.addProperty("mobile", mobile);
                o.addProperty("bookTime", bookTime);
                o.addProperty("status", 1);
                o.addProperty("time", System.currentTimeMillis() / 1000);
                b.store("foremanbookings").add(o);
                return Backend.reply(1, "预约成功，请等待工长与您联系");
            }
        });
    }

    /** The error message for a missing address, name or phone of an application, or null. */
    private static String checkContact(Req r, String mobile) {
        if ("".equals(r.p("address", "").trim())) {
            return "请填写您的小区地址";
        }
        if ("".equals(r.p("realname", "").trim())) {
            return "请填写您的真实姓名";
        }
        if (!AccountApi.isMobile(mobile)) {
            return "手机号码格式不正确";
        }
        return null;
    }

    /** A new service record of the member with what both applications send. */
    private static JsonObject record(Backend b, Req r, int mid, int type) {
        String province = r.p("province", "").trim();
        String city = r.p("city", "").trim();
        String county = r.p("county", "").trim();
        String address = r.p("address", "").trim();
        JsonObject o = new JsonObject();
        o.addProperty("id", b.nextId("serviceorders"));
        o.addProperty("mid", mid);
        o.addProperty("type", type);
        o.addProperty("status", 1);
        o.addProperty("time", System.currentTimeMillis() / 1000);
        o.addProperty("realname", r.p("realname", "").trim());
        o.addProperty("mobile", r.p("mobile", "").trim());
        o.addProperty("province", province);
        o.addProperty("city", city);
        o.addProperty("county", county);
        o.addProperty("address", province + city + county + address);
        o.addProperty("remark", r.p("remark", "").trim());
        return o;
    }

    /**
     * Copies of the places (objects with lat, lon) with their "distance" in metres from lat/lon,
     * nearest first; only those within maxDistance metres when it is above 0.
     */
    static JsonArray near(JsonArray places, double lat, double lon, double maxDistance) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : places) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            double d = distance(lat, lon, p.get("lat").getAsDouble(), p.get("lon").getAsDouble());
            if (maxDistance <= 0 || d <= maxDistance) {
                p.addProperty("distance", Math.round(d));
                found.add(p);
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject c) {
                return Double.compare(a.get("distance").getAsDouble(), c.get("distance").getAsDouble());
            }
        });
        JsonArray out = new JsonArray();
        for (JsonObject p : found) {
            out.add(p);
        }
        return out;
    }

    /** The great-circle (haversine) distance in metres between two points given in degrees. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
