/*
 * Stand-in for the app's backend and for its SMS gateway: not part of the app. Account routes of
 * the backend stand-in: login, auto-login token, registration and password reset with SMS codes,
 * the user's info and avatar, image upload.
 */
package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

public class AccountApi {

    /** The salt activity/LoginActivity puts into the auto-login token's hash. */
    static final String TOKEN_SALT = "YOUR_TOKEN_SALT";

    /** util/UserInfoOpt gives up on a token older than two weeks; so does the server. */
    static final long TOKEN_MAX_AGE = 1000L * 60 * 60 * 24 * 14;

    static void register(final Backend b) {

        // LoginActivity: userid (mobile), password -> UserInfo (flat member fields)
        b.route("login", new Api() {
            @Override
            public Object call(Req r) {
                String userid = r.p("userid", "").trim();
                String password = r.p("password", "");
                if ("".equals(userid)) {
                    return Backend.fail("请输入手机号码");
                }
                if ("".equals(password)) {
                    return Backend.fail("请输入密码");
                }
                Member m = b.memberByMobile(userid);
                if (m == null) {
                    return Backend.fail("该手机号未注册");
                }
                if (!password.equals(m.password)) {
                    return Backend.fail("密码错误");
                }
                return memberReply(m, "登录成功");
            }
        });

        // util/UserInfoOpt: value = Base64("mid:time:md5(mid + salt + md5(password) + time)")
        b.route("autologin", new Api() {
            @Override
            public Object call(Req r) {
                String value = r.p("value", "").trim();
                String decoded;
                try {
                    decoded = new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    return Backend.fail("登录信息无效，请重新登录");
                }
                String[] parts = decoded.split(":");
                if (parts.length != 3) {
                    return Backend.fail("登录信息无效，请重新登录");
                }
                int mid;
                long time;
                try {
                    mid = Integer.parseInt(parts[0]);
                    time = Long.parseLong(parts[1]);
                } catch (NumberFormatException e) {
                    return Backend.fail("登录信息无效，请重新登录");
                }
                Member m = b.member(mid);
                if (m == null) {
                    return Backend.fail("登录信息无效，请重新登录");
                }
                long age = System.currentTimeMillis() - time;
                if (age < 0 || age > TOKEN_MAX_AGE) {
                    return Backend.fail("登录已过期，请重新登录");
                }
                String expected = md5(mid + TOKEN_SALT + md5(m.password) + time);
                if (!expected.equals(parts[2])) {
                    return Backend.fail("登录信息无效，请重新登录");
                }
                return memberReply(m, "登录成功");
            }
        });

        // RegistActivity: ret 1 = the number is free, 0 = taken
        b.route("checkmobile", new Api() {
            @Override
            public Object call(Req r) {
                String mobile = r.p("mobile", "").trim();
                if (b.memberByMobile(mobile) != null) {
                    return Backend.fail("手机号已被注册");
                }
                return Backend.reply(1, "手机号可以注册");
            }
        });

        // SMS gateway: stage, mobile, platform, usage; the code goes to the console only
        b.route("sendsmsverifycode", new Api() {
            @Override
            public Object call(Req r) {
                String mobile = r.p("mobile", "").trim();
                String usage = r.p("usage", "");
                if (!isMobile(mobile)) {
                    return Backend.fail("手机号码格式不正确");
                }
                b.sendSms(mobile, usage);
                return Backend.reply(1, "验证码已发送");
            }
        });

        // SMS gateway: stage, mobile, platform, usage, code
        b.route("checksmsverifycode", new Api() {
            @Override
            public Object call(Req r) {
                String mobile = r.p("mobile", "").trim();
                String usage = r.p("usage", "");
                String code = r.p("code", "").trim();
                if (b.smsCode(mobile, usage) == null) {
                    return Backend.fail("请先获取验证码");
                }
                if (!b.checkSms(mobile, usage, code)) {
                    return Backend.fail("验证码错误");
                }
                return Backend.reply(1, "验证成功");
            }
        });

        // RegistActivity, after checksmsverifycode (usage regist): phone, password
        b.route("registmember", new Api() {
            @Override
            public Object call(Req r) {
                String phone = r.p("phone", "").trim();
                String password = r.p("password", "");
                if (!isMobile(phone)) {
                    return Backend.fail("手机号码格式不正确");
                }
                if (b.memberByMobile(phone) != null) {
                    return Backend.fail("手机号已被注册");
                }
                if (password.length() < 6) {
                    return Backend.fail("密码不少于6个字符");
                }
                if (!b.smsVerified(phone, "regist")) {
                    return Backend.fail("请先验证手机验证码");
                }
                b.addMember(phone, password);
                b.clearSms(phone, "regist");
                return Backend.reply(1, "注册成功");
            }
        });

        // FetchPasswordActivity, after checksmsverifycode (usage fetchPsd): mobile, password, code
        b.route("uploadpassword", new Api() {
            @Override
            public Object call(Req r) {
                String mobile = r.p("mobile", "").trim();
                String password = r.p("password", "");
                Member m = b.memberByMobile(mobile);
                if (m == null) {
                    return Backend.fail("该手机号未注册");
                }
                if (password.length() < 6) {
                    return Backend.fail("密码不少于6个字符");
                }
                if (!b.checkSms(mobile, "fetchPsd", r.p("code", "").trim())) {
                    return Backend.fail("验证码错误");
                }
                m.password = password;
                b.clearSms(mobile, "fetchPsd");
                return Backend.reply(1, "密码修改成功");
            }
        });

        // MyInfoActivity: mid, nickname, realname
        b.route("updateuserinfo", new Api() {
            @Override
            public Object call(Req r) {
                Member m = b.member(r.i("mid", 0));
                if (m == null) {
                    return Backend.fail("用户不存在");
                }
                String nickname = r.p("nickname", "").trim();
                if ("".equals(nickname)) {
                    return Backend.fail("请输入昵称");
                }
                m.nickname = nickname;
                m.realname = r.p("realname", "").trim();
                return Backend.reply(1, "保存成功");
            }
        });

        // MyInfoActivity, FurnitureRepairActivity, ExhibitionHallApplyActivity:
        // multipart mid, no_water_mark, photo (+ type in the URL) -> fileurl (absolute)
        b.route("uploadimage", new Api() {
            @Override
            public Object call(Req r) {
                byte[] photo = r.file("photo");
                if (photo == null || photo.length == 0) {
                    return Backend.fail("没有收到图片");
                }
                String ext = "jpg";
                String fileName = r.fileName("photo");
                if (fileName != null && fileName.lastIndexOf('.') >= 0) {
                    String e = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
                    if (e.matches("[a-z0-9]{1,5}")) {
                        ext = e;
                    }
                }
                JsonObject o = Backend.reply(1, "上传成功");
                o.addProperty("fileurl", b.saveUpload(photo, ext, r.base()));
                return o;
            }
        });

        // MyInfoActivity, after uploadimage: mid, face
        b.route("updateface", new Api() {
            @Override
            public Object call(Req r) {
                Member m = b.member(r.i("mid", 0));
                if (m == null) {
                    return Backend.fail("用户不存在");
                }
                String face = r.p("face", "").trim();
                if ("".equals(face)) {
                    return Backend.fail("请上传头像");
                }
                m.face = face;
                return Backend.reply(1, "保存成功");
            }
        });
    }

    /** The member as bean/UserInfo reads it, with ret 1. */
    static JsonObject memberReply(Member m, String msg) {
        JsonObject o = Backend.reply(1, msg);
        o.addProperty("mid", m.mid);
        o.addProperty("userid", m.userid);
        o.addProperty("nickname", m.nickname);
        o.addProperty("realname", m.realname);
        o.addProperty("face", m.face);
        o.addProperty("mobile", m.mobile);
        return o;
    }

    static boolean isMobile(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    /** 32 lower-case hex digits of the MD5 of the UTF-8 bytes, as util/MD5Convert makes them. */
    static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : digest) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
