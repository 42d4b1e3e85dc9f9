/*
 * Adapts ItemTouchHelper callbacks for a RecyclerView, passing adapter positions to a
 * SwipeListener. getMovementFlags allows only up and down drags, with no swipe directions, and
 * long-press dragging is turned off. During a swipe-state draw the item fades with its horizontal
 * offset.
 */
package unnamed;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeCallback
extends ItemTouchHelper.Callback {

    public SwipeListener listener;

    public SwipeCallback(SwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        this.listener.onMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true accepts every move without checking positions; any reordering of the data
        // is left to the listener.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        this.listener.onSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Example: a dX of half the RecyclerView's width gives alpha 0.5, and a full width
            // gives 0.
            float alpha = 1.0f - Math.abs(dX) / recyclerView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
        }
        // The super call still applies the default drawing after the alpha change.
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }


    /**
     * The positions come from getAdapterPosition, which can be RecyclerView.NO_POSITION for a
     * holder that is no longer bound.
     */
    public interface SwipeListener {
        public void onMoved(int fromPosition, int toPosition);

        public void onSwiped(int position);
    }

}
