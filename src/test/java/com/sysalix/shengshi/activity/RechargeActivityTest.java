package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.util.SpUtil;
import com.vise.xsnow.http.ViseHttp;

import org.junit.Test;

import java.math.BigDecimal;

import stub.backend.Store;

/** A top-up: the amount picked and the way to pay go to the server; WeChat and Alipay leave it unpaid. */
public class RechargeActivityTest extends AppTest {

    @Test
    public void noAmountIsRefusedAndWechatOrAlipayLeaveItUnpaid() throws Exception {
        signIn("13800000002");
        RechargeActivity recharge = start(RechargeActivity.class);
        recharge.findViewById(R.id.Recharge_button).performClick();
        assertEquals("请选择充值金额", toast());
        assertEquals(0, ViseHttp.client().dispatcher().queuedCallsCount() + ViseHttp.client().dispatcher().runningCallsCount());

        GridView grid = recharge.findViewById(R.id.Recharge_howmuch);
        grid.performItemClick(null, 1, 1);
        tap(recharge, R.id.Recharge_button);
        assertEquals("1", SpUtil.getString(app, "wxpay"));

        tap(recharge, R.id.playwithZFB);
        tap(recharge, R.id.Recharge_button);
        waitFor(() -> !"请选择充值金额".equals(toast()));
        assertNotEquals("支付成功", toast());
        assertEquals(0, Store.user("13800000002").money.signum());

        // The Alipay order is the 30 picked: paying it, as the provider's callback would, credits that much.
        assertTrue(Store.payLastOrder("13800000002"));
        assertEquals(new BigDecimal("30.00"), Store.user("13800000002").money);
    }
}
