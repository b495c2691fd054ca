// Stand-in for the Umeng social SDK's configuration: keeps the sign-in handlers by request code.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;

public class SocializeConfig {
	private static final SocializeConfig config = new SocializeConfig();
	private final HashMap<Integer, UMSsoHandler> handlers = new HashMap<Integer, UMSsoHandler>();

	/** 全局配置, 各平台的 handler 注册在这里 */
	public static SocializeConfig getSocializeConfig() {
		return config;
	}

	/** 分享走系统的选择器, 由手机上的应用决定平台 */
	public void setPlatforms(SHARE_MEDIA... platforms) {
	}

	public void setSsoHandler(UMSsoHandler handler) {
		handlers.put(handler.getRequestCode(), handler);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return handlers.get(requestCode);
	}

	/** 这里不保存监听者 */
	public void cleanListeners() {
	}
}
