/*
 * Builds the playlist RecyclerView with a vertical LinearLayoutManager and an adapter bound to the
 * hosting FilePlayActivity. A SwipeCallback wraps the adapter in an ItemTouchHelper, which is
 * attached to the list and also handed to the adapter.
 */
package com.media.bestrecorder.audiorecorder.player;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.media.bestrecorder.audiorecorder.R;
import com.media.bestrecorder.audiorecorder.adapter.ListFileArrayAdapterFragment;

import unnamed.BaseFragment;
import unnamed.RefreshableFragment;
import unnamed.SwipeCallback;

/**
 * Page 1 of the player: the playlist, reordered by dragging a row's handle.
 */
public class PlaylistFragment extends BaseFragment implements RefreshableFragment {
    public ListFileArrayAdapterFragment adapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_playlist;
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.rv_playlist);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The cast needs a FilePlayActivity host and throws under any other activity.
        adapter = new ListFileArrayAdapterFragment((FilePlayActivity) getActivity());
        ItemTouchHelper touchHelper = new ItemTouchHelper(new SwipeCallback(adapter));
        touchHelper.attachToRecyclerView(recyclerView);
        adapter.setItemTouchHelper(touchHelper);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void refresh() {
        // Does nothing before onViewReady has created the adapter.
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
