/*
 * Wraps a ListAdapter so that each row of a SwipeMenuListView becomes a SwipeMenuLayout, which
 * pairs the wrapped adapter's row view with a swipe menu view. Every ListAdapter query is
 * forwarded to the wrapped adapter, and only getView adds behaviour. Subclasses fill each new menu
 * in createMenu and receive menu item clicks as the listener.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import unnamed.SwipeMenu;

public abstract class SwipeMenuAdapter implements WrapperListAdapter, SwipeMenuView.OnSwipeItemClickListener {

	public ListAdapter mAdapter;
	public Context mContext;

	public SwipeMenuAdapter(Context context, ListAdapter wrappedAdapter) {
		this.mAdapter = wrappedAdapter;
		this.mContext = context;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return this.mAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int i) {
		return this.mAdapter.isEnabled(i);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver datasetobserver) {
		this.mAdapter.registerDataSetObserver(datasetobserver);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver datasetobserver) {
		this.mAdapter.unregisterDataSetObserver(datasetobserver);
	}

	@Override
	public int getCount() {
		return this.mAdapter.getCount();
	}

	@Override
	public Object getItem(int i) {
		return this.mAdapter.getItem(i);
	}

	@Override
	public long getItemId(int i) {
		return this.mAdapter.getItemId(i);
	}

	@Override
	public int getItemViewType(int i) {
		return this.mAdapter.getItemViewType(i);
	}

	@Override
	public View getView(final int i, final View view, final ViewGroup viewgroup) {
		SwipeMenuLayout layout=null;
		// A new row is built only when nothing is recycled. The viewgroup must be a
		// SwipeMenuListView, or the casts throw ClassCastException.
		if(view == null) {
			View contentView = this.mAdapter.getView(i, view, viewgroup);
			SwipeMenu menu = new SwipeMenu(mContext);
			menu.c(getItemViewType(i));
			this.createMenu(menu);
			SwipeMenuView menuView=new SwipeMenuView(menu, (SwipeMenuListView) viewgroup);
			menuView.setOnSwipeItemClickListener(this);
			SwipeMenuListView listView = (SwipeMenuListView) viewgroup;
			layout = new SwipeMenuLayout(contentView, menuView, listView.getCloseInterpolator(), listView.getOpenInterpolator());
			layout.setPosition(i);
		} else {
			// Recycled views are always SwipeMenuLayouts, because this method returns nothing
			// else. The position is reset because the view may now show a different row.
			SwipeMenuLayout convertView = (SwipeMenuLayout) view;
			convertView.d();
			convertView.setPosition(i);
			// The wrapped adapter's return value is ignored, so it must rebind the content view it
			// is given in place.
			this.mAdapter.getView(i, convertView.getContentView(), viewgroup);
			layout= convertView;
		}
		return layout;
	}

	@Override
	public int getViewTypeCount() {
		return this.mAdapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return this.mAdapter.isEmpty();
	}

	@Override
	public boolean hasStableIds() {
		return this.mAdapter.hasStableIds();
	}

	/**
	 * This runs only for newly built rows. It receives the menu after the row's view type has been
	 * set on it.
	 */
	public abstract void createMenu(SwipeMenu menu);

	@Override
	public ListAdapter getWrappedAdapter() {
		return mAdapter;
	}
}
