package unnamed;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

public class SwipeCallback
extends androidx.recyclerview.widget.f.e {

    public SwipeListener listener;

    public SwipeCallback(SwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public int k(RecyclerView recyclerView, RecyclerView.B viewHolder) {
        return androidx.recyclerview.widget.f.e.t(3, 0);
    }

    @Override
    public boolean y(RecyclerView recyclerView, RecyclerView.B viewHolder, RecyclerView.B target) {
        this.listener.onMoved(viewHolder.j(), target.j());
        return true;
    }

    @Override
    public void B(RecyclerView.B viewHolder, int direction) {
        this.listener.onSwiped(viewHolder.j());
    }

    @Override
    public boolean r() {
        return false;
    }

    @Override
    public void u(Canvas canvas, RecyclerView recyclerView, RecyclerView.B viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == 1) {
            float alpha = 1.0f - Math.abs(dX) / (float)recyclerView.getWidth();
            viewHolder.a.setAlpha(alpha);
        }
        super.u(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }


    public interface SwipeListener {
        public void onMoved(int fromPosition, int toPosition);

        public void onSwiped(int position);
    }

}
