package com.brinevan.logistics.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinevan.bgjxh.activity.R;

/**
 * A page with a title bar: subclasses build the view, name the title and say whether the
 * back item shows and what it does; data loading starts once the view exists.
 */
public abstract class WithTitleFragment extends Fragment {

	protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	public abstract void setTitle(TextView title);

	protected abstract boolean backIsShow();

	protected abstract void backOnclick();

	protected abstract void startToFetchData(View view, Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = initView(inflater, container, savedInstanceState);
		setTitle((TextView) view.findViewById(R.id.tv_title_content));
		View back = view.findViewById(R.id.rlayout_back);
		back.setVisibility(backIsShow() ? View.VISIBLE : View.GONE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backOnclick();
			}
		});
		startToFetchData(view, savedInstanceState);
		return view;
	}
}
