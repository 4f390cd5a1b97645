/*
 * Shows a titled dialog that lists strings, one row per array element, built from the dialog_list
 * layout. Both constructors pass that layout to SetContentView, so setTitle and showItem can find
 * tv_title and lv_infor by id. showItem stores the array in a field that the inner adapter reads
 * on every getCount, getItem and getView call. Row clicks go straight to the caller's listener,
 * whose position argument indexes that same array.
 */
package com.brinevan.logistics.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinevan.bgjxh.activity.R;

public class GeneralDialogList extends PublicDialog {
	public GeneralDialogList(Context context) {
		super(context);
		SetContentView(R.layout.dialog_list);
	}

	public GeneralDialogList(Context context, int style) {
		super(context, style);
		SetContentView(R.layout.dialog_list);
	}

	/**
	 * 设置标题
	 * 
	 * @param sTitle
	 */
	@Override
	public void setTitle(CharSequence sTitle) {
		TextView tvTitle = (TextView) this.findViewById(R.id.tv_title);
		tvTitle.setText(sTitle);
	}

	/**
	 * Shared with MyAdapter. While it is null, getCount returns 0, so the list shows empty instead
	 * of failing.
	 */
	private String[] arr;

	/**
	 * 显示功能列表
	 */
	public void showItem(String[] arr, AdapterView.OnItemClickListener onClick) {
		this.arr = arr;
		ListView gvList = (ListView) this.findViewById(R.id.lv_infor);
		// A new adapter is built on each call and replaces any earlier one.
		MyAdapter adapter = new MyAdapter(getContext());
		gvList.setAdapter(adapter);
		gvList.setOnItemClickListener(onClick);
	}

	/**
	 * 适配器
	 * 
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		private MyAdapter(Context context) {
			// 根据context上下文加载布局
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return arr == null ? 0 : arr.length;
		}

		@Override
		public Object getItem(int position) {
			return arr[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A reused row already carries its ViewHolder as its tag, so only newly inflated rows
			// pay for findViewById.
			ViewHolder holder = null;
			// ListView为了提高效率，对convertView进行了重用
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.dialog_list_item, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(arr[position]);
			return convertView;
		}
	}

	/**
	 * ListView的优化策略：Item View 的重用和ViewHolder的使用
	 * 
	 */
	private static class ViewHolder {
		public TextView tv_name;
	}
}
