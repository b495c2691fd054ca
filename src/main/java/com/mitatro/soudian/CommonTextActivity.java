/*
 * Shows a title and an HTML-formatted text passed in the launching intent's extras, and can
 * replace that text with content fetched from a server. onCreate binds the views before reading
 * the extras, so headView and txtContent exist when the title and text are set. When a "textUrl"
 * extra is present, a worker thread posts the request and passes the raw reply to handler. handler
 * runs on the main thread and is the only code that touches the views after a fetch. Its what
 * codes are 3 to show the wait dialog, 2 to deliver the result and 1 to show a toast.
 */
package com.mitatro.soudian;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mitatro.soudian.ui.HeadView;
import com.mitatro.soudian.util.CommonUtil;
import com.mitatro.soudian.util.NetUtil;
import com.mitatro.soudian.util.ParseUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公共的文本Activity
 */
public class CommonTextActivity extends BaseFragmentActivity implements View.OnClickListener,HeadView.OnHeadViewClickListener{
	private Context context;
	private HeadView headView;
	private TextView txtContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before findViews, which passes context to getBitmapFromRes for the back
		// icon.
		context =this;
		setContentView(R.layout.activity_commontext);
		findViews();
		getIntentParam();
	}
	
	/**
	 * 获取传递的参数
	 */
	private void getIntentParam(){
		Bundle bundle = getIntent().getExtras();
		// With no extras there is nothing to display, so the screen shows a toast and closes; the
		// return keeps the code below from running, since finish does not end the method.
		if (bundle ==null || bundle.isEmpty()) {
			CommonUtil.UToastShort(context, "传递参数错误");
			finish();
			return;
		}
		
		//头部title
		if (bundle.containsKey("title")) {
			// The title goes through Html.fromHtml and back to plain text, so markup is dropped
			// and entities such as &amp; show as literal characters in the head bar.
			String title = bundle.getString("title").toString().trim();
			headView.setTitleTxt(Html.fromHtml(title).toString());
		}else {
			headView.setTitleTxt("");
		}
		//文本内容
		if (bundle.containsKey("content")) {
			// Local content is shown at once; if textUrl is also given, the fetched text later
			// overwrites it.
			String content = bundle.getString("content").toString().trim();
			content = lineBreaksToParagraphs(content);
			txtContent.setText(Html.fromHtml(content));
		}else {
			txtContent.setText("");
		}
		
		//是否需要从服务端获取文本内容
		if (bundle.containsKey("textUrl")) {
			String url= bundle.getString("textUrl");
			// The network call blocks, so it runs on its own thread and reports back only through
			// handler messages.
			new Thread(new GetWebTextRunnable(url)).start();
		}
	}
	
	/**
	 * Replaces each line break (CRLF, lone CR or lone LF) with two <br> tags, so Html.fromHtml
	 * shows a blank line between paragraphs; for example "a\nb" becomes "a<br><br>b". Text without
	 * breaks comes back unchanged.
	 */
	private String lineBreaksToParagraphs(String content){
	     Pattern CRLF = Pattern.compile("(\r\n|\r|\n|\n\r)"); 
	     Matcher m = CRLF.matcher(content);
	     if(m.find()){
	       content = m.replaceAll("<br><br>");
	     }
	     return content;
	}
	/**
	 * Each line break becomes a single <br>, so lines follow each other with no blank line between
	 * them.
	 */
	private String lineBreaksToBr(String content){
		return  content.replaceAll("(\r\n|\r|\n|\n\r)","<br>");
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what ==1) {//toast提示
				CommonUtil.UToastShort(context, msg.obj+"");
			}else if (msg.what==2) {//请求结果
				setWaitDialogVisibility(false);
				String result = msg.obj+"";
				if (CommonUtil.isEmpty(result)) {
					CommonUtil.UToastShort(context, "网络请求失败");
				}else {
					// Only return code "0" counts as success; its text is parsed out, its breaks
					// are doubled and it is rendered as HTML, while any other code shows the
					// server's message.
					if (!CommonUtil.getReturnCode(result).equals("0")) {
						String errMsg = CommonUtil.getReturnMsg(result);
						CommonUtil.UToastShort(context, errMsg);
					}else {
						String content = ParseUtil.parseGetWebTextRunnable(result);
						content = lineBreaksToParagraphs(content);
						txtContent.setText(Html.fromHtml(content));
					}
				}
			}else if (msg.what==3) {//等待对话框
				setWaitDialogVisibility(true);
			}
		}
	};
	
	
	/**
	 * 网络请求
	 */
	class GetWebTextRunnable implements Runnable {
		String url;
		public GetWebTextRunnable(String url) {
			this.url = url;
		}
		@Override
		public void run() {
			//正在加载
			handler.sendEmptyMessage(3);
			//请求参数
			HashMap<String, String> hashMap = new HashMap<String, String>();

			// No request parameters are sent, so the URL alone identifies the content.
			String result =NetUtil.getPostWebPageTxt(url, hashMap);
			Log.d("NET", url+"+++"+result);
			// Sent as what=2, so handler closes the wait dialog that message 3 opened before it
			// handles the reply.
			Message mess= new Message();
			mess.what=2; 
			mess.obj = result;
			handler.sendMessage(mess);
		}
	}
	
	
	public void findViews() {
		headView =(HeadView)findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context, R.drawable.menu_back));
		headView.setRightImg(null);
		headView.setOnHeadViewClickListener(this);
		
		txtContent = (TextView)findViewById(R.id.txtContent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Only the head bar's back image is handled; other ids do nothing.
		case R.id.imgMenuLeft://返回
			callSystemBack();
			break;
		default:
			break;
		}
	}
}
