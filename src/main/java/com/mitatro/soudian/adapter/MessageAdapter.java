/*
 * Fills message rows from maps with a round-cornered network thumbnail loaded through the parent
 * loader, an HTML-cleaned title and content, a relative time and an unread dot. Rows are recycled
 * through a ViewHolder in the view tag.
 */
package com.mitatro.soudian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitatro.soudian.R;
import com.mitatro.soudian.ui.CircleImageView;
import com.mitatro.soudian.util.CommonUtil;
import com.mitatro.soudian.util.NetUtil;

import java.util.HashMap;
import java.util.List;

public class MessageAdapter extends MyBaseAdapter{

	private Context context;
	private List<HashMap<String, String>> list;
	
	
	public MessageAdapter(Context context,List<HashMap<String, String>> list){
		super(context);
		this.list=list;
		this.context=context;
	}
	
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
			holder = new ViewHolder();
			holder.imgMessage = (CircleImageView) convertView.findViewById(R.id.imgMessage);
			holder.txtMessageTitle = (TextView) convertView.findViewById(R.id.txtMessageTitle);
			holder.txtMessageTime = (TextView) convertView.findViewById(R.id.txtMessageTime);
			holder.txtMessageTContent = (TextView) convertView.findViewById(R.id.txtMessageTContent);
			holder.imgNotRead = (ImageView) convertView.findViewById(R.id.imgNotRead);
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		HashMap<String, String> hashMap = list.get(position);
		
		//小图标
		String pic = hashMap.get("pic");
		pic = NetUtil.getImageUrl(context, pic);
		// Uses the parent's overload with corner radius 25, while the borrow list uses the
		// one-argument default of 1.
		setNetImage(pic, holder.imgMessage, 25);

		//标题
		String title = hashMap.get("title");
		title = CommonUtil.formatHtmlString(title);
		holder.txtMessageTitle.setText(title);
		
		//内容
		String content =  hashMap.get("content");
		content = CommonUtil.formatHtmlString(content);
		holder.txtMessageTContent.setText(content);
		
		//时间
		String time = hashMap.get("time");
		// Order matters. formatHtmlString runs first, then mill2timeYMDHMS turns the millisecond
		// string into date text. getTimeBefore works on that formatted date, not on the raw
		// milliseconds.
		time = CommonUtil.formatHtmlString(time);
		time = CommonUtil.mill2timeYMDHMS(time);
		time = CommonUtil.getTimeBefore(time);
		holder.txtMessageTime.setText(time);
		
		//是否已读
		String bool = hashMap.get("bool");
		// "0" marks a read message and hides the dot with INVISIBLE, and any other value, or a
		// missing key, shows it.
		if("0".equals(bool)){
			holder.imgNotRead.setVisibility(View.INVISIBLE);
		}else{
			holder.imgNotRead.setVisibility(View.VISIBLE);
		}

		
		
		return convertView;
	}

	/**
	 * Caches the five row views found at inflation for reuse with recycled rows.
	 */
	class ViewHolder{
		
		CircleImageView imgMessage;
		TextView txtMessageTitle;
		TextView txtMessageTime;
		TextView txtMessageTContent;
		ImageView imgNotRead;
	}
}
