/*
 * Stand-in for the app's backend: not part of the app. Content routes of the backend stand-in,
 * served from the data file: app version, home banners, hot-sell goods, recommended brands, events,
 * news, the product show (kinds, types, styles, colours, products), panoramas and new projects.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ContentApi {

    static void register(final Backend b) {

        // MainActivity, HomepageFragment: type=android -> VersionInfo (ret, value, url)
        b.route("getappversion", new Api() {
            @Override
            public Object call(Req r) {
                JsonElement versions = b.data().get("appversion");
                String type = r.p("type", "android");
                if (versions == null || !versions.isJsonObject() || !versions.getAsJsonObject().has(type)) {
                    return Backend.fail("没有版本信息");
                }
                JsonObject v = versions.getAsJsonObject().getAsJsonObject(type);
                JsonObject o = Backend.reply(1, "成功");
                o.add("value", v.get("value"));
                o.add("url", v.get("url"));
                return o;
            }
        });

        // HomepageFragment: type 1 = header banners, 2 = advert -> data: [HeadPic]
        b.route("getadvertisement", new Api() {
            @Override
            public Object call(Req r) {
                JsonArray ads = b.list("advertisements");
                if (r.has("type")) {
                    ads = Backend.where(ads, "type", r.p("type"));
                }
                return Backend.ok(ads);
            }
        });

        // HomepageFragment: the three hot-sell goods -> data: [Product] (goods with recommend 1)
        b.route("getrecommendproduct", new Api() {
            @Override
            public Object call(Req r) {
                return Backend.ok(Backend.where(b.list("goods"), "recommend", 1));
            }
        });

        // HomepageFragment: brand league -> data: [CommendBrand]
        b.route("getrecommendbrand", new Api() {
            @Override
            public Object call(Req r) {
                return Backend.ok(b.list("recommendbrands"));
            }
        });

        // NewestACActivity: page, pagesize -> data: [NewEvent]
        b.route("getactivitylist", new Api() {
            @Override
            public Object call(Req r) {
                return Backend.ok(Backend.page(r, b.list("activities")));
            }
        });

        // IndustryInformationActivity: page, pagesize, type (1 header, 0 list) -> data: [News]
        b.route("getnewslist", new Api() {
            @Override
            public Object call(Req r) {
                JsonArray news = b.list("news");
                if (r.has("type")) {
                    news = Backend.where(news, "type", r.p("type"));
                }
                return Backend.ok(Backend.page(r, news));
            }
        });

        // CupBoardActivity, ProductShowActivity -> data.items: [ProductKind]
        b.route("getproductkindlist", new Api() {
            @Override
            public Object call(Req r) {
                return Backend.ok(Backend.items(r, b.list("productkinds")));
            }
        });

        // ProductShowActivity: kindid -> data.items: [ProductType]
        b.route("getproducttypelist", new Api() {
            @Override
            public Object call(Req r) {
                return Backend.ok(Backend.items(r, filter(r, b.list("producttypes"), "kindid")));
            }
        });

        // ProductShowActivity: page, kindid, typeid; ProductDetailActivity: page, styleid[, colorid]
        // -> data.items: [ImageProduct]
        b.route("getproductlist", new Api() {
            @Override
            public Object call(Req r) {
                JsonArray products = b.list("products");
                products = filter(r, products, "kindid");
                products = filter(r, products, "typeid");
                products = filter(r, products, "styleid");
                products = filter(r, products, "colorid");
                return Backend.ok(Backend.items(r, products));
            }
        });

        // ProductDetailActivity: page, pagesize, typeid -> data.items: [ProductStyle]
        b.route("getproductstylelist", new Api() {
            @Override
            public Object call(Req r) {
                return Backend.ok(Backend.items(r, filter(r, b.list("productstyles"), "typeid")));
            }
        });

        // ProductDetailActivity, ALLHouseCustomActivity: page, pagesize -> data.items: [ProductColor]
        b.route("getproductcolorlist", new Api() {
            @Override
            public Object call(Req r) {
                return Backend.ok(Backend.items(r, b.list("productcolors")));
            }
        });

        // P720ListActivity: page, pagesize, key (title filter, "" = all) -> data: [Panorama]
        b.route("getpanoramalist", new Api() {
            @Override
            public Object call(Req r) {
                String key = r.p("key", "").trim();
                JsonArray found = new JsonArray();
                for (JsonElement e : b.list("panoramas")) {
                    JsonElement title = e.getAsJsonObject().get("title");
                    if ("".equals(key) || (title != null && title.getAsString().contains(key))) {
                        found.add(e);
                    }
                }
                return Backend.ok(Backend.page(r, found));
            }
        });

        // NewProjectFragment: page, pagesize -> data: [Project] (without the room details)
        b.route("getprojectlist", new Api() {
            @Override
            public Object call(Req r) {
                JsonArray projects = new JsonArray();
                for (JsonElement e : Backend.page(r, b.list("projects"))) {
                    JsonObject p = e.getAsJsonObject().deepCopy();
                    p.remove("house");
                    projects.add(p);
                }
                return Backend.ok(projects);
            }
        });

        // NewProjectDetailActivity: aid -> data: ProjectDetailInfo (with house: [HouseInfo])
        b.route("getprojectinfo", new Api() {
            @Override
            public Object call(Req r) {
                JsonObject project = b.find("projects", r.i("aid", 0));
                if (project == null) {
                    return Backend.fail("项目不存在");
                }
                if (!project.has("house")) {
                    project = project.deepCopy();
                    project.add("house", new JsonArray());
                }
                return Backend.ok(project);
            }
        });
    }

    /** Keeps the items whose field equals the int parameter of the same name, when it is > 0. */
    private static JsonArray filter(Req r, JsonArray a, String field) {
        int value = r.i(field, 0);
        return value > 0 ? Backend.where(a, field, value) : a;
    }
}
