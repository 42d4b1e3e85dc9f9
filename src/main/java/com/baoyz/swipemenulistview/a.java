package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import unnamed.SwipeMenu;

/**
 * Delegates everything to the wrapped adapter except getView, which wraps each row in a
 * SwipeMenuLayout.
 */
public abstract class a implements WrapperListAdapter, SwipeMenuView.OnSwipeItemClickListener {

	public ListAdapter i;
	public Context j;

	public a(Context context, ListAdapter wrappedAdapter) {
		this.i = wrappedAdapter;
		this.j = context;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return this.i.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int i) {
		return this.i.isEnabled(i);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver datasetobserver) {
		this.i.registerDataSetObserver(datasetobserver);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver datasetobserver) {
		this.i.unregisterDataSetObserver(datasetobserver);
	}

	@Override
	public int getCount() {
		return this.i.getCount();
	}

	@Override
	public Object getItem(int i) {
		return this.i.getItem(i);
	}

	@Override
	public long getItemId(int i) {
		return this.i.getItemId(i);
	}

	@Override
	public int getItemViewType(int i) {
		return this.i.getItemViewType(i);
	}

	@Override
	public View getView(final int i, final View view, final ViewGroup viewgroup) {
		SwipeMenuLayout layout=null;
		// The parent must be a SwipeMenuListView, or the casts below throw.
		if(view == null) {
			View contentView = this.i.getView(i, view, viewgroup);
			SwipeMenu menu = new SwipeMenu(j);
			menu.c(getItemViewType(i));
			// Subclasses fill the menu here only when a row is first created, so a recycled row
			// keeps the menu it was built with.
			this.b(menu);
			SwipeMenuView menuView=new SwipeMenuView(menu, (SwipeMenuListView) viewgroup);
			menuView.setOnSwipeItemClickListener(this);
			SwipeMenuListView listView = (SwipeMenuListView) viewgroup;
			layout = new SwipeMenuLayout(contentView, menuView, listView.getCloseInterpolator(), listView.getOpenInterpolator());
			layout.setPosition(i);
		} else {
			// Every view this adapter returns is a SwipeMenuLayout, so a recycled view can be cast
			// back.
			SwipeMenuLayout convertView = (SwipeMenuLayout) view;
			convertView.d();
			convertView.setPosition(i);
			// The wrapped adapter rebinds the existing content view in place, and its return value
			// is ignored.
			this.i.getView(i, convertView.getContentView(), viewgroup);
			layout= convertView;
		}
		return layout;
	}

	@Override
	public int getViewTypeCount() {
		return this.i.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return this.i.isEmpty();
	}

	@Override
	public boolean hasStableIds() {
		return this.i.hasStableIds();
	}

	public abstract void b(SwipeMenu menu);

	@Override
	public ListAdapter getWrappedAdapter() {
		return i;
	}
}
