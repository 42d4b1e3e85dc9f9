package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder that remembers the position it was last bound to.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    public int position;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(int position) {
        this.position = position;
    }

    public void onViewRecycled() {
    }
}
