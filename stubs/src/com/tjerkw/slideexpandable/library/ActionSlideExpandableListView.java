package com.tjerkw.slideexpandable.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for tjerkw's SlideExpandableListView library class of this name, which no registry
 * serves: a plain ListView (no sliding) whose rows pass clicks on the given action views to the
 * listener, with the row's position.
 */
public class ActionSlideExpandableListView extends ListView {

	private OnActionClickListener listener;
	private int[] buttonIds;

	public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItemActionListener(OnActionClickListener listener, int... buttonIds) {
		this.listener = listener;
		this.buttonIds = buttonIds;
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		super.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			@Override
			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View row = adapter.getView(position, convertView, parent);
				for (int id : buttonIds) {
					View button = row.findViewById(id);
					if (button != null) {
						button.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								listener.onClick(ActionSlideExpandableListView.this, v, position);
							}
						});
					}
				}
				return row;
			}

			// The wrapped adapter's notifyDataSetChanged reaches the list directly.
			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
				adapter.registerDataSetObserver(observer);
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
				adapter.unregisterDataSetObserver(observer);
			}
		});
	}

	public interface OnActionClickListener {
		void onClick(View listView, View buttonview, int position);
	}
}
