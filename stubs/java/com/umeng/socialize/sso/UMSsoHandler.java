// Stand-in for the Umeng social SDK's platform handler base: registers itself by request code.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
	private final int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void setTargetUrl(String url) {
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	/** 授权当场完成, 没有等待中的授权 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
