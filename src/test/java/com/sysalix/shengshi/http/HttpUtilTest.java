package com.sysalix.shengshi.http;

import static org.junit.Assert.assertEquals;

import com.sysalix.shengshi.AppTest;

import org.junit.Test;

import java.util.HashMap;

import stub.backend.Store;

/** HttpUtil.togohttp: a POST of the given parameters; a refusal shows the server's message. */
public class HttpUtilTest extends AppTest {

    @Test
    public void postsItsParametersAndShowsTheServersMessageOnARefusal() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", signIn("13800000001"));
        params.put("nickname", "阿明");
        new HttpUtil().togohttp(params, "user/profile", app);
        settle();
        assertEquals("阿明", Store.user("13800000001").nickname);

        // Reusing the map keeps the sign-in token, so only the empty nickname separates this call
        // from the first.
        params.put("nickname", "");
        new HttpUtil().togohttp(params, "user/profile", app);
        settle();
        assertEquals("昵称不能为空", toast());
        assertEquals("阿明", Store.user("13800000001").nickname);
    }
}
