/*
 * Recycler adapter for the recycle-bin list. It keeps its own copy of the items plus
 * playingPosition, which is the index of the highlighted row or -1 for none. setItems and clear
 * reset that index, removeItem shifts it, and setPlayingPosition only stores it. Binding a row
 * shows the name without its trash prefix, the date and size, and passes row taps and menu clicks
 * to the Listener together with the item.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.media.bestrecorder.audiorecorder.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Rows of the recycle bin. A row tap plays it, its menu button opens the file menu; the playing
 * row is highlighted.
 */
public class TrashAdapter extends RecyclerView.Adapter<TrashAdapter.TrashViewHolder> {
    public interface Listener {
        void onItemClick(RecordItem item, int position);

        void showItemMenu(RecordItem item);
    }

    public final Context context;
    public final Listener listener;
    /**
     * setItems replaces this with a copy, so later changes to the caller's list do not reach the
     * adapter; getItems hands out this live list.
     */
    public ArrayList<RecordItem> items = new ArrayList<>();
    /**
     * -1 means that no row is highlighted.
     */
    public int playingPosition = -1;
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.getDefault());

    public TrashAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(ArrayList<RecordItem> newItems) {
        // A new list makes any old index meaningless, hence the reset to -1.
        items = new ArrayList<>(newItems);
        playingPosition = -1;
        notifyDataSetChanged();
    }

    public ArrayList<RecordItem> getItems() {
        return items;
    }

    public void clear() {
        items.clear();
        playingPosition = -1;
        notifyDataSetChanged();
    }

    // The playing row keeps its highlight when a row above it goes.
    public void removeItem(RecordItem item) {
        // The search uses RecordItem.equals, which compares paths, so a different object with the
        // same path also matches.
        int index = items.indexOf(item);
        if (index < 0) return;
        items.remove(index);
        // Example: with row 4 playing, removing row 2 moves the highlight to row 3, removing row 4
        // clears it, and removing row 6 leaves it alone.
        if (index == playingPosition) {
            playingPosition = -1;
        } else if (index < playingPosition) {
            playingPosition--;
        }
        notifyItemRemoved(index);
    }

    public int indexOf(RecordItem item) {
        return items.indexOf(item);
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    public void setPlayingPosition(int position) {
        // The index is stored without notifying; the highlight changes only when the affected rows
        // are bound again.
        playingPosition = position;
    }

    @NonNull
    @Override
    public TrashViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TrashViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trash_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TrashViewHolder holder, int position) {
        RecordItem item = items.get(position);
        holder.name.setText(FileUtils.stripTrashPrefix(item.name));
        holder.time.setText(dateFormat.format(new Date(item.lastModified)) + ", " + FileUtils.formatFileSize(item.size));
        holder.itemView.setBackgroundResource(position == playingPosition ? R.drawable.bg_item_selected : R.drawable.bg_item_normal);
        // The position is read at click time, because rows that shift after notifyItemRemoved are
        // not bound again and their bound position can be stale.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(item, holder.getAdapterPosition()));
        holder.more.setOnClickListener(v -> listener.showItemMenu(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class TrashViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView time;
        public final View more;

        public TrashViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_file_name);
            time = v.findViewById(R.id.tv_time);
            more = v.findViewById(R.id.btn_more);
        }
    }
}
