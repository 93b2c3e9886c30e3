/*
 * Part of the backend stand-in (see Backend): renting and riding. Shops near a point, a shop's free
 * devices, reservations, the checks before a rent, unlocking, live device status, remote commands,
 * returning, and bought bikes bound by their QR sticker and shared through a QR ticket (shareScan, scanBind,
 * unBind, user/myDevice).
 * Bikes are biz_type "1", batteries "2"; a bought or bound bike shows as "3".
 */
package stub.backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stub.backend.Backend.Handler;
import stub.backend.Backend.Params;
import stub.backend.Backend.Reply;
import stub.backend.Store.Device;
import stub.backend.Store.Franchisee;
import stub.backend.Store.Shop;
import stub.backend.Store.Type;
import stub.backend.Store.User;

import static stub.backend.Backend.fail;
import static stub.backend.Backend.obj;
import static stub.backend.Backend.ok;

final class DeviceApi {
    static void routes(Map<String, Handler> r) {
        r.put("device/beingUsedDevice", DeviceApi::beingUsedDevice);
        r.put("device/checkUserStatus", p -> verified(Store.auth(p)));
        r.put("device/getShopFromGps", DeviceApi::getShopFromGps);
        r.put("device/getShopDeviceList", DeviceApi::getShopDeviceList);
        r.put("device/subscribeDevice", DeviceApi::subscribeDevice);
        r.put("device/cancelSubscribeDevice", DeviceApi::cancelSubscribeDevice);
        r.put("device/useDevice", DeviceApi::useDevice);
        r.put("device/useingDevice", DeviceApi::useingDevice);
        r.put("device/getDeviceInfo", DeviceApi::getDeviceInfo);
        r.put("device/handleDevice", DeviceApi::handleDevice);
        r.put("device/returnDevice", DeviceApi::returnDevice);
        r.put("device/unBind", DeviceApi::unBind);
        r.put("device/shareScan", DeviceApi::shareScan);
        r.put("device/scanBind", DeviceApi::scanBind);
        r.put("user/myDevice", DeviceApi::myDevice);
    }

    /** Code 0 when the user's real name is verified, else 2001 not submitted, 2002 under review, 2003 rejected. */
    static Reply verified(User u) {
        switch (u.verification) {
            case 2:
                return ok("", null);
            case 1:
                return new Reply(2002, "实名认证审核中，请耐心等待", null);
            case 3:
                return new Reply(2003, "实名认证未通过，请重新提交", null);
            default:
                return new Reply(2001, "您还未实名认证，请先实名认证", null);
        }
    }

    static Device device(Params p, String key) {
        Device d = Store.device(p.str(key));
        if (d == null) {
            throw fail("设备不存在，请核对设备编号");
        }
        return d;
    }

    /** A device the user rents, owns or is bound to. */
    static Device held(User u, Params p) {
        Device d = device(p, "deviceid");
        if (!Store.rents(u, d) && !Store.owns(u, d)) {
            throw fail("您没有使用该设备");
        }
        return d;
    }

    /** "1" bike, "2" battery, "3" a bike the user bought or is bound to. */
    static String biz(User u, Device d) {
        return Store.owns(u, d) ? "3" : Store.biz(d);
    }

    static long[] times(User u, Device d) {
        if (Store.rents(u, d)) {
            return new long[]{d.rental.starttime, d.rental.endtime};
        }
        Long since = d.bound.get(u.phone);
        return new long[]{since != null ? since : d.ownedSince, 0};
    }

    /**
     * The device's live status, as the in-use screens read it: they show Mileage as the remaining range
     * (剩余里程) and draw it as a share of RemainMileage, the range on a full charge.
     */
    static Map<String, Object> info(User u, Device d) {
        Shop s = Store.shop(d.shop_id);
        Type t = Store.type(d.type_id);
        long[] times = times(u, d);
        String online = d.online ? "1" : "0";
        int remain = d.electricity * t.range_km / 100;
        return obj("shop", obj("name", s.name, "lng", String.valueOf(s.lng), "lat", String.valueOf(s.lat),
                        "type_name", t.type_name, "biz_type", biz(u, d)),
                "gpsSignal", online, "gprsSignal", online, "Bluetooth", "1", "RemainingCapacity", String.valueOf(d.electricity),
                "Mileage", String.valueOf(remain), "MileageToday", "0", "device_name", d.number, "deviceid", d.imei,
                "voltage", String.valueOf(42000 + d.electricity * 120), "plat", d.number, "lock", d.lock,
                "electricity", String.valueOf(d.electricity), "endtime", (int) times[1], "starttime", (int) times[0],
                "expiration_time", (int) times[1], "status", "1", "RemainMileage", String.valueOf(t.range_km),
                "isOnline", d.online ? 1 : 0, "lat", String.valueOf(d.lat), "lng", String.valueOf(d.lng),
                "biz_type", biz(u, d), "temp", "25", "CycleCount", String.valueOf(d.cycles));
    }

    /**
     * The user's devices: rented batteries in user_device; rented, bought and bound bikes in user_car; the
     * reservation in subscribe ({} when none). For the older screens, also type "use" with the status of the
     * held device of the biz_type asked for (else the first), or "subscribe", or "".
     */
    static Reply beingUsedDevice(Params p) {
        User u = Store.auth(p);
        List<Object> cars = new ArrayList<>();
        List<Object> batteries = new ArrayList<>();
        Device shown = null;
        for (Device d : Store.held(u)) {
            long[] times = times(u, d);
            Map<String, Object> item = obj("deviceid", d.imei, "biz_type", biz(u, d), "type_name", Store.type(d.type_id).type_name,
                    "starttime", String.valueOf(times[0]), "endtime", String.valueOf(times[1]));
            (biz(u, d).equals("2") ? batteries : cars).add(item);
            if (shown == null || biz(u, d).equals(p.str("biz_type")) && !biz(u, shown).equals(p.str("biz_type"))) {
                shown = d;
            }
        }
        Map<String, Object> subscribe = obj();
        for (Device d : Store.seed.devices) {
            if (Store.reserved(d) && d.reservedBy.equals(u.phone)) {
                subscribe = obj("biz_type", Store.biz(d), "deviceid", d.imei, "type_name", Store.type(d.type_id).type_name,
                        "expiration_time", String.valueOf(d.reservedUntil));
            }
        }
        Map<String, Object> data = obj("user_car", cars, "user_device", batteries, "subscribe", subscribe,
                "type", shown != null ? "use" : subscribe.isEmpty() ? "" : "subscribe");
        if (shown != null) {
            data.putAll(info(u, shown));
        }
        return ok("", data);
    }

    /** Shops within the seed's radius of (lat, lng), nearest first, with their free devices of biz_type. */
    static Reply getShopFromGps(Params p) {
        Store.auth(p);
        final double lat, lng;
        try {
            lat = Double.parseDouble(p.str("lat"));
            lng = Double.parseDouble(p.str("lng"));
        } catch (NumberFormatException e) {
            throw fail("定位失败，请稍后重试");
        }
        String biz = p.str("biz_type").isEmpty() ? "1" : p.str("biz_type");
        List<Shop> near = new ArrayList<>();
        for (Franchisee f : Store.seed.franchisees) {
            for (Shop s : f.shops) {
                if (km(lat, lng, s.lat, s.lng) <= Store.seed.settings.radius_km) {
                    near.add(s);
                }
            }
        }
        Collections.sort(near, Comparator.comparingDouble(s -> km(lat, lng, s.lat, s.lng)));
        List<Object> list = new ArrayList<>();
        for (Shop s : near) {
            list.add(obj("id", s.shop_id, "name", s.name, "lat", String.valueOf(s.lat), "lng", String.valueOf(s.lng),
                    "company", s.address, "tel", s.tel, "device_usable", String.valueOf(free(s.shop_id, biz).size()),
                    "distance", String.format("%.2f", km(lat, lng, s.lat, s.lng))));
        }
        return ok("", list);
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static List<Device> free(String shopId, String biz) {
        List<Device> list = new ArrayList<>();
        for (Device d : Store.seed.devices) {
            if (d.shop_id.equals(shopId) && Store.biz(d).equals(biz) && d.rental == null && d.owner == null && d.bind_code == null
                    && !Store.reserved(d)) {
                list.add(d);
            }
        }
        return list;
    }

    static Reply getShopDeviceList(Params p) {
        Store.auth(p);
        String biz = p.str("biz_type").isEmpty() ? "1" : p.str("biz_type");
        List<Object> list = new ArrayList<>();
        for (Device d : free(p.str("shop_id"), biz)) {
            list.add(obj("deviceid", d.imei, "biz_type", biz, "type_name", Store.type(d.type_id).type_name,
                    "electricity", String.valueOf(d.electricity), "number", d.number));
        }
        // the screen shows its empty page for "" (an empty list would show no rows and no notice)
        return ok("", list.isEmpty() ? "" : list);
    }

    static Reply subscribeDevice(Params p) {
        User u = Store.auth(p);
        if (u.verification != 2) {
            if (u.verification == 1) {
                throw fail("实名认证审核中，请耐心等待");
            }
            return new Reply(2001, "您还未通过实名认证，请先实名认证", null);
        }
        Device d = device(p, "deviceid");
        for (Device other : Store.seed.devices) {
            if (Store.reserved(other) && other.reservedBy.equals(u.phone)) {
                throw fail("您已有预约中的设备，请先取消预约");
            }
        }
        if (d.rental != null || d.owner != null || d.bind_code != null || Store.reserved(d)) {
            throw fail("该设备已被预约或使用，请选择其他设备");
        }
        int minutes = Store.seed.settings.reserve_minutes;
        d.reservedBy = u.phone;
        d.reservedUntil = Store.now() + minutes * 60L;
        return ok("预约成功，请在" + minutes + "分钟内到店取车", null);
    }

    /** Cancels the user's reservation: of the device sent, or else the one the user holds. */
    static Reply cancelSubscribeDevice(Params p) {
        User u = Store.auth(p);
        Device mine = null;
        for (Device d : Store.seed.devices) {
            if (Store.reserved(d) && d.reservedBy.equals(u.phone)
                    && (mine == null || d == Store.device(p.str("deviceid")))) {
                mine = d;
            }
        }
        if (mine == null) {
            throw fail("您没有预约中的设备");
        }
        mine.reservedBy = null;
        return ok("取消预约成功", null);
    }

    /**
     * The check after a device number is typed (its IMEI or its number): status "1" when the user may use
     * it now; otherwise status "0" with 2001/2002/2003 (real name), 3001 (no deposit) or 3002 (not paid).
     */
    static Reply useDevice(Params p) {
        Reply r;
        try {
            User u = Store.auth(p);
            Device d = device(p, "deviceid");
            if (Store.rents(u, d) || Store.owns(u, d)) {
                r = ok("设备可以使用", obj("deviceid", d.imei));
                r.status = "1";
                return r;
            }
            r = verified(u);
            if (r.code == 0) {
                if (!Store.available(d, u)) {
                    throw fail("该设备已被使用，请选择其他设备");
                }
                r = Store.depositNeeded(u, d).signum() > 0
                        ? new Reply(3001, "尚未缴纳押金", obj("deviceid", d.imei))
                        : new Reply(3002, "设备没有缴费，请先支付租金", obj("deviceid", d.imei));
            }
        } catch (Backend.Fail f) {
            r = new Reply(f.code, f.getMessage(), null);
        }
        r.status = "0";
        return r;
    }

    /** Unlocks a device the user rents or owns, through the network (an offline device can't be reached). */
    static Reply useingDevice(Params p) {
        User u = Store.auth(p);
        Device d = device(p, "deviceid");
        if (!Store.rents(u, d) && !Store.owns(u, d)) {
            throw fail("您还没有租用该设备，请先支付租金");
        }
        if (!d.online) {
            throw fail("设备不在线，请使用蓝牙开锁");
        }
        d.lock = "0";
        return ok("开锁成功", null);
    }

    /** The status of a device the user holds. */
    static Reply getDeviceInfo(Params p) {
        User u = Store.auth(p);
        return ok("", info(u, held(u, p)));
    }

    static Reply handleDevice(Params p) {
        Device d = held(Store.auth(p), p);
        if (!d.online) {
            throw fail("设备不在线，请靠近车辆使用蓝牙操作");
        }
        switch (p.str("type")) {
            case "clampon":
                d.lock = "0";
                return ok("开锁成功", null);
            case "clampoff":
                d.lock = "1";
                return ok("锁车成功", null);
            case "searching":
                return ok("寻车成功", null);
            case "cushion":
                if (Store.biz(d).equals("2")) {
                    throw fail("电池不支持开坐垫");
                }
                return ok("开坐垫成功", null);
            default:
                throw fail("不支持的操作");
        }
    }

    /**
     * Ends a rental: overdue days are charged from the balance at the daily price. is_deposit=1 after a year
     * of renting a bike keeps it as the user's own, paid with its deposit; otherwise it goes back to its shop.
     */
    static Reply returnDevice(Params p) {
        User u = Store.auth(p);
        Device d = device(p, "deviceid");
        if (!Store.rents(u, d)) {
            throw fail("您没有租用该设备");
        }
        boolean keep = p.str("is_deposit").equals("1");
        if (keep && (!Store.biz(d).equals("1") || d.rental.endtime - d.rental.starttime < 365 * 86400L)) {
            throw fail("租期满一年的车辆才能买断");
        }
        long overdue = Store.now() - d.rental.endtime;
        BigDecimal fee = BigDecimal.ZERO;
        if (overdue > 0) {
            BigDecimal daily = new BigDecimal(Store.prices(Store.biz(d)).get(0).attr_price);
            fee = daily.multiply(BigDecimal.valueOf((overdue + 86399) / 86400));
            if (u.money.compareTo(fee) < 0) {
                throw fail("已超出租期，需支付超时费用" + Store.money(fee) + "元，余额不足，请先充值");
            }
            u.money = u.money.subtract(fee);
            u.wallet("1", "超时费用", fee);
        }
        d.rental = null;
        d.lock = "1";
        Shop s = Store.shop(d.shop_id);
        String done;
        if (keep) {
            BigDecimal deposit = new BigDecimal(Store.type(d.type_id).deposit);
            u.deposit = u.deposit.subtract(deposit).max(BigDecimal.ZERO);
            d.owner = u.phone;
            d.ownedSince = Store.now();
            done = "车辆已归您所有";
        } else {
            d.lat = s.lat;
            d.lng = s.lng;
            done = "还车成功";
        }
        u.message(done, "设备" + d.number + (keep ? "已归您所有，押金已抵扣车款。" : "已归还至" + s.name + "。")
                + (fee.signum() > 0 ? "超时费用" + Store.money(fee) + "元已从余额扣除。" : ""));
        return ok("[\"" + done + "\"]", null);
    }

    static Reply unBind(Params p) {
        User u = Store.auth(p);
        Device d = device(p, "deviceid");
        if (u.phone.equals(d.owner)) {
            d.owner = null;
            d.bound.clear();
            d.lock = "1";
            Store.shares.values().removeIf(s -> s[0].equals(d.imei));
        } else if (d.bound.remove(u.phone) == null) {
            throw fail("您没有绑定该车辆");
        }
        return ok("解绑成功", null);
    }

    /** A share ticket for the owner's bike: its QR text is lot_id&type&share_id. */
    static Reply shareScan(Params p) {
        User u = Store.auth(p);
        Device d = device(p, "imei");
        if (!u.phone.equals(d.owner)) {
            throw fail("只有车主才能分享车辆");
        }
        String id = Long.toHexString(Store.random.nextLong());
        Store.shares.put(id, new String[]{d.imei, u.phone});
        return ok("", obj("lot_id", d.imei, "type", "3", "share_id", id));
    }

    /**
     * Binds the scanning user to a bike by its QR, lot_id&type&share_id: a share ticket binds a shared bike;
     * a bought bike's own sticker (imei&3&bind_code) makes the user its owner. A second bind is refused.
     */
    static Reply scanBind(Params p) {
        User u = Store.auth(p);
        String[] share = Store.shares.get(p.str("share_id"));
        Device d = Store.device(p.str("lot_id"));
        boolean sticker = share == null && d != null && d.bind_code != null && d.bind_code.equals(p.str("share_id"));
        if (!sticker && (share == null || !share[0].equals(p.str("lot_id"))) || !p.str("type").equals("3")) {
            throw fail("二维码无效");
        }
        if (!sticker && !share[1].equals(d.owner)) {
            throw fail("二维码已失效");
        }
        if (u.phone.equals(d.owner)) {
            throw fail("您是该车辆的车主，无需绑定");
        }
        if (d.bound.containsKey(u.phone)) {
            throw fail("您已绑定该车辆，请勿重复绑定");
        }
        if (sticker && d.owner != null) {
            throw fail("该车辆已被车主绑定");
        }
        if (sticker) {
            d.owner = u.phone;
            d.ownedSince = Store.now();
        } else {
            d.bound.put(u.phone, Store.now());
        }
        u.message("绑定成功", "您已绑定车辆" + d.number + "。");
        return ok("绑定成功", null);
    }

    /** type 1 rented bikes, 2 rented batteries, 3 bought or bound bikes (is_master 1 for the owner). */
    static Reply myDevice(Params p) {
        User u = Store.auth(p);
        String type = p.str("type");
        List<Object> list = new ArrayList<>();
        for (Device d : Store.held(u)) {
            if (biz(u, d).equals(type)) {
                long[] times = times(u, d);
                list.add(obj("deviceid", d.imei, "starttime", String.valueOf(times[0]), "endtime", String.valueOf(times[1]),
                        "is_master", u.phone.equals(d.owner) ? 1 : 0));
            }
        }
        return ok("", list);
    }
}
