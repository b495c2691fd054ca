// Stand-in for the Umeng social SDK's service: sign-in answers with this device's account id on the
// platform (no platform app here); share hands the text to Android's ACTION_SEND chooser.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.UUID;

public class UMSocialService {
	private String shareText;
	private BaseShareContent shareMedia;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	/** 授权: onStart, 然后在主线程 onComplete, uid 和 unionid 都是本机在该平台的账号 id */
	public void doOauthVerify(final Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String id = accountId(context, platform);
				Bundle value = new Bundle();
				value.putString("uid", id);
				value.putString("unionid", id);
				listener.onComplete(value, platform);
			}
		});
	}

	/** 解除授权: 这里不保存授权, 总是成功 (200) */
	public void deleteOauth(Context context, SHARE_MEDIA platform, final SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(200, new SocializeEntity());
			}
		});
	}

	public void setShareContent(String text) {
		shareText = text;
	}

	/** 系统选择器只带文字 */
	public void setShareImage(UMImage image) {
	}

	public void setShareMedia(BaseShareContent content) {
		shareMedia = content;
	}

	/** 打开系统分享选择器: 文字取最后设置的分享内容, 没有则取 setShareContent 的文字 */
	public void openShare(Activity activity, boolean forceLogin) {
		String text = shareText;
		String subject = shareText;
		if (shareMedia != null && shareMedia.getShareContent() != null) {
			text = shareMedia.getShareContent();
			if (shareMedia.getTitle() != null) {
				subject = shareMedia.getTitle();
			}
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, subject);
		send.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(send, subject));
	}

	/** 本机 id (ANDROID_ID, 没有则生成一次存起来) 与平台名合成的稳定 id */
	private static String accountId(Context context, SHARE_MEDIA platform) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(device)) {
			SharedPreferences sp = context.getSharedPreferences("umeng_socialize_standin", Context.MODE_PRIVATE);
			device = sp.getString("device_id", null);
			if (device == null) {
				device = UUID.randomUUID().toString();
				sp.edit().putString("device_id", device).commit();
			}
		}
		return UUID.nameUUIDFromBytes((platform.name() + ":" + device).getBytes()).toString().replace("-", "");
	}
}
