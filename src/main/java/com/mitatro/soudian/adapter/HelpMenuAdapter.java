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
 * 网点帮助对话框：每行一条帮助内容（ParseUtil 存在 title 下）
 */
public class HelpMenuAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, String>> list;

	public HelpMenuAdapter(Context context, List<HashMap<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_helpmenu, null);
			holder = new ViewHolder();
			holder.txtHelpMenuTitle = (TextView) convertView.findViewById(R.id.txtHelpMenuTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtHelpMenuTitle.setText(list.get(position).get("title"));
		return convertView;
	}

	class ViewHolder {
		TextView txtHelpMenuTitle;
	}
}
