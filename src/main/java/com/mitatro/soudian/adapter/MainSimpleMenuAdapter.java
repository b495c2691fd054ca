/*
 * Builds shortcut menu rows from maps with a text and an optional icon resource id, and also
 * inserts spacer rows. A "resid" of "" gives a disabled TextView spacer. Any other value gives an
 * inflated row whose icon shows only when the value parses to a non-negative int. Menu rows are
 * recycled through a holder in the view tag.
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

/**
 * 快捷菜单的Adapter显示
 * 
 */
public class MainSimpleMenuAdapter extends BaseAdapter{

	private Context context;
	private List<HashMap<String, String>> list;
	int resLayout;
	
	public MainSimpleMenuAdapter(Context context,List<HashMap<String, String>> list,int resLayout){
		this.list=list;
		this.context=context;
		this.resLayout = resLayout;
		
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
		
		View mainView = null;
		ViewHolder holder = null;
		
		
		// Without a "resid" key the default "-1" parses to -1, so the row shows text but no icon.
		String strResId = "-1";
		if(list.get(position).containsKey("resid")){
			strResId = list.get(position).get("resid")+"";
		}
		int resId = -1;
		// A value that is not an int, such as "" or the "null" produced from a null entry, leaves
		// resId at -1.
		try {
			resId = Integer.parseInt(strResId);
		} catch (Exception e) {
		}
		
		
		//空格
		if("".equals(strResId)){
			// A new untagged TextView is created for every spacer, so it is never reused as a menu
			// row.
			TextView txt = new TextView(context);

			int dimen = CommonUtil.convertPxToDip(context,10);
			txt.setHeight(dimen);
			txt.setEnabled(false);
			txt.setClickable(false);
			
			mainView = txt;
		
		}else{
			
			// Menu rows reuse convertView through the holder in its tag; a spacer row has none.
			if(convertView==null||convertView.getTag()==null){
				convertView = LayoutInflater.from(context).inflate(resLayout, null);
				holder = new ViewHolder();
				holder.resourceListItemImg = (ImageView) convertView.findViewById(R.id.menuIco);
				holder.resourceListItemTxt = (TextView) convertView.findViewById(R.id.menuTxt);
				
				convertView.setTag(holder);
				
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			HashMap<String, String> hashMap = list.get(position);
			
			//文字
			String restxt = hashMap.get("restxt")+"";
			holder.resourceListItemTxt.setText(restxt);
			
			//图标
			if(resId<0){
				holder.resourceListItemImg.setVisibility(View.GONE );
			}else{
				holder.resourceListItemImg.setVisibility(View.VISIBLE);
				holder.resourceListItemImg.setBackgroundResource(resId);
			}
			
			
			mainView = convertView;
		}
		
		
		return mainView;
	}

	
	class ViewHolder{
		
		ImageView resourceListItemImg;
		TextView resourceListItemTxt;
		
	}
}
