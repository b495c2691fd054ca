/*
 * Builds Android slide animations that move a view by its own size over 500 ms. Offsets use
 * RELATIVE_TO_SELF, so 1.0f means one full width or height of the animated view on any screen. Two
 * methods slide horizontally and two slide vertically. Each call returns a new instance, so
 * separate views can run them independently. Only the horizontal show animation keeps its end
 * position; callers of the others must set view visibility themselves.
 */
package com.mitatro.soudian.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 动画工具类
 * 
 * @文件名 AnimationUtil.java
 */
public class AnimationUtil {
	/**
	 * 水平显示动画
	 * 
	 * @return
	 */
	public static TranslateAnimation getHorShowAnimation() {
		// X runs from -1.0, one own width to the left, to 0, the laid-out position, so the view
		// slides in from the left of its own spot.
		TranslateAnimation mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(500);
		// Fill-after keeps the view where the slide ends; fill-before applies the start offset if
		// the animation is delayed.
		mShowAction.setFillAfter(true);
		mShowAction.setFillBefore(true);
		return mShowAction;
	}

	/**
	 * 水平隐藏动画
	 * 
	 * @return
	 */
	public static TranslateAnimation getHorHideAnimation() {
		// Slides from rest one own width to the left, back where the show animation starts.
		TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		// Without fill-after the view returns to its laid-out place when the slide ends, so hiding
		// it is left to the caller.
		mHiddenAction.setFillAfter(false);
		mHiddenAction.setFillBefore(true);
		mHiddenAction.setDuration(500);
		return mHiddenAction;
	}
	
	/**
	 * 底部弹出动画
	 * 
	 * @return
	 */
	public static TranslateAnimation getBotomInAnimation() {
		// Y runs from 1.0, one own height below, to 0, so the view rises into place from
		// underneath.
		TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mHiddenAction.setFillAfter(false);
		mHiddenAction.setFillBefore(true);
		mHiddenAction.setDuration(500);
		return mHiddenAction;
	}
	
	/**
	 * 底部关闭动画
	 * 
	 * @return
	 */
	public static TranslateAnimation getBotomOutAnimation() {
		// This is the reverse of the bottom-in slide: Y runs from 0 to 1.0, moving the view down
		// by its own height.
		TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		mHiddenAction.setFillAfter(false);
		mHiddenAction.setFillBefore(true);
		mHiddenAction.setDuration(500);
		return mHiddenAction;
	}
}
