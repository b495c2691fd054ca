/*
 * Lists help entries, one row per map, filling the row's text from the map's "title" entry.
 * getView inflates the item layout only when no recycled row is offered. It keeps the text view in
 * a ViewHolder tag, so recycled rows skip the lookup.
 */
package com.mitatro.soudian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitatro.soudian.R;

import java.util.HashMap;
import java.util.List;

/**
 * 帮助列表：每行一个条目的标题
 */
public class HelpAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, String>> list;

	public HelpAdapter(Context context, List<HashMap<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return list == null ? 0 : list.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_help, null);
			holder = new ViewHolder();
			holder.txtHelpTitle = (TextView) convertView.findViewById(R.id.txtHelpTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A map without "title" sets null, which the TextView shows as blank.
		holder.txtHelpTitle.setText(list.get(position).get("title"));
		return convertView;
	}

	class ViewHolder {
		TextView txtHelpTitle;
	}
}
