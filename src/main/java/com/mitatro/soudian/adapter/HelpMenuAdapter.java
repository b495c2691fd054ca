/*
 * Reuses the help-list adapter unchanged, so each row shows the map's "title" entry in the help
 * item layout.
 */
package com.mitatro.soudian.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * 网点帮助对话框：每行一条帮助内容（ParseUtil 存在 title 下），行同帮助列表
 */
public class HelpMenuAdapter extends HelpAdapter {

	public HelpMenuAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, list);
	}
}
