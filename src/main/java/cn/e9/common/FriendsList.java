/*
 * Friend adapter whose constructor passes only the context to the base class and ignores type.
 */
package cn.e9.common;

import android.content.Context;

import cn.e9.model.FriendItemManager;

public class FriendsList extends AvaterAdapter<FriendItemManager> {

	public FriendsList(Context context, int type) {
		super(context);
	}
}
