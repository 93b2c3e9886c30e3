/*
 * Part of the backend stand-in (see Backend): the state it keeps in memory, seeded from
 * stub/backend/seed.json (franchisees and their shops, device types with deposits, devices, rent packages,
 * banners, fault causes, coupon kinds, WebView pages), plus the users, SMS codes, orders and share tickets
 * made at run time. Tests may read and set it through the public accessors: smsCode, user, device, reports and
 * payLastOrder (a payment through WeChat or Alipay never completes otherwise).
 */
package stub.backend;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static stub.backend.Backend.obj;

public final class Store {
    static Seed seed;
    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<String, String[]> sms = new HashMap<>();
    static final List<Order> orders = new ArrayList<>();
    static final Map<String, String[]> shares = new HashMap<>();
    static final List<Map<String, Object>> reports = new ArrayList<>();
    static final Random random = new Random();
    static final String[] IMAGES = {"rear_id_card", "back_id_card", "hand_id_card", "school_certificate"};

    static final class Seed {
        Settings settings;
        List<Franchisee> franchisees;
        List<Type> types;
        List<Device> devices;
        List<Price> prices;
        List<Map<String, String>> banners;
        List<Map<String, String>> fault_causes;
        List<CouponKind> coupon_kinds;
        Map<String, Map<String, String>> pages;
        /** Customers who signed up before: phone, password, verification, balance, deposit paid, a device rented for some days. */
        List<Map<String, String>> users;
    }

    static final class Settings {
        int reserve_minutes, radius_km, review_seconds, sms_minutes, page_size;
        String wx_appid, wx_mch_id, alipay_app_id;
    }

    static final class Franchisee {
        String franchisee_id, name, ad_code;
        List<Shop> shops;
    }

    static final class Shop {
        String shop_id, name, address, tel;
        double lat, lng;
    }

    static final class Type {
        String type_id, biz_type, type_name, deposit;
        int range_km;
    }

    static final class Price {
        String attr_id, biz_type, attr_name, attr_price;
        int days;
    }

    static final class CouponKind {
        String id, name, money, condition;
        int day;
        boolean award;
    }

    /** A device: a 15-digit IMEI (its deviceid), a 10-digit number (its plate), a type and a home shop. */
    public static final class Device {
        public String imei, number, type_id, shop_id;
        public int electricity, mileage, cycles;
        public double lat, lng;
        public boolean online = true;
        /** "0" unlocked, "1" locked. */
        public String lock = "1";
        public String reservedBy;
        public long reservedUntil;
        public Rental rental;
        /** The phone of the user who bought it (biz 3), and the phones bound to it by a share, with when. */
        public String owner;
        public long ownedSince;
        public final Map<String, Long> bound = new LinkedHashMap<>();
        /** A bike sold to a buyer, not rented out: the code on its QR sticker (imei&3&bind_code) binds it. */
        public String bind_code;
    }

    public static final class Rental {
        public String phone;
        public long starttime, endtime;

        Rental(String phone, long starttime, long endtime) {
            this.phone = phone;
            this.starttime = starttime;
            this.endtime = endtime;
        }
    }

    public static final class User {
        public String phone, password = "", nickname, avatar = "", province = "", city = "", area = "";
        public String invite_code, openid, token;
        /** 0 not submitted, 1 under review, 2 verified, 3 rejected. */
        public int verification;
        public BigDecimal money = BigDecimal.ZERO, deposit = BigDecimal.ZERO, profit = BigDecimal.ZERO;
        public final String id;
        Map<String, String> verify;
        long verifyAt;
        String verifyError = "";
        final List<Coupon> coupons = new ArrayList<>();
        final List<String> claimed = new ArrayList<>();
        final List<Map<String, Object>> messages = new ArrayList<>(), wallet = new ArrayList<>(), income = new ArrayList<>();

        User(String phone, String password) {
            this.id = String.valueOf(users.size() + 1);
            this.phone = phone;
            this.password = password;
            this.nickname = "用户" + phone.substring(phone.length() - 4);
            do {
                invite_code = Long.toString(100000000L + random.nextInt(900000000), 36).toUpperCase();
            } while (byInvite(invite_code) != null);
        }

        void message(String title, String content) {
            messages.add(0, obj("title", title, "content", content, "addtime", String.valueOf(now())));
        }

        /** A balance movement: type "0" money in, "1" a payment. */
        void wallet(String type, String memo, BigDecimal amount) {
            wallet.add(0, obj("type", type, "createtime", String.valueOf(now()), "memo", memo, "money", money(amount)));
        }

        /** An income movement: 0 share reward, 1 moved to balance, 2 withdrawal, 3 failed withdrawal. */
        void income(int type, BigDecimal amount) {
            income.add(0, obj("type", type, "profit", money(amount), "createtime", String.valueOf(now())));
        }
    }

    static final class Coupon {
        final String id;
        final CouponKind kind;
        final long start, end;
        boolean used;

        Coupon(String id, CouponKind kind) {
            this.id = id;
            this.kind = kind;
            this.start = now();
            this.end = start + kind.day * 86400L;
        }

        /** "0" usable, "1" used, "2" expired. */
        String status() {
            return used ? "1" : now() > end ? "2" : "0";
        }
    }

    /** An order paid through WeChat or Alipay: it stays unpaid unless a test pays it. */
    static final class Order {
        final String num, payType, subject;
        String phone;
        final BigDecimal amount;
        final Runnable effect;
        boolean paid;

        Order(User u, String payType, BigDecimal amount, String subject, Runnable effect) {
            this.num = String.valueOf(now()) + (1000 + random.nextInt(9000));
            this.phone = u.phone;
            this.payType = payType;
            this.amount = amount;
            this.subject = subject;
            this.effect = effect;
        }

        /** The order string handed to the Alipay SDK. */
        String alipay() {
            String s = "app_id=" + seed.settings.alipay_app_id + "&out_trade_no=" + num + "&total_amount=" + money(amount)
                    + "&subject=" + subject;
            return s + "&sign=" + sign(s);
        }

        /** The fields of a WeChat PayReq. */
        Map<String, Object> wechat() {
            String nonce = Long.toHexString(random.nextLong());
            Map<String, Object> m = obj("mch_id", seed.settings.wx_mch_id, "prepay_id", "wx" + num, "nonce_str", nonce,
                    "time_stamp", String.valueOf(now()), "package_value", "Sign=WXPay", "appid", seed.settings.wx_appid);
            m.put("sign", sign(m.toString()).toUpperCase());
            return m;
        }
    }

    static synchronized void load() {
        Reader in = new InputStreamReader(Store.class.getResourceAsStream("/stub/backend/seed.json"), StandardCharsets.UTF_8);
        seed = Backend.GSON.fromJson(in, Seed.class);
        users.clear();
        sms.clear();
        orders.clear();
        shares.clear();
        reports.clear();
        for (Map<String, String> u : seed.users) {
            User user = newUser(u.get("phone"), u.get("password"));
            user.verification = Integer.parseInt(u.get("verification"));
            user.money = new BigDecimal(u.get("money"));
            user.deposit = new BigDecimal(u.get("deposit"));
            if (u.containsKey("profit")) {
                user.profit = new BigDecimal(u.get("profit"));
                user.income(0, user.profit);
            }
            if (u.containsKey("renting")) {
                device(u.get("renting")).rental = new Rental(user.phone, now(), now() + Long.parseLong(u.get("days")) * 86400L);
            }
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** A money amount, or null when the text is not a number. */
    static BigDecimal amount(String s) {
        try {
            return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String sign(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- accessors for tests (also used by the handlers) ----

    /** The SMS code last sent to the phone and not yet used, or null. */
    public static synchronized String smsCode(String phone) {
        String[] s = sms.get(phone);
        return s == null ? null : s[0];
    }

    /** The user registered with this phone, or null. Its public fields may be read and set. */
    public static synchronized User user(String phone) {
        return users.get(phone);
    }

    /** The device with this IMEI or number, or null. Its public fields may be read and set. */
    public static synchronized Device device(String imeiOrNumber) {
        for (Device d : seed.devices) {
            if (d.imei.equals(imeiOrNumber) || d.number.equalsIgnoreCase(String.valueOf(imeiOrNumber))) {
                return d;
            }
        }
        return null;
    }

    /** The feedback texts and fault reports received, oldest first, each with the sender's phone. */
    public static synchronized List<Map<String, Object>> reports() {
        return new ArrayList<>(reports);
    }

    /** Pays the user's latest unpaid WeChat or Alipay order, as the provider's callback would; false if none. */
    public static synchronized boolean payLastOrder(String phone) {
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.phone.equals(phone) && !o.paid) {
                o.paid = true;
                o.effect.run();
                return true;
            }
        }
        return false;
    }

    // ---- users, tokens and SMS codes ----

    static User byToken(String token) {
        for (User u : users.values()) {
            if (u.token != null && u.token.equals(token)) {
                return u;
            }
        }
        return null;
    }

    static User byOpenid(String openid) {
        for (User u : users.values()) {
            if (openid.equals(u.openid)) {
                return u;
            }
        }
        return null;
    }

    static User byInvite(String code) {
        for (User u : users.values()) {
            if (code.equals(u.invite_code)) {
                return u;
            }
        }
        return null;
    }

    /** The user whose token was sent; answers 1000 when it is missing or unknown. */
    static User auth(Backend.Params p) {
        User u = byToken(p.str("token"));
        if (u == null) {
            throw new Backend.Fail(1000, "登录已过期，请重新登录");
        }
        review(u);
        return u;
    }

    static User newUser(String phone, String password) {
        User u = new User(phone, password);
        users.put(phone, u);
        return u;
    }

    static void issueToken(User u) {
        u.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    static void sendSms(String phone, String type) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        sms.put(phone, new String[]{code, String.valueOf(now() + seed.settings.sms_minutes * 60L)});
        System.out.println("[backend] SMS to " + phone + " (" + type + "): " + code);
    }

    /** Whether the code is the one last sent to the phone and still valid; a matching code is used up. */
    static boolean checkSms(String phone, String code) {
        String[] s = sms.get(phone);
        if (s == null || !s[0].equals(code) || now() > Long.parseLong(s[1])) {
            return false;
        }
        sms.remove(phone);
        return true;
    }

    /**
     * Finishes a pending real-name review once its time is up: it passes when every photo sent is one that
     * this server stored, and is rejected otherwise.
     */
    static void review(User u) {
        if (u.verification != 1 || now() < u.verifyAt + seed.settings.review_seconds) {
            return;
        }
        boolean ok = true;
        for (String k : IMAGES) {
            String url = u.verify.get(k);
            if (url != null && !url.isEmpty() && !stored(url)) {
                ok = false;
            }
        }
        u.verification = ok ? 2 : 3;
        u.verifyError = ok ? "" : "证件照片无法识别，请重新上传";
        u.message(ok ? "实名认证已通过" : "实名认证未通过", ok ? "您的实名认证已通过，现在可以租车租电了。" : u.verifyError);
    }

    static boolean stored(String url) {
        String prefix = Backend.base + "/uploads/";
        return url.startsWith(prefix) && new java.io.File(Backend.uploads, url.substring(prefix.length())).isFile();
    }

    // ---- shops, types, devices ----

    static Shop shop(String id) {
        for (Franchisee f : seed.franchisees) {
            for (Shop s : f.shops) {
                if (s.shop_id.equals(id)) {
                    return s;
                }
            }
        }
        return null;
    }

    static Franchisee franchisee(String id) {
        for (Franchisee f : seed.franchisees) {
            if (f.franchisee_id.equals(id)) {
                return f;
            }
        }
        return null;
    }

    static Type type(String id) {
        for (Type t : seed.types) {
            if (t.type_id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    static Price price(String attrId, String biz) {
        for (Price p : seed.prices) {
            if (p.attr_id.equals(attrId) && p.biz_type.equals(biz)) {
                return p;
            }
        }
        return null;
    }

    static List<Price> prices(String biz) {
        List<Price> list = new ArrayList<>();
        for (Price p : seed.prices) {
            if (p.biz_type.equals(biz)) {
                list.add(p);
            }
        }
        return list;
    }

    /** The rental business of the device's type: "1" bike, "2" battery. */
    static String biz(Device d) {
        return type(d.type_id).biz_type;
    }

    static boolean reserved(Device d) {
        if (d.reservedBy != null && now() >= d.reservedUntil) {
            d.reservedBy = null;
        }
        return d.reservedBy != null;
    }

    /** Free for this user to rent: not rented, not owned, not reserved by someone else. */
    static boolean available(Device d, User u) {
        return d.rental == null && d.owner == null && d.bind_code == null && (!reserved(d) || d.reservedBy.equals(u.phone));
    }

    static boolean rents(User u, Device d) {
        return d.rental != null && d.rental.phone.equals(u.phone);
    }

    static boolean owns(User u, Device d) {
        return u.phone.equals(d.owner) || d.bound.containsKey(u.phone);
    }

    /** The devices the user rents, owns or is bound to, in seed order. */
    static List<Device> held(User u) {
        List<Device> list = new ArrayList<>();
        for (Device d : seed.devices) {
            if (rents(u, d) || owns(u, d)) {
                list.add(d);
            }
        }
        return list;
    }

    /** The deposit still to pay to rent this device besides what the user's rentals already hold. */
    static BigDecimal depositNeeded(User u, Device d) {
        BigDecimal need = new BigDecimal(type(d.type_id).deposit);
        for (Device h : seed.devices) {
            if (rents(u, h)) {
                need = need.add(new BigDecimal(type(h.type_id).deposit));
            }
        }
        return need.subtract(u.deposit).max(BigDecimal.ZERO);
    }

    /** The WebView page of this type, with the coupon kinds or deposits where the page is about them. */
    static String page(String type) {
        Map<String, String> page = seed.pages.get(type);
        String title = page == null ? "暂无内容" : page.get("title");
        StringBuilder body = new StringBuilder(page == null ? "<p>该页面暂无内容。</p>" : page.get("body"));
        if (type.equals("coupon")) {
            for (CouponKind k : seed.coupon_kinds) {
                body.append("<p>").append(k.name).append("：满").append(k.condition).append("元减").append(k.money)
                        .append("元，领取后").append(k.day).append("天内有效。</p>");
            }
        } else if (type.equals("refund")) {
            for (Type t : seed.types) {
                body.append("<p>").append(t.type_name).append("押金：").append(t.deposit).append("元</p>");
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }
}
