/*
 * Shows one row per map with a round text badge, a title, a time and a count, copying four string
 * fields straight into the inflated layout. getView inflates a fresh layout on every call and
 * never looks at convertView, so no row view is reused.
 */
package com.mitatro.soudian.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitatro.soudian.R;
import com.mitatro.soudian.ui.MyRoundTxt;

import java.util.HashMap;
import java.util.List;

/**
 * 当前状态
 */
public class CurrentStateAdapter extends BaseAdapter{

	private Context context;
	private List<HashMap<String, String>> list;
	int resLayout;
	
	public CurrentStateAdapter(Context context,List<HashMap<String, String>> list){
		this.list=list;
		this.context=context;	

	}
	
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		// Passing a null parent to inflate drops the root's layout_ attributes from the item XML.
		RelativeLayout  itemView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_currentstate, null);//获取一个view对象
		
		MyRoundTxt myRoundTxt = (MyRoundTxt)itemView.findViewById(R.id.myRoundTxt);
		TextView txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
		TextView txtTime = (TextView) itemView.findViewById(R.id.txtTime);
		TextView txtCount = (TextView) itemView.findViewById(R.id.txtCount);

		// Logs each position as it is drawn under the "DYL" tag.
		Log.d("DYL", "进入"+position);
		// Concatenating with "" turns a missing key into the literal text "null" instead of
		// throwing.
		myRoundTxt.setText(list.get(position).get("txtImg")+"");
		txtTitle.setText(list.get(position).get("title")+"");
		txtTime.setText(list.get(position).get("time")+"");
		txtCount.setText(list.get(position).get("count")+"");
	
		return itemView;
	}


	class ViewHolder{
		
		MyRoundTxt myRoundTxt;
		TextView txtTitle;
		TextView txtTime;
		TextView txtCount;
	}
}
