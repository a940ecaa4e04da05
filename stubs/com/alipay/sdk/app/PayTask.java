/*
 * Stand-in for Alipay's payment SDK. Billing is not rebuilt here: payV2 answers unpaid (result status 4000) unless a
 * test has called setPaidForTest(true), and then 9000.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paidForTest;

    public PayTask(Activity activity) {
    }

    /** Tests only: whether the next payments answer paid. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * Ignores both arguments and shows no payment screen, unlike Alipay's SDK.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paidForTest ? "9000" : "4000");
        result.put("result", "");
        result.put("memo", paidForTest ? "" : "Alipay is not available here: not paid");
        return result;
    }
}
