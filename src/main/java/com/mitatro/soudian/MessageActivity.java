/*
 * Shows the signed-in user's message list and opens a message's text on tap. onResume posts the
 * user's telnumber to the list endpoint on a worker thread. The handler on the main thread fills
 * the adapter's shared list from the reply. A tap either opens CommonTextActivity at once or first
 * posts the message id to a detail endpoint. The handler then opens the screen using the title and
 * content saved at tap time.
 */
package com.mitatro.soudian;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mitatro.soudian.adapter.MessageAdapter;
import com.mitatro.soudian.ui.HeadView;
import com.mitatro.soudian.util.CommonUtil;
import com.mitatro.soudian.util.NetUtil;
import com.mitatro.soudian.util.ParseUtil;
import com.mitatro.soudian.util.SortUtil;
import com.mitatro.soudian.util.StaticClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageActivity extends BaseFragmentActivity implements View.OnClickListener,
		HeadView.OnHeadViewClickListener, AdapterView.OnItemClickListener {

	private Context context;
	private Activity activity;
	private HeadView headView;
	/**
	 * Endpoint URLs resolved once in onCreate through NetUtil: mynews returns the list and
	 * newscontent returns one message's detail.
	 */
	private String mynews, newscontent;
	private ListView listMessage;
	/**
	 * Shared by reference with messageAdapter, so it is cleared and refilled in place and never
	 * replaced; a new list would leave the adapter showing the old instance.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private MessageAdapter messageAdapter = null;
	/**
	 * Title and content of the last tapped row, written on the UI thread in onItemClick and read
	 * later in the what 4 branch; a second tap before a reply arrives overwrites what that reply
	 * opens.
	 */
	private HashMap<String, String> intentHashMap = new HashMap<String, String>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		context = this;
		activity = this;
		mynews = NetUtil.getUrl(context, R.string.mynews);
		newscontent = NetUtil.getUrl(context, R.string.newscontent);
		findViews();
	}

	@Override
	public void onResume() {
		// Refetches on every resume, not only in onCreate, so coming back from a detail screen
		// reloads the list; the request needs telnumber from StaticClass.hashMapUserInfo.
		super.onResume();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("telnumber", StaticClass.hashMapUserInfo.get("telnumber"));
		new Thread(new MyNewsRunnable(mynews, hashMap)).start();
	}

	class MyNewsRunnable implements Runnable {
		String url;
		HashMap<String, String> hashMap = null;

		public MyNewsRunnable(String url, HashMap<String, String> hashMap) {
			this.url = url;
			this.hashMap = hashMap;
		}

		@Override
		public void run() {
			// Sends 3 before the blocking POST so the wait dialog appears on the UI thread; the
			// body goes back as what 2 because views may only be touched from the handler.
			handler.sendEmptyMessage(3);
			String result = NetUtil.getPostWebPageTxt(url, hashMap);
			Log.d("DYL", url + "+++" + result);
			Message mess = new Message();
			mess.what = 2;
			mess.obj = result;
			handler.sendMessage(mess);
		}
	}

	/**
	 * Created as a field, so it runs on the main thread. what 1 toasts obj, 2 is a list reply, 3
	 * shows the wait dialog and 4 is a detail reply. Replies 2 and 4 both hide the dialog first
	 * and treat an empty body as network failure. A return code other than "0" counts as a server
	 * error and its message is toasted; only "0" counts as success.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				CommonUtil.UToastShort(context, "" + msg.obj);
			} else if (msg.what == 2) {
				setWaitDialogVisibility(false);
				String result = "" + msg.obj;
				if (CommonUtil.isEmpty(result)) {
					CommonUtil.UToastShort(context, "网络请求失败");
				} else if (!CommonUtil.getReturnCode(result).equals("0")) {
					String errMsg = CommonUtil.getReturnMsg(result);
					CommonUtil.UToastShort(context, errMsg);
				} else {
					list.clear();
					list.addAll(ParseUtil.parseMyNewRunnable(result));
					if (list != null && list.size() > 0) {
						// Rows are reordered on their "time" value before the adapter redraws.
						SortUtil.bubbleSort(list, "time", false);
						messageAdapter.notifyDataSetChanged();
					} else {
						// Still notified so rows from an earlier load vanish after the clear
						// above.
						messageAdapter.notifyDataSetChanged();
						CommonUtil.UToastShort(context, "消息数据为空");
					}
				}
			} else if (msg.what == 3) {
				setWaitDialogVisibility(true);
			} else if (msg.what == 4) {
				setWaitDialogVisibility(false);
				String result = "" + msg.obj;
				if (CommonUtil.isEmpty(result)) {
					CommonUtil.UToastShort(context, "网络请求失败");
				} else if (!CommonUtil.getReturnCode(result).equals("0")) {
					String errMsg = CommonUtil.getReturnMsg(result);
					CommonUtil.UToastShort(context, errMsg);
				} else {
					// The reply body is not put into intentHashMap; the screen opens with the
					// title and content stored by the tap.
					startActivity(activity, CommonTextActivity.class, intentHashMap);
				}
			}
		}
	};

	private void findViews() {
		headView = (HeadView) findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context, R.drawable.menu_back));
		headView.setTitleTxt("消息");
		headView.setRightImg(null);
		headView.setOnHeadViewClickListener(this);

		listMessage = (ListView) findViewById(R.id.listMessage);
		listMessage.setOnItemClickListener(this);
		messageAdapter = new MessageAdapter(context, list);
		listMessage.setAdapter(messageAdapter);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imgMenuLeft) {
			callSystemBack();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The keys read here (title, content, bool, id) are the ones put into each row map by
		// ParseUtil.parseMyNewRunnable.
		HashMap<String, String> hashMap = (HashMap<String, String>) parent.getAdapter().getItem(position);
		intentHashMap.put("title", hashMap.get("title"));
		intentHashMap.put("content", hashMap.get("content"));
		String bool = hashMap.get("bool");
		// A bool of "0" opens the text with no request. Any other value, including a missing key
		// since "0".equals is null-safe, posts id and telnumber to newscontent. In that case the
		// screen opens only after a what 4 success.
		if ("0".equals(bool)) {
			startActivity(activity, CommonTextActivity.class, intentHashMap);
		} else {
			String msgId = hashMap.get("id");
			String telnumber = StaticClass.hashMapUserInfo.get("telnumber");
			HashMap<String, String> paramHashMap = new HashMap<String, String>();
			paramHashMap.put("id", msgId);
			paramHashMap.put("telnumber", telnumber);
			new Thread(new MyContentRunnable(newscontent, paramHashMap)).start();
		}
	}

	class MyContentRunnable implements Runnable {
		String url;
		HashMap<String, String> hashMap = null;

		public MyContentRunnable(String url, HashMap<String, String> hashMap) {
			this.url = url;
			this.hashMap = hashMap;
		}

		@Override
		public void run() {
			// Same flow as MyNewsRunnable, but replies with what 4 so the handler opens the detail
			// screen instead of refreshing the list.
			handler.sendEmptyMessage(3);
			String result = NetUtil.getPostWebPageTxt(url, hashMap);
			Log.d("DYL", url + "+++" + result);
			Message mess = new Message();
			mess.what = 4;
			mess.obj = result;
			handler.sendMessage(mess);
		}
	}

}
