// Stand-in for the AlertView library's button callback: position from 0, cancel is -1.
package com.bigkoo.alertview;

public interface OnItemClickListener {
	void onItemClick(Object o, int position);
}
