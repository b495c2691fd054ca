/*
 * Builds menu rows from maps holding a text, an optional icon resource id and an optional badge
 * count, and also builds spacer rows. The "resid" string chooses the row kind. An empty string
 * yields a disabled TextView spacer, and anything else yields a menu row whose icon shows only
 * when the string parses to a non-negative int. A stored "isMessageOn" preference, read on every
 * getView, decides whether badges may appear at all.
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
import com.mitatro.soudian.ui.MyRoundTxt;
import com.mitatro.soudian.util.CommonUtil;
import com.mitatro.soudian.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 主菜单显示
 */
public class MainMenuAdapter extends BaseAdapter{

	private Context context;
	private List<HashMap<String, String>> list;
	private int resLayout;
	/**
	 * Recomputed from preferences at the start of each getView, so a changed setting takes effect
	 * on the next row drawn.
	 */
	private boolean flag = true;
	
	public MainMenuAdapter(Context context,List<HashMap<String, String>> list,int resLayout){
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
		
		String isMessageOn = SharedPreferencesUtil.getSharePerence(context, "isMessageOn", "true");
		
		if("true".equals(isMessageOn)){
			flag = true;
		}else{
			flag = false;
		}
		
		
		// Worked cases follow. With no "resid" key, the value stays "-1" and the row has no icon.
		// A "resid" of "" fails parsing, leaves resId at -1 and becomes a spacer. A key mapped to
		// null becomes the string "null", fails parsing, and gives a menu row without an icon.
		String strResId = "-1";
		if(list.get(position).containsKey("resid")){
			strResId = list.get(position).get("resid")+"";
		}
		int resId = -1;
		try {
			resId = Integer.parseInt(strResId);
		} catch (Exception e) {
		}
		
		
		//空格
		if("".equals(strResId)){
			// The spacer is never tagged, so if the list hands it back as convertView, the check
			// below inflates a new row.
			TextView txt = new TextView(context);

			int dimen = CommonUtil.convertPxToDip(context,10);
			txt.setHeight(dimen);
			txt.setEnabled(false);
			txt.setClickable(false);
			
			mainView = txt;
		
		}else{
			
			// A recycled spacer row has no holder and is not reused.
			if(convertView==null||convertView.getTag()==null){
				convertView = LayoutInflater.from(context).inflate(resLayout, null);
				holder = new ViewHolder();
				holder.resourceListItemImg = (ImageView) convertView.findViewById(R.id.menuIco);
				holder.resourceListItemTxt = (TextView) convertView.findViewById(R.id.menuTxt);
				holder.roundTxt = (MyRoundTxt) convertView.findViewById(R.id.roundTxt);
				
				convertView.setTag(holder);
				
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			HashMap<String, String> hashMap = list.get(position);
			
			//文字
			String restxt = hashMap.get("restxt")+"";
			holder.resourceListItemTxt.setText(restxt);

			//新消息数
			if(flag){
				
				// Only rows whose map has a "resNum" key can show a badge, and the other rows hide
				// it with INVISIBLE as well.
				if(hashMap.containsKey("resNum")){
					holder.roundTxt.setVisibility(View.VISIBLE);
					String resNum = hashMap.get("resNum")+"";
					// An empty count or "0" hides the badge as INVISIBLE, so the badge
					// keeps its space and the row layout does not shift.
					if(CommonUtil.isEmpty(resNum)||"0".equals(resNum)){
						holder.roundTxt.setVisibility(View.INVISIBLE);
					}else{
						holder.roundTxt.setVisibility(View.VISIBLE);
						holder.roundTxt.setText(resNum);
					}
					
				}else{
					holder.roundTxt.setVisibility(View.INVISIBLE);
				}
				
			}else{
				holder.roundTxt.setVisibility(View.INVISIBLE);
			}
			
			
			//图标
			if(resId<0){
				holder.resourceListItemImg.setVisibility(View.GONE );
			}else{
				holder.resourceListItemImg.setVisibility(View.VISIBLE);
				// The icon is applied as the view's background, not as its image source.
				holder.resourceListItemImg.setBackgroundResource(resId);
			}
			
			mainView = convertView;
		}
		
		
		return mainView;
	}

	
	class ViewHolder{
		
		ImageView resourceListItemImg;
		TextView resourceListItemTxt;
		MyRoundTxt roundTxt;
	}
}
