/*
 * Part of the backend stand-in (see Backend): wallet and the rest. Balance history, top-ups (unpaid
 * WeChat/Alipay orders), deposit refund, income and its transfer or withdrawal, award coupons, messages,
 * feedback, fault causes and reports, and the home banners.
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
import stub.backend.Store.CouponKind;
import stub.backend.Store.Device;
import stub.backend.Store.Order;
import stub.backend.Store.User;

import static stub.backend.Backend.fail;
import static stub.backend.Backend.obj;
import static stub.backend.Backend.ok;
import static stub.backend.Backend.page;

final class MoneyApi {
    static void routes(Map<String, Handler> r) {
        r.put("user/getCouponInfo", MoneyApi::getCouponInfo);
        r.put("user/getCoupon", MoneyApi::getCoupon);
        r.put("user/coupon", MoneyApi::coupon);
        r.put("user/message", p -> ok("", page(Store.auth(p).messages, p.str("page"))));
        r.put("user/userMoney", p -> ok("", Store.auth(p).wallet));
        r.put("user/recharge", MoneyApi::recharge);
        r.put("user/refund", MoneyApi::refund);
        r.put("user/profit", p -> ok("", page(Store.auth(p).income, p.str("page"))));
        r.put("user/profitToMoney", MoneyApi::profitToMoney);
        r.put("user/withdrawal", MoneyApi::withdrawal);
        r.put("user/feedback", MoneyApi::feedback);
        r.put("user/getFaultCause", p -> ok("", Store.seed.fault_causes));
        r.put("user/faultReport", MoneyApi::faultReport);
        r.put("system/getbanner", p -> ok("", Store.seed.banners));
    }

    /** The first award coupon kind that the user has not claimed, or null. */
    static CouponKind award(User u) {
        for (CouponKind k : Store.seed.coupon_kinds) {
            if (k.award && !u.claimed.contains(k.id)) {
                return k;
            }
        }
        return null;
    }

    /** status "1" with the award's terms while an award coupon waits to be claimed, else status "0". */
    static Reply getCouponInfo(Params p) {
        CouponKind k = award(Store.auth(p));
        return ok("", k == null ? obj("status", "0", "name", "", "money", "0", "condition", "0", "day", "0")
                : obj("status", "1", "name", k.name, "money", k.money, "condition", k.condition, "day", String.valueOf(k.day)));
    }

    static Reply getCoupon(Params p) {
        User u = Store.auth(p);
        CouponKind k = award(u);
        if (k == null) {
            throw fail("您已领取过该优惠券");
        }
        u.claimed.add(k.id);
        Coupon c = new Coupon(u.id + "-" + (u.coupons.size() + 1), k);
        u.coupons.add(0, c);
        u.message("领取优惠券成功", k.name + "已放入您的账户，" + k.day + "天内有效。");
        return ok("领取成功，" + k.name + "已放入您的账户", null);
    }

    static Reply coupon(Params p) {
        User u = Store.auth(p);
        List<Object> list = new ArrayList<>();
        for (Coupon c : page(u.coupons, p.str("page"))) {
            list.add(obj("coupon_id", c.id, "coupon_name", c.kind.name, "status", c.status(), "condition", c.kind.condition,
                    "money", c.kind.money, "use_start_time", String.valueOf(c.start), "use_end_time", String.valueOf(c.end)));
        }
        return ok("", list);
    }

    /** A top-up through WeChat or Alipay: an unpaid order; the balance grows only when it is paid. */
    static Reply recharge(Params p) {
        final User u = Store.auth(p);
        final BigDecimal amount = Store.amount(p.str("amount"));
        if (amount == null || amount.signum() <= 0) {
            throw fail("请选择充值金额");
        }
        final String payType = p.str("paytype");
        Order o = OrderApi.order(u, payType, amount, "余额充值", () -> {
            u.money = u.money.add(amount);
            u.wallet("0", payType.equals("zfb") ? "支付宝充值" : "微信充值", amount);
        });
        return ok("订单已生成", payType.equals("zfb") ? obj("paytype", payType, "orderString", o.alipay(), "order_num", o.num)
                : obj("paytype", payType, "order", o.wechat(), "order_num", o.num));
    }

    static Reply refund(Params p) {
        User u = Store.auth(p);
        for (Device d : Store.held(u)) {
            if (Store.rents(u, d)) {
                throw fail("您有正在租用的设备，请归还后再退押金");
            }
        }
        if (u.deposit.signum() <= 0) {
            throw fail("您没有可退的押金");
        }
        u.message("押金退款申请成功", "押金" + Store.money(u.deposit) + "元将在3-5个工作日退回原支付账户。");
        u.deposit = BigDecimal.ZERO;
        return ok("退款申请成功", null);
    }

    /** Moves all income into the balance. */
    static Reply profitToMoney(Params p) {
        User u = Store.auth(p);
        BigDecimal amount = u.profit;
        if (amount.signum() <= 0) {
            throw fail("暂无可转入余额的收益");
        }
        u.profit = BigDecimal.ZERO;
        u.money = u.money.add(amount);
        u.income(1, amount);
        u.wallet("0", "收益转入余额", amount);
        return ok("已转入余额" + Store.money(amount) + "元", null);
    }

    static Reply withdrawal(Params p) {
        User u = Store.auth(p);
        BigDecimal amount = Store.amount(p.str("profit"));
        if (amount == null || amount.signum() <= 0) {
            throw fail("请输入正确的提现金额");
        }
        if (amount.compareTo(u.profit) > 0) {
            throw fail("提现金额不能大于可提现收益");
        }
        if (p.str("account").isEmpty()) {
            throw fail("请输入支付宝账号");
        }
        u.profit = u.profit.subtract(amount);
        u.income(2, amount);
        u.message("提现申请成功", Store.money(amount) + "元将转入支付宝账户" + p.str("account") + "。");
        return ok("提现申请成功，请等待到账", null);
    }

    static Reply feedback(Params p) {
        User u = Store.auth(p);
        if (p.str("content").isEmpty()) {
            throw fail("请输入反馈内容");
        }
        Store.reports.add(obj("phone", u.phone, "content", p.str("content"), "time", String.valueOf(Store.now())));
        return ok("提交成功", null);
    }

    /** A fault report: cause ids joined by ", ", the device's number (may be empty), text and photo URLs. */
    static Reply faultReport(Params p) {
        User u = Store.auth(p);
        List<String> causes = new ArrayList<>();
        for (String id : p.str("cause_ids").split(",")) {
            for (Map<String, String> c : Store.seed.fault_causes) {
                if (c.get("id").equals(id.trim())) {
                    causes.add(c.get("name"));
                }
            }
        }
        if (causes.isEmpty() && p.str("content").isEmpty()) {
            throw fail("请选择故障原因");
        }
        Device d = p.str("deviceid").isEmpty() ? null : Store.device(p.str("deviceid"));
        if (!p.str("deviceid").isEmpty() && d == null) {
            throw fail("车辆编号不存在，请核对");
        }
        Store.reports.add(obj("phone", u.phone, "deviceid", d == null ? "" : d.imei, "causes", causes,
                "content", p.str("content"), "img", p.str("img").isEmpty() ? new String[0] : p.str("img").split(",\\s*"),
                "time", String.valueOf(Store.now())));
        return ok("提交成功", null);
    }
}
