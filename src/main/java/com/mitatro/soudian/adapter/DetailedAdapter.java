/*
 * Lays out each row in three slots, left, middle and right, from a map whose keys decide what each
 * slot shows. On each side an image key wins over a text key, and a row with neither key hides
 * that slot. The middle slot either shows text or is hidden. Views are recycled through a holder
 * in the tag, so every branch sets visibility explicitly.
 */
package com.mitatro.soudian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitatro.soudian.R;
import com.mitatro.soudian.util.CommonUtil;

import java.util.HashMap;
import java.util.List;

public class DetailedAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, String>> list;
	
	public DetailedAdapter(Context context,List<HashMap<String, String>> list){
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
		

		HashMap<String, String> hashMap = list.get(position);
		ViewHolder holder = null;
		
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_detail, null);
			holder = new ViewHolder();
			
			holder.itemLeftImg = (ImageView) convertView.findViewById(R.id.itemLeftImg);
			holder.itemLeftTxt = (TextView) convertView.findViewById(R.id.itemLeftTxt);
			holder.itemMidTxt = (TextView) convertView.findViewById(R.id.itemMidTxt);
			holder.itemRightImg = (ImageView) convertView.findViewById(R.id.itemRightImg);
			holder.itemRightTxt = (TextView) convertView.findViewById(R.id.itemRightTxt);
			
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		//是否有ico
		if(hashMap.containsKey("leftImg")){
			holder.itemLeftTxt.setVisibility(View.GONE);
			holder.itemLeftImg.setVisibility(View.VISIBLE);
			// The map stores the drawable id as a string, and CommonUtil.getNum turns it into the
			// int passed to setImageResource, with 0 as its second argument.
			int resLeftImg = CommonUtil.getNum(hashMap.get(("leftImg")), 0);
			holder.itemLeftImg.setImageResource(resLeftImg);
		}else{
			// A text entry is checked only when no "leftImg" key exists, so a map holding both
			// keys shows the image.
			if(hashMap.containsKey("leftTxt")){
				holder.itemLeftImg.setVisibility(View.GONE);
				holder.itemLeftTxt.setVisibility(View.VISIBLE);
				String leftTxt = hashMap.get("leftTxt");
				holder.itemLeftTxt.setText(leftTxt);
			}else{
				holder.itemLeftImg.setVisibility(View.GONE);
				holder.itemLeftTxt.setVisibility(View.GONE);
			}
		}

		
		
		//是否有文字
		if(hashMap.containsKey("midTxt")){
			holder.itemMidTxt.setVisibility(View.VISIBLE);
			String txt = hashMap.get("midTxt");
			holder.itemMidTxt.setText(txt);
		}else{
			holder.itemMidTxt.setVisibility(View.GONE);
		}
		
		//是否有ico
		if(hashMap.containsKey("rightImg")){
			holder.itemRightTxt.setVisibility(View.GONE);
			holder.itemRightImg.setVisibility(View.VISIBLE);
			int resRightImg = CommonUtil.getNum(hashMap.get(("rightImg")), 0);
			holder.itemRightImg.setImageResource(resRightImg);
		}else{
			if(hashMap.containsKey("rightTxt")){
				holder.itemRightImg.setVisibility(View.GONE);
				holder.itemRightTxt.setVisibility(View.VISIBLE);
				String rightTxt = hashMap.get("rightTxt");
				holder.itemRightTxt.setText(rightTxt);
			}else{
				holder.itemRightImg.setVisibility(View.GONE);
				holder.itemRightTxt.setVisibility(View.GONE);
			}
		}


		
		return convertView;
	}

	/**
	 * Holds the five slot views found when the row was first inflated.
	 */
	class ViewHolder{
		
		ImageView itemLeftImg;
		TextView itemLeftTxt;
		
		TextView itemMidTxt;

		ImageView itemRightImg;
		TextView itemRightTxt;
		
	}
}
