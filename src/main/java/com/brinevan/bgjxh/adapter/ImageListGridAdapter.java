/*
 * Feeds a grid of images in which position 0 is always the "+" add cell and every later position
 * shows a picture, either fetched from a URL or read from a local file path. The constructor
 * stores the three lists it is given as they are, so a confirmed delete changes the caller's own
 * lists. The delete removes the path from the added-path list, records it in the deleted-path list
 * and drops the item. It then calls notifyDataSetChanged so the grid rebinds the shorter list.
 */
package com.brinevan.bgjxh.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.brinevan.bgjxh.activity.ImageListActivity;
import com.brinevan.bgjxh.activity.R;
import com.brinevan.logistics.data.ThInfoData;
import com.brinevan.logistics.ui.TwoButtonDialog;
import com.brinevan.logistics.util.Config;

import java.util.ArrayList;

/**
 * 页面的显示图片Adapter
 */
public class ImageListGridAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mInflater;

	/**
	 * Backs getCount and getItem. The entry at index 0 is drawn as the add cell, so its image data
	 * is never displayed.
	 */
	private ArrayList<ThInfoData.ImageData> mimageList;
	/**
	 * Paths added locally. A confirmed delete removes the first path equal to the deleted item's
	 * path.
	 */
	private ArrayList<String> mAddimageList;

	/**
	 * Receives the path of every deleted item, whether or not that path was found in
	 * mAddimageList.
	 */
	private ArrayList<String> mDelimageList;

	private ItemViewImg itemViewImg;

	public ImageListGridAdapter(Context context, ArrayList<ThInfoData.ImageData> list, ArrayList<String> addlist, ArrayList<String> dellist) {
		this.mContext = context;
		this.mimageList = list;
		this.mAddimageList = addlist;
		this.mDelimageList = dellist;
		this.mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return mimageList.size();
	}

	public Object getItem(int position) {
		return mimageList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {

		// New rows inflate the item layout and keep their three views in the tag; recycled rows
		// reuse that tag. Both branches below must therefore set each visibility explicitly.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.imagegridview_item, null);
			itemViewImg = new ItemViewImg((SmartImageView) convertView.findViewById(R.id.iv_image), (TextView) convertView.findViewById(R.id.tv_close),
					(RelativeLayout) convertView.findViewById(R.id.rl_tianjia));
			convertView.setTag(itemViewImg);
		} else {
			itemViewImg = (ItemViewImg) convertView.getTag();
		}
		if (position == 0) { // 第一张默认的是“+”图片
			itemViewImg.closeImage.setVisibility(View.GONE);
			itemViewImg.tianjia.setVisibility(View.VISIBLE);
		} else {
			itemViewImg.closeImage.setVisibility(View.VISIBLE);
			itemViewImg.tianjia.setVisibility(View.GONE);
			// A path without ImageListActivity.PIC_BD whose fileFrom is not "0" is loaded from
			// Config.PIC_DOMAIN plus the path. Any other item is decoded from the path as a local
			// file.
			if (mimageList.get(position).getFilepath().indexOf(ImageListActivity.PIC_BD) < 0 && !"0".equals(mimageList.get(position).getFileFrom())) {
				itemViewImg.mImageView.setImageUrl(Config.PIC_DOMAIN + mimageList.get(position).getFilepath());
			} else {
				Drawable drawable = new BitmapDrawable(mimageList.get(position).getFilepath());
				itemViewImg.mImageView.setImageDrawable(drawable);
			}

		}

		// 给删除Item 设置Onclick 时间
		itemViewImg.closeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TwoButtonDialog.Builder alert = new TwoButtonDialog.Builder(mContext);
				alert.setMessage("删除图片");
				alert.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
				alert.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Searches for the first added path equal to this item's path. When none
						// matches, the loop ends with i equal to the list size, so the i + 1 check
						// below logs a network image.
						int i = 0;
						for (i = 0; i < mAddimageList.size(); i++) {
							// 缓存中有路径
							if (mimageList.get(position).getFilepath().equals(mAddimageList.get(i))) {
								mAddimageList.remove(i);
								Log.d("img_debug", "删除的是本地新加的图片");
								break;
							}
						}
						if (i + 1 > mAddimageList.size()) {
							Log.d("img_debug", "删除的是网络图片");
						}
						// The path goes to the delete list in every case before the item leaves
						// mimageList. position is the value captured when this row was bound.
						mDelimageList.add(mimageList.get(position).getFilepath());
						mimageList.remove(position);
						ImageListGridAdapter.this.notifyDataSetChanged();
						dialog.dismiss();
					}
				});
				alert.create().show();
			}
		});
		return convertView;
	}

	class ItemViewImg {
		public SmartImageView mImageView;
		public TextView closeImage;
		public RelativeLayout tianjia;

		public ItemViewImg(SmartImageView icon, TextView close, RelativeLayout tj) {
			this.mImageView = icon;
			this.closeImage = close;
			this.tianjia = tj;
		}

	}

}
