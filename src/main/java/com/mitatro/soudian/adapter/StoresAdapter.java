/*
 * Adapts the nearby-store list. Each row binds one map's picture, name, address, distance and two
 * counts into the store item layout. Rows are recycled through a ViewHolder kept in the view tag.
 * The picture address is built from the server base address and loaded through setNetImage from
 * the base adapter.
 */
package com.mitatro.soudian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitatro.soudian.R;
import com.mitatro.soudian.util.NetUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 附近网点列表：图片、名称、地址、距离、可借/可还数量
 */
public class StoresAdapter extends MyBaseAdapter {

	/**
	 * Also passed to the base adapter; kept here for inflating rows and building image addresses.
	 */
	private Context context;
	private List<HashMap<String, String>> list;

	public StoresAdapter(Context context, List<HashMap<String, String>> list) {
		super(context);
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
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
			// Inflated without a parent, so the layout attributes on the row's root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_stores, null);
			holder = new ViewHolder();
			holder.imgStorePic = (ImageView) convertView.findViewById(R.id.imgStorePic);
			holder.txtStoreName = (TextView) convertView.findViewById(R.id.txtStoreName);
			holder.txtStoreAddress = (TextView) convertView.findViewById(R.id.txtStoreAddress);
			holder.txtStoreDistance = (TextView) convertView.findViewById(R.id.txtStoreDistance);
			holder.txtStoreBorrow = (TextView) convertView.findViewById(R.id.txtStoreBorrow);
			holder.txtStoreBack = (TextView) convertView.findViewById(R.id.txtStoreBack);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, String> hashMap = list.get(position);

		//图片
		setNetImage(NetUtil.getImageUrl(context, hashMap.get("pic")), holder.imgStorePic, 10);
		//名称、地址
		holder.txtStoreName.setText(hashMap.get("username"));
		holder.txtStoreAddress.setText(hashMap.get("address"));
		//距离（米）
		holder.txtStoreDistance.setText(hashMap.get("distance") + "m");
		//可借（在柜的充电宝）、可还（空位）
		holder.txtStoreBorrow.setText("可借:" + hashMap.get("return_power_count"));
		holder.txtStoreBack.setText("可还:" + hashMap.get("loan_power_count"));

		return convertView;
	}

	class ViewHolder {
		ImageView imgStorePic;
		TextView txtStoreName;
		TextView txtStoreAddress;
		TextView txtStoreDistance;
		TextView txtStoreBorrow;
		TextView txtStoreBack;
	}
}
