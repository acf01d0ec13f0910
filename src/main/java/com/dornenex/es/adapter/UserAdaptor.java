/*
 * Supplies list rows from a list of UserModel, inflating the given layout resource and filling
 * each row with the user's group and name. New rows store their four child views in a ViewCache
 * kept in the view's tag, so recycled rows skip the findViewById lookups. The adapter holds one
 * selected index. setSelectedPosition only stores it, and a row shows the change the next time
 * getView runs for it.
 */
package com.dornenex.es.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralronex.pro.system.R;
import com.dornenex.es.entity.UserModel;

import java.util.List;

public class UserAdaptor extends BaseAdapter {
	private LayoutInflater inflater;
	private List<UserModel> users;
	/**
	 * Layout id that is inflated for each new row. It must contain the four view ids looked up in
	 * getView.
	 */
	private int resource;
	//选择的位置
	private int selectedPosition = -1;
	public UserAdaptor(Context cont,List<UserModel> users,int resource) {
		this.users = users;
		this.resource=resource;
		inflater = (LayoutInflater) cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return users.size();
	}

	public Object getItem(int position) {
		return users.get(position);
	}

	public long getItemId(int position) {
		// The id is the list position itself, so it stays valid only while the list is not
		// reordered.
		return position;
	}
	//选中某项
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}
	public View getView(final int posintion, View convertView, ViewGroup viewGroup) {
		final TextView nameView;
		TextView groupView;
		RelativeLayout rlayout;
		RadioButton rbtn;
		
		if (convertView == null) {
			// With a null parent, the root's layout attributes from the parent are not applied.
			convertView = inflater.inflate(resource, null);
			groupView = (TextView) convertView.findViewById(R.id.textView_usergroup);
			nameView = (TextView) convertView.findViewById(R.id.textView_username);
			rlayout = (RelativeLayout) convertView.findViewById(R.id.useritem_title);
			rbtn = (RadioButton) convertView.findViewById(R.id.user_radiochecked);
			ViewCache cache = new ViewCache();
			cache.groupView = groupView;
			cache.nameView = nameView;
			cache.rlayout = rlayout;
			cache.rbtn=rbtn;
			convertView.setTag(cache);
		} else {
			// A recycled view always carries the ViewCache attached when it was first inflated
			// above.
			ViewCache cache = (ViewCache) convertView.getTag();
			nameView = cache.nameView;
			groupView = cache.groupView;
			rlayout = cache.rlayout;
			rbtn=cache.rbtn;
		}
		//设置状态
		if(selectedPosition==posintion){
			groupView.setSelected(true);
			nameView.setPressed(true);
			rbtn.setPressed(true);
			rbtn.setChecked(true);
			rlayout.setBackgroundColor(Color.rgb(3, 118, 238));
		} else {
			groupView.setSelected(false);
			nameView.setPressed(false);
			rbtn.setPressed(false);
			rbtn.setChecked(false);
			rlayout.setBackgroundColor(Color.TRANSPARENT);
		}
		// The position comes straight from the list view and must lie between 0 and size minus
		// one.
		UserModel user = users.get(posintion);
		groupView.setText(user.getGroup());
		nameView.setText(user.getUserName());
		return convertView;
	}

	/**
	 * 优化
	 */
	private final class ViewCache {
		public TextView groupView;
		public TextView nameView;
		public RelativeLayout rlayout;
		public RadioButton rbtn;
	}
}
