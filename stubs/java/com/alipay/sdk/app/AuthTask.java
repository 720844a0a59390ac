// Stand-in for the Alipay SDK's AuthTask: authV2 signs in at once with this install's Alipay user id
// (system property stub.alipay.uid, made once per process; a test may set it first). Call it off the main thread.
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    /** resultStatus 9000 with result "success=true&auth_code=..&result_code=200&user_id=..", 4001 without authInfo. */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> result = new HashMap<>();
        if (TextUtils.isEmpty(authInfo)) {
            result.put("resultStatus", "4001");
            result.put("memo", "参数错误");
            result.put("result", "");
            return result;
        }
        // Succeeds with no user step; real Alipay has the user confirm in its app.
        String authCode = UUID.randomUUID().toString().replace("-", "");
        result.put("resultStatus", "9000");
        result.put("memo", "处理成功");
        result.put("result", "success=true&auth_code=" + authCode + "&result_code=200&user_id=" + userId());
        return result;
    }

    private static String userId() {
        synchronized (AuthTask.class) {
            String id = System.getProperty("stub.alipay.uid");
            if (id == null) {
                id = String.format(Locale.US, "2088%012d", (long) (new Random().nextDouble() * 1e12));
                System.setProperty("stub.alipay.uid", id);
            }
            return id;
        }
    }
}
