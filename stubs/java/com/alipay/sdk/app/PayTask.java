// Stand-in for the Alipay SDK's PayTask: payment waits for the Alipay app or web page, which never answer
// here, so it ends "user cancelled" (6001), unpaid. Only a test's own setNextResultForTest call changes one result.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus (e.g. "9000") the next payV2/pay call returns. */
    public static synchronized void setNextResultForTest(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    private static synchronized String takeResultStatus() {
        String s = nextResultStatus == null ? "6001" : nextResultStatus;
        nextResultStatus = null;
        return s;
    }

    /** Map with resultStatus, memo, result. Call it off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        // orderInfo is ignored; real Alipay pays that order through its app or page.
        String status = takeResultStatus();
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("memo", "9000".equals(status) ? "处理成功" : "用户中途取消");
        result.put("result", "");
        return result;
    }

    /** The same as payV2, as "resultStatus={..};memo={..};result={..}". */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> r = payV2(orderInfo, isShowPayLoading);
        return "resultStatus={" + r.get("resultStatus") + "};memo={" + r.get("memo") + "};result={" + r.get("result") + "}";
    }
}
