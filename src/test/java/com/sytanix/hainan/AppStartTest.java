package com.sytanix.hainan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.callback.Callback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsAndLoginReachesTheServerNamedByHainanServer() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Backend.start();
        Map<String, String> params = new HashMap<>();
        params.put("Account", "student01");
        params.put("Password", "123456");
        params.put("CId", null);
        final AtomicReference<HttpInfo> answer = new AtomicReference<>();
        // The host is a placeholder: the request must go to the stand-in all the same.
        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder().setRequestType(HttpInfo.POST)
                .setUrl("https://www.learning-portal.example/api/mobile/ValidateUser?")
                .addParams(params).build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) {
                        answer.set(info);
                    }

                    // A failure also sets the answer, so the wait ends at once and the status
                    // assertion reports the failure; without this the test would only fail after
                    // Backend.await's 10-second timeout.
                    @Override
                    public void onFailure(HttpInfo info) {
                        answer.set(info);
                    }
                });
        Backend.await(() -> answer.get() != null);
        assertEquals(200, answer.get().getRetCode());
        assertEquals(1, new JSONObject(answer.get().getRetDetail()).getInt("Type"));
        assertNotNull(answer.get().getHeads().get("ASPXAUTH"));
    }
}
