package com.daltaria.xiaoxin.pay;

import android.text.TextUtils;

/**
 * 支付宝支付结果：把 "resultStatus={9000};memo={...};result={...}" 拆开。
 * resultStatus 为 9000 支付成功，8000 结果确认中，其他为失败（6001 用户取消）。
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            if (resultParam.startsWith("resultStatus")) {
                // Only the resultStatus part is read; memo and result are ignored. If the key
                // appears more than once, the last one wins.
                resultStatus = gatValue(resultParam, "resultStatus");
            }
        }
    }

    private String gatValue(String content, String key) {
        String prefix = key + "={";
        if (!content.startsWith(prefix) || !content.endsWith("}")) {
            // A malformed part gives "" rather than null. For "resultStatus={9000}", the
            // 14-character prefix is dropped and "9000" is returned.
            return "";
        }
        return content.substring(prefix.length(), content.lastIndexOf("}"));
    }

    /**
     * @return 支付状态码
     */
    public String getResultStatus() {
        return resultStatus;
    }
}
