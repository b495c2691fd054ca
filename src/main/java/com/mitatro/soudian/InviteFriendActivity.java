/*
 * Invite-friend screen: it shows the user's invitation code from StaticClass.hashMapUserInfo and,
 * when the invite button is tapped, shares a title, text and link built from that code.
 * configPlatforms registers the Umeng social SDK handlers and per-platform content for Sina, QQ,
 * QZone, WeChat, WeChat Moments and SMS, then the share panel opens with a chosen platform list.
 * onActivityResult passes results back to the SDK's SSO handler, and onDestroy clears the SDK's
 * listeners.
 */
package com.mitatro.soudian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mitatro.soudian.ui.HeadView;
import com.mitatro.soudian.util.CommonUtil;
import com.mitatro.soudian.util.StaticClass;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class InviteFriendActivity extends BaseFragmentActivity implements View.OnClickListener,HeadView.OnHeadViewClickListener{
	private Context context;
	private Activity activity;
	
	private HeadView headView;
	private Button btnInvited;
	private TextView txtCode,txtMessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitedfriend);
		context=this;
		activity=this;
		findViews();
		
		// Needs findViews to have run first, since it writes into txtCode and txtMessage.
		setLocalData();
		
	}
	private void setLocalData() {
		// Expects the shared user-info map to be filled already; a successful login or password
		// reset stores it.
		txtCode.setText(StaticClass.hashMapUserInfo.get("invitation_code"));
		
		String message="邀请好友成功加入搜电,您即可获得";
		// The highlighted amount is added as markup, so the message is rendered through
		// Html.fromHtml rather than set as plain text.
		message+=CommonUtil.formatTxtColor("5元礼券", "#30c18a");
		txtMessage.setText(Html.fromHtml(message));
	}
	public void findViews(){
		headView=(HeadView)findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context, R.drawable.menu_back));
		headView.setTitleTxt("分享有礼");
		headView.setRightTxt("");
		headView.setOnHeadViewClickListener(this);
		
		btnInvited=(Button) findViewById(R.id.btnInvited);
		btnInvited.setOnClickListener(this);
		txtCode=(TextView)findViewById(R.id.txtCode);
		txtMessage=(TextView)findViewById(R.id.txtMessage);
	}
	@Override
	public void onClick(View v) {
		int viewId=v.getId();
		if (viewId==R.id.imgMenuLeft) {
			callSystemBack();
		}else if (viewId==R.id.txtMenuRight) {
			
		}else if (viewId==R.id.btnInvited) {
			String title="怕没电？搜电为您无忧充电";
			String content="立即加入搜电， 双方均将获取5元赠送礼券,邀请码为 :"+StaticClass.hashMapUserInfo.get("invitation_code");
			String url="http://www.charge-share.example/fx/index/InviteUser?invitation_code="+StaticClass.hashMapUserInfo.get("invitation_code");
			
			// Must come before setPlatforms and openShare so that handlers and content are
			// registered when the panel opens.
			configPlatforms(title,content,url);
			// The panel lists WeChat, QQ, QZone, SMS and email; the WeChat Moments handler added
			// in addWXPlatform is not offered here.
			mControllerShare.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL);
			
			mControllerShare.openShare(activity, false);
		}
	}
	private void sharePlatform() {
		mControllerShare.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
		mControllerShare.openShare(activity, false);
	}
	/**
	 * Created when the activity object is constructed, so it exists before onCreate and every
	 * helper can use it.
	 */
	public final UMSocialService mControllerShare = UMServiceFactory.getUMSocialService("com.umeng.share");
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("DYL", requestCode+"=界面返回="+resultCode);
		// The SDK looks up a handler by request code; for results that are not from its login
		// flows this returns null and nothing is forwarded.
		UMSsoHandler ssoHandler = mControllerShare.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any exception from the SDK cleanup is swallowed so the activity still finishes tearing
		// down.
		try {
			mControllerShare.getConfig().cleanListeners();
		} catch (Exception e) {
		}
		
	}

	private void configPlatforms(String title,String content,String url) {
		// A single launcher-icon image is shared by every platform's content.
		UMImage localImage = new UMImage(activity, R.drawable.ic_launcher);
		addSinaPlatform(title, content, url, localImage);
		addQQQZonePlatform(title, content, url, localImage);
		addWXPlatform(title, content, url, localImage);
		addSMSPlatform(title, content, url, localImage);
		// Default text for platforms without content of their own: title, text and link joined
		// with dashes.
		mControllerShare.setShareContent(title+"-----"+content+"----详情见"+url);
		mControllerShare.setShareImage(localImage);
	}
	
	/**
	 * 新浪微博
	 */
	private void addSinaPlatform(String title,String content,String url,UMImage localImage){
		// Only registers the Sina handler; the title, content, url and image passed in are not
		// used.
		mControllerShare.getConfig().setSsoHandler(new SinaSsoHandler());
	}
	/**
	 *  手机短信分享
	 */
	private void addSMSPlatform(String title,String content,String url,UMImage localImage) {
		SmsHandler smsHandler = new SmsHandler();
		SmsShareContent smsContent=new SmsShareContent();
		// The SMS body uses the same joined text as the default content, so the link is sent
		// inline.
		smsContent.setShareContent(title+"-----"+content+"----详情见"+url);
		mControllerShare.setShareMedia(smsContent);
		smsHandler.addToSocialSDK();
	}

	/**
	 * 微信分享
	 */
	private void addWXPlatform(String title,String content,String url,UMImage localImage) {
		String appId = context.getString(R.string.UM_WeiXin_APPID);
		String appSecret = context.getString(R.string.UM_WeiXin_APPKEY);
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();

		// 设置微信分享内容
		WeiXinShareContent weixinContent=new WeiXinShareContent();
		weixinContent.setShareContent(content);
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(url);
		weixinContent.setShareMedia(localImage);
		mControllerShare.setShareMedia(weixinContent);

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		// A second WeChat handler with setToCircle(true) adds Moments as its own target.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	/**
	 * qq，Qzone
	 */
	private void addQQQZonePlatform(String title,String content,String url,UMImage localImage) {
		String appId = context.getString(R.string.UM_QQ_APPID);
		// QQ and QZone are registered with the same app id and key.
		String appKey = context.getString(R.string.UM_QQ_APPKEY);
		//设置qq
		// 添加QQ支持, 并且设置QQ分享内容的target url
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId,
				appKey);
		QQShareContent qqContent=new QQShareContent();
		qqContent.setShareContent(content);
		qqContent.setTitle(title);
		qqContent.setTargetUrl(url);
		qqContent.setShareMedia(localImage);
		qqSsoHandler.addToSocialSDK();
		mControllerShare.setShareMedia(qqContent);

		// 设置qq空间
		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId,
				appKey);
		//设置分享内容
		QZoneShareContent qZoneContent=new QZoneShareContent();
		qZoneContent.setShareContent(content);
		qZoneContent.setTitle(title);
		qZoneContent.setTargetUrl(url);
		qZoneContent.setShareMedia(localImage);
		qZoneSsoHandler.addToSocialSDK();
		// Each setShareMedia call registers content of a different platform-specific type, so the
		// QQ and QZone content sit alongside each other instead of replacing one another.
		mControllerShare.setShareMedia(qZoneContent);
	}
	
}
