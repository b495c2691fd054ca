// Stand-in for the Ping++ payment screen: no billing service here, so a charge comes back unpaid
// ("fail"), or "invalid" when there is no charge object.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class PaymentActivity extends Activity {
	private static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";
	private static String testResult;

	/** 仅供测试: 下一次有效的支付以 result 回答 (如 "success"、"cancel"), 用过即清除 */
	public static void setTestResult(String result) {
		testResult = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result = "invalid";
		try {
			JSONObject charge = new JSONObject(getIntent().getStringExtra(EXTRA_CHARGE));
			if ("charge".equals(charge.optString("object"))) {
				result = testResult != null ? testResult : "fail";
				testResult = null;
			}
		} catch (Exception e) {
			// 没有 charge 或不是 JSON: invalid
		}
		setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
		finish();
	}
}
