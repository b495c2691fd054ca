/*
 * Gives list adapters a shared way to show network images through Universal Image Loader. The
 * constructor prepares subsampled decoding options and initialises the global ImageLoader. Each
 * setNetImage call first rebuilds the display options with its corner radius, then asks the loader
 * to display the URL into the view.
 */
package com.mitatro.soudian.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mitatro.soudian.R;
import com.mitatro.soudian.util.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public abstract class MyBaseAdapter extends BaseAdapter {

	/**
	 * Rebuilt by setOption on every setNetImage call, so it holds the radius of the latest call.
	 */
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Context context;
	private ImageLoader imageLoader = null;
	/**
	 * Shared by every options object built here, so all images decode with the same sample size.
	 */
	private BitmapFactory.Options decodingOptions = null;
	
	
	
	/**
	 * 设置图片选项
	 * @param round
	 */
	private void setOption(int round) {
		
		// The same drawable is used while loading, for an empty URI and on failure, and images are
		// cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_no_roundimg)
		.showImageForEmptyUri(R.drawable.default_no_roundimg)
		.showImageOnFail(R.drawable.default_no_roundimg)
		.cacheInMemory()
		.cacheOnDisc()
		.displayer(new RoundedBitmapDisplayer(round))
		.decodingOptions(decodingOptions)
		.build();
		
	}

	
	public MyBaseAdapter(Context context) {
		super();
		this.context = context;
		decodingOptions = new BitmapFactory.Options();
		// An inSampleSize of 3 asks BitmapFactory to decode a reduced bitmap instead of the
		// full-size image.
		decodingOptions.inSampleSize = 3;
		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, so each adapter constructed here runs init on
		// the same instance with a default configuration.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	

	/**
	 * 加载网络图片，圆角为1
	 * @param urlPath
	 * @param imageView
	 */
	public void setNetImage(String urlPath, ImageView imageView) {
		
		setOption(1);
		
		// Must follow setOption, since displayImage reads the options field that was just rebuilt.
		imageLoader.displayImage(urlPath, imageView, options,
				animateFirstListener);
		
	}
	
	/**
	 * 加载网络图片，指定圆角
	 * @param urlPath
	 * @param imageView
	 * @param round
	 */
	public void setNetImage(String urlPath, ImageView imageView, int round) {
		
		setOption(round);
		
		imageLoader.displayImage(urlPath, imageView, options,
				animateFirstListener);
		
	}

}
