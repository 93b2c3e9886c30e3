/*
 * Part of the backend stand-in (see Backend): accounts and profile. SMS codes (printed to the log),
 * registration, login by password, by SMS code or by a bound WeChat account, password and phone changes,
 * the profile, image uploads and real-name verification.
 */
package stub.backend;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.backend.Backend.Handler;
import stub.backend.Backend.Params;
import stub.backend.Backend.Reply;
import stub.backend.Store.Franchisee;
import stub.backend.Store.Shop;
import stub.backend.Store.User;

import static stub.backend.Backend.fail;
import static stub.backend.Backend.obj;
import static stub.backend.Backend.ok;

final class UserApi {
    static void routes(Map<String, Handler> r) {
        r.put("user/sendSms", UserApi::sendSms);
        r.put("user/login", UserApi::login);
        r.put("user/mobilelogin", UserApi::mobilelogin);
        r.put("user/third", UserApi::third);
        r.put("user/register", UserApi::register);
        r.put("user/resetpwd", UserApi::resetpwd);
        r.put("user/changeMobile", UserApi::changeMobile);
        r.put("user/index", p -> ok("", obj("userinfo", userinfo(Store.auth(p)))));
        r.put("user/profile", UserApi::profile);
        r.put("user/uploadImage", UserApi::uploadImage);
        r.put("user/getVerify", UserApi::getVerify);
        r.put("user/getCompany", UserApi::getCompany);
        r.put("user/verify", UserApi::verify);
    }

    static Map<String, Object> userinfo(User u) {
        return obj("id", u.id, "username", u.phone, "nickname", u.nickname, "mobile", u.phone, "avatar", u.avatar,
                "token", u.token, "invite_code", u.invite_code, "province", u.province, "city", u.city, "area", u.area,
                "verification", u.verification, "money", Store.money(u.money), "deposit_account", Store.money(u.deposit),
                "profit", Store.money(u.profit));
    }

    private static String phone(String s) {
        if (!s.matches("1\\d{10}")) {
            throw fail("请输入正确的手机号");
        }
        return s;
    }

    private static void password(String pw) {
        if (pw.length() < 6) {
            throw fail("密码不能少于6位");
        }
    }

    private static void captcha(String phone, String code) {
        if (!Store.checkSms(phone, code)) {
            throw fail("验证码错误或已过期");
        }
    }

    private static Reply login(User u) {
        Store.issueToken(u);
        return ok("登录成功", obj("userinfo", userinfo(u)));
    }

    static Reply sendSms(Params p) {
        String phone = phone(p.str("username"));
        String type = p.str("type");
        if (type.equals("register") && Store.users.containsKey(phone)) {
            throw fail("该手机号已注册，请直接登录");
        }
        Store.sendSms(phone, type);
        return ok("验证码已发送", null);
    }

    static Reply login(Params p) {
        String phone = p.get("username") != null ? p.str("username") : p.str("account");
        User u = Store.users.get(phone);
        if (u == null) {
            throw fail("该手机号未注册");
        }
        if (u.password.isEmpty() || !u.password.equals(p.str("password"))) {
            throw fail("账号或密码错误");
        }
        return login(u);
    }

    /** Logs in by SMS code, registering the phone when it is new. */
    static Reply mobilelogin(Params p) {
        String phone = phone(p.str("username"));
        captcha(phone, p.str("captcha"));
        User u = Store.users.get(phone);
        return login(u != null ? u : Store.newUser(phone, ""));
    }

    /** WeChat login: 1500 while the openid is bound to no phone; type=bind binds it to the phone sent. */
    static Reply third(Params p) {
        String openid = p.str("openid");
        if (openid.isEmpty()) {
            throw fail("微信授权失败，请重试");
        }
        if (!p.str("type").equals("bind")) {
            User u = Store.byOpenid(openid);
            return u == null ? new Reply(1500, "该微信尚未绑定手机号，请绑定手机号", null) : login(u);
        }
        String phone = phone(p.str("username"));
        User u = Store.users.get(phone);
        if (u != null && u.openid != null && !u.openid.equals(openid)) {
            throw fail("该手机号已绑定其他微信");
        }
        captcha(phone, p.str("captcha"));
        if (u == null) {
            u = Store.newUser(phone, "");
        }
        u.openid = openid;
        return login(u);
    }

    /** Registers by phone, password and SMS code; the older form sends a name, password and mobile. */
    static Reply register(Params p) {
        boolean old = p.get("mobile") != null;
        String phone = phone(old ? p.str("mobile") : p.str("username"));
        if (Store.users.containsKey(phone)) {
            throw fail("该手机号已注册");
        }
        String pw = p.str("password");
        password(pw);
        if (!old && !pw.equals(p.str("repass"))) {
            throw fail("两次输入的密码不一致");
        }
        String openid = p.str("openid");
        if (!openid.isEmpty() && Store.byOpenid(openid) != null) {
            throw fail("该微信已绑定其他手机号");
        }
        if (!old || p.get("captcha") != null) {
            captcha(phone, p.str("captcha"));
        }
        User u = Store.newUser(phone, pw);
        if (old && !p.str("username").isEmpty()) {
            u.nickname = p.str("username");
        }
        if (!openid.isEmpty()) {
            u.openid = openid;
        }
        Store.issueToken(u);
        return ok("注册成功", obj("userinfo", userinfo(u)));
    }

    /**
     * type=mobile: a new password by SMS code (newpassword, confirmed by repass). type=oldpassword: the old
     * password, the new one in repass and its confirmation in newpassword. Either way the user logs in again.
     */
    static Reply resetpwd(Params p) {
        User u = Store.users.get(p.str("username"));
        if (u == null) {
            throw fail("该手机号未注册");
        }
        boolean byCode = !p.str("type").equals("oldpassword");
        String pw = byCode ? p.str("newpassword") : p.str("repass");
        password(pw);
        if (!pw.equals(byCode ? p.str("repass") : p.str("newpassword"))) {
            throw fail("两次输入的密码不一致");
        }
        if (byCode) {
            captcha(u.phone, p.str("captcha"));
        } else if (u.password.isEmpty() || !u.password.equals(p.str("oldpassword"))) {
            throw fail("原密码错误");
        }
        u.password = pw;
        u.token = null;
        return ok("密码修改成功，请重新登录", null);
    }

    /** Moves the account to a new phone, checked by the SMS code sent to it; the user logs in again. */
    static Reply changeMobile(Params p) {
        User u = Store.byToken(p.str("token"));
        if (u == null) {
            return new Reply(100, "登录已过期，请重新登录", null);
        }
        if (!u.phone.equals(p.str("oldmobile"))) {
            throw fail("原手机号不正确");
        }
        String phone = phone(p.str("newmobile"));
        if (Store.users.containsKey(phone)) {
            throw fail("该手机号已被注册");
        }
        captcha(phone, p.str("captcha"));
        Store.users.remove(u.phone);
        for (Store.Device d : Store.seed.devices) {
            if (Store.rents(u, d)) {
                d.rental.phone = phone;
            }
            if (u.phone.equals(d.owner)) {
                d.owner = phone;
            }
            if (u.phone.equals(d.reservedBy)) {
                d.reservedBy = phone;
            }
            Long since = d.bound.remove(u.phone);
            if (since != null) {
                d.bound.put(phone, since);
            }
        }
        for (Store.Order o : Store.orders) {
            if (o.phone.equals(u.phone)) {
                o.phone = phone;
            }
        }
        for (String[] share : Store.shares.values()) {
            if (share[1].equals(u.phone)) {
                share[1] = phone;
            }
        }
        u.phone = phone;
        u.token = null;
        Store.users.put(phone, u);
        return ok("修改手机号成功，请重新登录", null);
    }

    static Reply profile(Params p) {
        User u = Store.auth(p);
        if (p.get("nickname") != null) {
            if (p.str("nickname").isEmpty()) {
                throw fail("昵称不能为空");
            }
            u.nickname = p.str("nickname");
        }
        if (p.get("avatar") != null) {
            u.avatar = p.str("avatar");
        }
        if (p.get("province") != null) {
            u.province = p.str("province");
            u.city = p.str("city");
            u.area = p.str("area");
        }
        return ok("修改成功", obj("userinfo", userinfo(u)));
    }

    /** Stores the file part `file` and answers its URL on this server in data.msg. */
    static Reply uploadImage(Params p) {
        Backend.Upload f = p.files.get("file");
        if (f == null || f.bytes.length == 0) {
            throw fail("请选择要上传的图片");
        }
        String kind = p.str("type").equals("header") ? "header" : "verify";
        String name = kind + "_" + Store.now() + "_" + Integer.toHexString(Store.random.nextInt()) + "." + Backend.ext(f.filename);
        try {
            Files.write(new java.io.File(Backend.uploads, name).toPath(), f.bytes);
        } catch (IOException e) {
            throw fail("上传失败，请重试");
        }
        return ok("上传成功", obj("msg", Backend.base + "/uploads/" + name));
    }

    static Reply getVerify(Params p) {
        User u = Store.auth(p);
        if (u.verify == null) {
            return ok("", new HashMap<String, Object>());
        }
        Map<String, Object> data = obj();
        data.putAll(u.verify);
        Franchisee f = Store.franchisee(u.verify.get("franchisee_id"));
        Shop s = Store.shop(u.verify.get("shop_id"));
        data.put("franchisee", f == null ? "" : f.name);
        data.put("shop_name", s == null ? "" : s.name);
        data.put("verify_status", u.verification == 3 ? "2" : u.verification == 2 ? "1" : "0");
        data.put("error_msg", u.verifyError);
        return ok("", data);
    }

    /** The franchisees with their shops, only those of ad_code when it is sent. */
    static Reply getCompany(Params p) {
        Store.auth(p);
        List<Object> list = new ArrayList<>();
        for (Franchisee f : Store.seed.franchisees) {
            if (!p.str("ad_code").isEmpty() && !p.str("ad_code").equals(f.ad_code)) {
                continue;
            }
            List<Object> shops = new ArrayList<>();
            for (Shop s : f.shops) {
                shops.add(obj("shop_id", s.shop_id, "name", s.name));
            }
            list.add(obj("franchisee_id", f.franchisee_id, "name", f.name, "shop", shops));
        }
        return ok("", list);
    }

    /**
     * Takes a real-name submission (ID photos, and a student card for campus users or a franchisee and
     * shop for delivery riders; the older screen sends the photos joined in img) and puts it under review.
     */
    static Reply verify(Params p) {
        User u = Store.auth(p);
        if (u.verification == 1 || u.verification == 2) {
            throw fail(u.verification == 1 ? "实名认证审核中，请耐心等待" : "您已通过实名认证");
        }
        Map<String, String> v = new HashMap<>();
        for (String k : new String[]{"true_name", "user_type", "rear_id_card", "back_id_card", "hand_id_card",
                "school_certificate", "franchisee_id", "shop_id"}) {
            v.put(k, p.str(k));
        }
        if (p.get("img") != null) {
            String[] img = p.str("img").split(",");
            v.put("rear_id_card", img[0].trim());
            v.put("school_certificate", img.length > 1 ? img[1].trim() : "");
        }
        String type = v.get("user_type");
        if (v.get("true_name").isEmpty()) {
            throw fail("请填写真实姓名");
        }
        if (!type.equals("0") && !type.equals("1")) {
            throw fail("请选择认证类型");
        }
        if (v.get("rear_id_card").isEmpty() || (p.get("img") == null && (v.get("back_id_card").isEmpty() || v.get("hand_id_card").isEmpty()))) {
            throw fail("请上传身份证照片");
        }
        if (type.equals("0") && v.get("school_certificate").isEmpty()) {
            throw fail("请上传学生证照片");
        }
        if (type.equals("1")) {
            Franchisee f = Store.franchisee(v.get("franchisee_id"));
            Shop s = Store.shop(v.get("shop_id"));
            if (f == null || s == null || !f.shops.contains(s)) {
                throw fail("请选择加盟商和门店");
            }
        }
        u.verify = v;
        u.verifyAt = Store.now();
        u.verification = 1;
        u.verifyError = "";
        return ok("提交成功，请等待审核", null);
    }
}
