// Stand-in for the Umeng social SDK's WeChat handler.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(10086);
	}

	/** 朋友圈 */
	public void setToCircle(boolean toCircle) {
	}
}
