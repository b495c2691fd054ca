/*
 * Fills one list row per borrow record from a map of string fields: a network thumbnail loaded
 * through the parent class, the place name, the borrow time, the money and a state line. The
 * "bool" field picks one of two branches. A returned record shows its return time, and an open one
 * shows its elapsed use time as coloured HTML. Row views are recycled through a ViewHolder kept in
 * the view tag.
 */
package com.mitatro.soudian.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitatro.soudian.R;
import com.mitatro.soudian.ui.CircleImageView;
import com.mitatro.soudian.util.CommonUtil;
import com.mitatro.soudian.util.NetUtil;
import com.amap.api.maps.model.LatLng;

import java.util.HashMap;
import java.util.List;

public class BorrowStatesAdapter extends MyBaseAdapter{

	private Context context;
	private List<HashMap<String, String>> list;
	private LatLng latLng;
	private int green=0;
	private int blue=0;
	
	/**
	 * The two colour values are read from resources once here rather than once per row.
	 */
	public BorrowStatesAdapter(Context context,List<HashMap<String, String>> list,LatLng latLng){
		super(context);
		this.list=list;
		this.context=context;
		this.latLng = latLng;
		green=context.getResources().getColor(R.color.bg_borrow_green);
		blue=context.getResources().getColor(R.color.bg_borrow_blue);
		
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_borrowstates, null);
			holder = new ViewHolder();

			holder.imgPic = (CircleImageView) convertView.findViewById(R.id.imgPic);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.txtState = (TextView) convertView.findViewById(R.id.txtState);

			holder.borrowTime = (TextView) convertView.findViewById(R.id.borrowTime);
			holder.backUseTime = (TextView) convertView.findViewById(R.id.backUseTime);
			holder.txtMoney = (TextView) convertView.findViewById(R.id.txtMoney);

			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		HashMap<String, String> hashMap = list.get(position);

		
		//是否已经归还
		String bool = hashMap.get("bool");
		
		boolean isBacked = false;
		// Only the exact string "0" counts as returned, so a missing "bool" key gives null and the
		// row is shown as not returned.
		if("0".equals(bool)){
			isBacked = true;
		}else{
			isBacked = false;
		}
					
		
		//小图标
		String pic = hashMap.get("pic");
		pic = NetUtil.getImageUrl(context, pic);
		setNetImage(pic, holder.imgPic);

		//借用网点名称
		String txtName = hashMap.get("borrowed_place");
		holder.txtName.setText(txtName);
		
		
	
		//借用时间
		String borrowed_time = hashMap.get("borrowed_time");
		
		//已归还
		if(isBacked){
			String time = hashMap.get("get_time");
			time = CommonUtil.mill2timeYMDHMS(time);
			holder.backUseTime.setText(time);
			holder.txtState.setText("已归还");
			
		//未归还
		}else{
			String time = hashMap.get("time");
			
			// Any exception while computing or formatting the elapsed time leaves the field blank
			// instead of failing the whole row.
			try {

				//已借用
				String dateRemain = CommonUtil.getDayHourRemain(borrowed_time, time,3);
				
				dateRemain = CommonUtil.formatTxtColor(dateRemain, "#01b2fc");
				String showInfo = "未归还，已使用"+dateRemain;

				// Html.fromHtml renders the markup built by formatTxtColor, so the colour applied
				// there shows in the text.
				holder.backUseTime.setText(Html.fromHtml(showInfo));
					
				
			} catch (Exception e) {
				holder.backUseTime.setText("");
			}
			
			
			holder.txtState.setText("未归还");
		}
		
		
		// This overwrite must stay after the branch above, because the elapsed-time call there
		// needs the unformatted value.
		borrowed_time = CommonUtil.mill2timeYMDHMS(borrowed_time);
		holder.borrowTime.setText(borrowed_time);
		
		
		//金额
		String money = hashMap.get("borrowed_money");
		money = CommonUtil.formatDoubleLength(money,2);
		holder.txtMoney.setText(money);
		
		return convertView;
	}

	/**
	 * Caches the six child views found at inflation so that recycled rows skip findViewById.
	 */
	class ViewHolder{
		
		CircleImageView imgPic;
		TextView txtName;
		TextView txtState;
		TextView borrowTime;
		TextView backUseTime;
		TextView txtMoney;
	}
}
