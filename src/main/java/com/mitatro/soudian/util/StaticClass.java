package com.mitatro.soudian.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 全局共享的运行期数据
 */
public class StaticClass {
	/** 是否已登录 */
	public static boolean isLogin = false;
	/** 当前登录用户信息 (ParseUtil.parseLoginRunnable 的结果) */
	public static HashMap<String, String> hashMapUserInfo = new HashMap<String, String>();
	/** 最近打开的商家信息 */
	public static HashMap<String, String> hashMapStoreInfo = new HashMap<String, String>();
	/** 商家网点帮助条目 (id, title) */
	public static List<HashMap<String, String>> listMenuHelp = new ArrayList<HashMap<String, String>>();
}
