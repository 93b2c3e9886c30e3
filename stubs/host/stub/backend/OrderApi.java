/*
 * Part of the backend stand-in (see Backend): rent packages, deposits and orders. An order paid from the
 * balance takes effect at once; one paid through WeChat or Alipay (billing services) is created unpaid and
 * answers the pay fields that the screens read, but its payment never completes (Store.payLastOrder
 * lets a test complete it).
 */
package stub.backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.backend.Backend.Handler;
import stub.backend.Backend.Params;
import stub.backend.Backend.Reply;
import stub.backend.Store.Coupon;
import stub.backend.Store.Device;
import stub.backend.Store.Order;
import stub.backend.Store.Price;
import stub.backend.Store.Rental;
import stub.backend.Store.Type;
import stub.backend.Store.User;

import static stub.backend.Backend.fail;
import static stub.backend.Backend.obj;
import static stub.backend.Backend.ok;

final class OrderApi {
    static void routes(Map<String, Handler> r) {
        r.put("order/getOrderPrice", OrderApi::getOrderPrice);
        r.put("order/createOrder", p -> order(p, true));
        r.put("order/getPrice", OrderApi::getPrice);
        r.put("order/getOrder", p -> order(p, false));
        r.put("order/getDeposit", OrderApi::getDeposit);
        r.put("order/getDeviceType", OrderApi::getDeviceType);
        r.put("order/getDepositOrder", OrderApi::getDepositOrder);
    }

    static List<Object> prices(String biz) {
        List<Object> list = new ArrayList<>();
        for (Price p : Store.prices(biz)) {
            list.add(obj("attr_id", p.attr_id, "attr_name", p.attr_name, "attr_price", p.attr_price, "days", String.valueOf(p.days)));
        }
        return list;
    }

    /** The user's usable coupons for a package of this price. */
    static List<Coupon> coupons(User u, BigDecimal price) {
        List<Coupon> list = new ArrayList<>();
        for (Coupon c : u.coupons) {
            if (c.status().equals("0") && new BigDecimal(c.kind.condition).compareTo(price) <= 0) {
                list.add(c);
            }
        }
        return list;
    }

    /**
     * A device the user may order: not bought or bound by the user (4001 where the screen handles it, else
     * 1), and rented by the user or free.
     */
    static Device orderable(User u, Params p, int owned) {
        Device d = DeviceApi.device(p, "deviceid");
        if (Store.owns(u, d)) {
            throw new Backend.Fail(owned, "您已经购买或绑定了该设备");
        }
        if (!Store.rents(u, d) && !Store.available(d, u)) {
            throw fail("该设备已被使用，请选择其他设备");
        }
        return d;
    }

    /** The packages for the device, the deposit still to pay (none on a renewal) and the usable coupons. */
    static Reply getOrderPrice(Params p) {
        User u = Store.auth(p);
        Device d = orderable(u, p, 4001);
        String biz = Store.biz(d);
        Price chosen = Store.price(p.str("attr_id"), biz);
        if (chosen == null) {
            chosen = Store.prices(biz).get(0);
        }
        List<Object> coupons = new ArrayList<>();
        for (Coupon c : coupons(u, new BigDecimal(chosen.attr_price))) {
            coupons.add(obj("coupon_id", c.id, "coupon_name", c.kind.name, "money", c.kind.money, "condition", c.kind.condition,
                    "use_start_time", String.valueOf(c.start), "use_end_time", String.valueOf(c.end)));
        }
        BigDecimal deposit = Store.rents(u, d) ? BigDecimal.ZERO : Store.depositNeeded(u, d);
        return ok("", obj("type_name", Store.type(d.type_id).type_name, "deviceid", d.imei, "plate", d.number,
                "deposit", Store.money(deposit), "price", prices(biz), "coupon", coupons));
    }

    /**
     * Rents the device for a package, or extends the user's rental of it (a renewal). createOrder (full)
     * also takes a coupon and the deposit still to pay; the older getOrder takes neither.
     */
    static Reply order(Params p, boolean full) {
        final User u = Store.auth(p);
        final Device d = orderable(u, p, 1);
        if (u.verification != 2) {
            throw fail("请先完成实名认证");
        }
        final boolean renewal = Store.rents(u, d);
        String biz = Store.biz(d);
        final Price price = Store.price(p.str("attr_id"), biz);
        if (price == null) {
            throw fail("请选择租用套餐");
        }
        BigDecimal amount = new BigDecimal(price.attr_price);
        Coupon coupon = null;
        String couponId = p.str("coupon_id");
        if (full && !couponId.isEmpty() && !couponId.equals("0")) {
            for (Coupon c : coupons(u, amount)) {
                if (c.id.equals(couponId)) {
                    coupon = c;
                }
            }
            if (coupon == null) {
                throw fail("该优惠券不可用");
            }
            amount = amount.subtract(new BigDecimal(coupon.kind.money)).max(BigDecimal.ZERO);
        }
        final BigDecimal deposit = full && !renewal ? Store.depositNeeded(u, d) : BigDecimal.ZERO;
        final BigDecimal total = amount.add(deposit);
        final Coupon used = coupon;
        final String subject = (renewal ? "续租" : "租用") + (biz.equals("2") ? "电池" : "车辆") + price.attr_name;
        return pay(u, p.get("pay_type"), total, subject, () -> {
            if (renewal ? !Store.rents(u, d) : !Store.available(d, u)) {
                u.money = u.money.add(total);
                u.wallet("0", subject + "失败退款", total);
                return;
            }
            long days = price.days * 86400L;
            if (renewal) {
                d.rental.endtime += days;
            } else {
                d.rental = new Rental(u.phone, Store.now(), Store.now() + days);
                d.reservedBy = null;
            }
            if (used != null) {
                used.used = true;
            }
            u.deposit = u.deposit.add(deposit);
            u.message(subject + "成功", "设备" + d.number + "租期至" + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm")
                    .format(new java.util.Date(d.rental.endtime * 1000)) + "。");
        });
    }

    /**
     * Pays an amount: from the balance when no pay type is sent, else through a new unpaid WeChat or Alipay
     * order whose pay fields are answered (data is the Alipay order string, or the WeChat PayReq fields).
     */
    static Reply pay(User u, String payType, BigDecimal amount, String subject, Runnable effect) {
        if (payType == null || payType.trim().isEmpty()) {
            if (u.money.compareTo(amount) < 0) {
                throw fail("余额不足，请先充值");
            }
            u.money = u.money.subtract(amount);
            u.wallet("1", subject, amount);
            effect.run();
            return ok("支付成功", null);
        }
        Order o = order(u, payType.trim(), amount, subject, effect);
        return ok("订单已生成", o.payType.equals("zfb") ? o.alipay() : o.wechat());
    }

    static Order order(User u, String payType, BigDecimal amount, String subject, Runnable effect) {
        if (!payType.equals("zfb") && !payType.equals("wx")) {
            throw fail("请选择支付方式");
        }
        Order o = new Order(u, payType, amount, subject, effect);
        Store.orders.add(o);
        return o;
    }

    static Reply getPrice(Params p) {
        User u = Store.auth(p);
        Device d = orderable(u, p, 1);
        Type t = Store.type(d.type_id);
        return ok("", obj("price", prices(t.biz_type), "info",
                obj("biz_type", t.biz_type, "type_name", t.type_name, "plate", d.number, "deviceid", d.imei)));
    }

    static Type bikeType() {
        for (Type t : Store.seed.types) {
            if (t.biz_type.equals("1")) {
                return t;
            }
        }
        return null;
    }

    static Reply getDeposit(Params p) {
        Store.auth(p);
        return ok("", obj("lease", bikeType().deposit));
    }

    static Reply getDeviceType(Params p) {
        Store.auth(p);
        List<Object> list = new ArrayList<>();
        for (Type t : Store.seed.types) {
            if (t.biz_type.equals("2")) {
                list.add(obj("type_id", t.type_id, "type_name", t.type_name, "deposit", t.deposit));
            }
        }
        return ok("", list);
    }

    /** Pays a deposit: the bike deposit, or for biz_type 2 the deposit of the battery type_id. */
    static Reply getDepositOrder(Params p) {
        final User u = Store.auth(p);
        Type t = p.str("biz_type").equals("2") ? Store.type(p.str("type_id")) : bikeType();
        if (t == null || !t.biz_type.equals(p.str("biz_type").equals("2") ? "2" : "1")) {
            throw fail("请选择电池型号");
        }
        final BigDecimal amount = new BigDecimal(t.deposit);
        return pay(u, p.get("pay_type"), amount, t.type_name + "押金", () -> {
            u.deposit = u.deposit.add(amount);
            u.message("押金缴纳成功", "已缴纳押金" + Store.money(amount) + "元。");
        });
    }
}
