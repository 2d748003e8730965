/*
 * Shows habit member avatars as bare ImageViews and pages them in from the network. Binding the
 * last position calls loadMore while the manager reports more data. The request uses the current
 * count as its offset, and the callback parses the reply into the manager. The loading flag keeps
 * at most one request in flight and is cleared on both success and failure.
 */
package cn.e9.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.e9.R;
import cn.e9.config.HostUrlConfig;
import cn.e9.constant.RespCodes;
import cn.e9.http.HttpUtil;
import cn.e9.http.NetworkObj;
import cn.e9.http.NetworkResult;
import cn.e9.model.AvatarItem;
import cn.e9.model.AvatarItemManager;
import cn.e9.network.NetWork;
import cn.e9.network.NetWorkErrCode;
import cn.e9.network.NetWorkListener;

public class HabitAvatarItemAdapter extends AvaterAdapter<AvatarItemManager> {
	 NetWork network ;
	 /**
	  * Guards loadMore against repeat requests while the last row keeps being rebound.
	  */
	 boolean loading = false;
	 String habitId;
	public HabitAvatarItemAdapter(Context context,String habitId,HabitAvatarListener listener) {
		super(context);
		this.habitId = habitId;
		this.listener = listener;
		itemManager = new AvatarItemManager();
		// Because an empty adapter binds no positions, the first page needs an explicit loadMore
		// call; hasMore starts true so paging then continues from getView.
		itemManager.setHasMore(true);
		
		network = new NetWork(context);
		
		network.setListener(new NetWorkListener(){
			@Override
			public void OnNetFinish(int errCode, Object param) {	
				NetworkObj networkObj = (NetworkObj)param;
			 	
			 	if (errCode != NetWorkErrCode.NETWORK_ERRCODE_NONE ) {
			 		loading = false;
			 		return;
			 	}
			 	
			 	String resultString = HttpUtil.convertByteToString(networkObj.getData());
			 	NetworkResult result = HttpUtil.processToNetworkResutlt(resultString);
			 	
			 	if (result.getResultCode() == RespCodes.ACTION_SUCCESS) {
			 		// The count is read before parse, so the listener fires only when this reply
			 		// filled an empty adapter, i.e. for the first page.
			 		int num = getCount();
					parse(result.getResultContent());
					if  (num == 0)
						HabitAvatarItemAdapter.this.listener.OnGetAvatarSuccess(getCount());
			 	}
			 	
			 	loading = false;
			}
			 
			 @Override
			public void OnNetStart(int errCode, Object param) {
		
			}

		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AvatarItem item = (AvatarItem) getItem(position);
		ImageView img ;

		if (convertView instanceof ImageView) {
			img = (ImageView) convertView;
		}else {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				      Context.LAYOUT_INFLATER_SERVICE);
			img = (ImageView)inflater.inflate(R.layout.filter_img, null);
			imageViews.add(img);
		}

		if (item != null) {
			setAvater(img, item.headImgTnUrl);
		}
		
		// With 20 avatars, binding position 19 requests the page starting at offset 20.
		if (position == getCount() -1) {
			if (itemManager.isHasMore()) {
				loadMore();
			}
		}
		
		return img;
	}
	
	public void loadMore() {
		if (loading) 
			return;
		loading = true;
		
		  network.startNetWork(HostUrlConfig.getHabitHeadImgListUrl(habitId, getCount()), null);
	}
	final HabitAvatarListener listener;
	
	public interface HabitAvatarListener {
		public void OnGetAvatarSuccess(int num);
	}
}
