// Stand-in for the Umeng social SDK's share image; the system chooser carries text only.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, int resId) {
	}
}
