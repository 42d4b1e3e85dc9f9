/*
 * Shows the file list owned by FilePlayActivity in a RecyclerView and turns row gestures into
 * calls back on that activity. The adapter keeps no copy of the data: counts, bindings and clicks
 * all index activity.getFileList() directly, so the list and the notify calls must change
 * together. Each row highlights the activity's currentFile with a wave animation. A debounced tap
 * selects a track, the more button opens details, the remove button drops a track, and the handle
 * starts an ItemTouchHelper drag that onMoved applies to the list and passes on through moveTrack.
 */
package com.media.bestrecorder.audiorecorder.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.media.bestrecorder.audiorecorder.R;
import com.media.bestrecorder.audiorecorder.player.FilePlayActivity;

import unnamed.BaseViewHolder;
import unnamed.InsetsHelper;
import unnamed.RecordItem;
import unnamed.SwipeCallback;
import unnamed.WaveAnimation;

/**
 * The adapter uses the raw RecyclerView.Adapter type, so onBindViewHolder receives a plain
 * RecyclerView.ViewHolder and casts it to BaseViewHolder.
 */
public class ListFileArrayAdapterFragment extends RecyclerView.Adapter
        implements SwipeCallback.SwipeListener {

    public final FilePlayActivity activity;
    /**
     * Stays null until setItemTouchHelper is called; until then, a touch on a drag handle starts
     * nothing.
     */
    public ItemTouchHelper itemTouchHelper;


    public ListFileArrayAdapterFragment(FilePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.item_list_file_fragment, parent, false);

        return new ListFileArrayAdapterFragment.ViewHolder(view,this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    public void bindItem(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so any add or remove on the list anywhere needs a matching
        // notify call, or positions go stale.
        return activity.getFileList().size();
    }


    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        // Remove then insert moves one item. For [A, B, C, D] moving from 1 to 3, removing B
        // leaves [A, C, D], and inserting it at 3 gives [A, C, D, B].
        RecordItem item = activity.getFileList().remove(fromPosition);
        activity.getFileList().add(toPosition, item);
        notifyItemMoved(fromPosition, toPosition);
        activity.moveTrack(fromPosition,toPosition);
        activity.updateNavigationButtons();
    }

    @Override
    public void onSwiped(int position) {

    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.tv_name_file)
        TextView tvFileName;
        @BindView(R.id.btn_more)
        ImageView ivMore;
        @BindView(R.id.iv_animation)
        ImageView ivAnimation;
        @BindView(R.id.iv_drag)
        ImageView ivDrag;
        @BindView(R.id.btn_remove)
        ImageView ivRemove;

        public final long debounceInterval = 400;
        public long lastClickTime = 0;

        public ViewHolder(View view, ListFileArrayAdapterFragment adapter) {
            super(view);
            // Fields must be bound before the listeners below are attached, since attaching them
            // dereferences ivMore, ivRemove and ivDrag.
            ButterKnife.bind(this, view);
            ivMore.setOnClickListener(v -> onMoreClick(adapter, v));
            ivRemove.setOnClickListener(v -> onRemoveClick(adapter, v));
            ivDrag.setOnTouchListener((v, event) -> onDragTouch(adapter, v, event));
            view.setOnClickListener(v -> onItemClick(adapter, v));
        }

        @Override
        public void onViewRecycled() {
            tvFileName.setText("");
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            RecordItem audioFile = getActivity(ListFileArrayAdapterFragment.this).getFileList().get(position);
            tvFileName.setText(audioFile.name != null ? audioFile.name : audioFile.getFile().getName());

            // Only the row whose item equals the activity's currentFile gets the visible animation
            // view, the highlight colour and a fresh WaveAnimation. Every other row hides the view
            // and stops its drawable, because a recycled holder may still carry the highlighted
            // row's animation.
            if (getActivity(ListFileArrayAdapterFragment.this).currentFile != null && getActivity(ListFileArrayAdapterFragment.this).currentFile.equals(audioFile)) {
                InsetsHelper.setVisible(ivAnimation, true);
                tvFileName.setTextColor(getActivity(ListFileArrayAdapterFragment.this).getResources().getColor(R.color.color_highlight));
                new WaveAnimation(getActivity(ListFileArrayAdapterFragment.this),ivAnimation).start();
            } else {
                InsetsHelper.setVisible(ivAnimation, false);

                Drawable drawable = ivAnimation.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable)(drawable)).stop();
                }

                tvFileName.setTextColor(getActivity(ListFileArrayAdapterFragment.this).getResources().getColor(R.color.white));
            }
        }

        public final void onMoreClick(ListFileArrayAdapterFragment adapter, View v) {
            int position = getAdapterPosition();
            // getAdapterPosition gives NO_POSITION while the row is being removed or is not yet
            // laid out; returning here avoids reading index -1.
            if (position == RecyclerView.NO_POSITION) return;

            RecordItem audioFile = getActivity(adapter).getFileList().get(position);
            getActivity(adapter).showDetailDialog(audioFile);
        }

        public final void onRemoveClick(ListFileArrayAdapterFragment adapter, View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;


            // The item is read before removal so it can still be passed to removeTrack.
            RecordItem audioFile = getActivity(adapter).getFileList().get(position);
            // The list shrinks before notifyItemRemoved, so getItemCount already matches when
            // RecyclerView reacts.
            getActivity(adapter).getFileList().remove(position);
            getActivity(adapter).removeTrack(audioFile);
            adapter.notifyItemRemoved(position);
            // Removing the last track stops the player service and closes the screen; otherwise
            // only the navigation buttons are refreshed.
            if (getActivity(adapter).getFileList().isEmpty()) {
                getActivity(adapter).stopPlayerService();
                getActivity(adapter).finish();
            }else {
                getActivity(adapter).updateNavigationButtons();
            }

        }

        public final boolean onDragTouch(ListFileArrayAdapterFragment adapter, View v, MotionEvent event) {
            if (MotionEvent.ACTION_DOWN == event.getActionMasked()) {
                if (getItemTouchHelper(adapter) != null) {
                    getItemTouchHelper(adapter).startDrag(this);
                }
            }
            // Returning false leaves the touch unconsumed, so the drag starts on ACTION_DOWN
            // without blocking other handling of the event.
            return false;
        }

        public final void onItemClick(ListFileArrayAdapterFragment adapter, View v) {
            // Prevent multiple clicks in a short period of time
            long currentTime = System.currentTimeMillis();
            // With lastClickTime at 1000 and a 400 ms interval, a tap at 1300 is dropped while one
            // at 1450 passes. The time is kept per holder and is stored before the position check,
            // so even a tap on a row with no position restarts the window.
            if (currentTime - lastClickTime < debounceInterval) {
                return; // Ignore if clicked too fast
            }
            lastClickTime = currentTime;
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;

            RecordItem audioFile = getActivity(adapter).getFileList().get(position);
            getActivity(adapter).setCurrentTrack(audioFile);

        }
    }

    public static FilePlayActivity getActivity(ListFileArrayAdapterFragment adapter) {
        return adapter.activity;
    }

    public static ItemTouchHelper getItemTouchHelper(ListFileArrayAdapterFragment adapter) {
        return adapter.itemTouchHelper;
    }





}
