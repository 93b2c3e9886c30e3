/*
 * Opens the wallet history for a user with no records to see the empty message. It then creates a
 * recharge through the backend, marks it paid, and reopens the screen. The one row must show the
 * pay type, the amount with two decimals and the result.
 */
package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;

import org.junit.Test;

import stub.backend.Store;

/** The wallet history lists the user's money records, or says there are none. */
public class WalletDetailActivityTest extends AppTest {

    @Test
    public void listsMoneyRecordsAndShowsEmptyState() throws Exception {
        String token = signIn("13800000003");
        WalletDetailActivity empty = start(WalletDetailActivity.class);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.walletdetail_nodata).getVisibility());
        assertEquals("暂无钱包明细", text(empty.getWindow().getDecorView(), R.id.walletdetail_nodata));

        // Creates a recharge of 50 paid by zfb, and the next line pays it in the backend, so one
        // record exists.
        post("user/recharge", "token", token, "amount", "50", "paytype", "zfb");
        Store.payLastOrder("13800000003");
        WalletDetailActivity detail = start(WalletDetailActivity.class);
        ListView list = detail.findViewById(R.id.walletdetail_listview);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("支付宝充值", text(row, R.id.way));
        // The amount 50 is shown as "50.00元".
        assertEquals("50.00元", text(row, R.id.howmuch));
        assertEquals("充值成功", text(row, R.id.result));
    }
}
