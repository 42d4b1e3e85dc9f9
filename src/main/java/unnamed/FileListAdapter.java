/*
 * Binds recording rows in a RecyclerView and keeps a multi-selection over them. Two lists drive
 * it, items and selectedItems. While selectedItems is non-empty the adapter is in selection mode:
 * row taps toggle selection, play icons switch to file icons, and the activity refreshes its
 * checked state. With no selection, a row tap opens the player. Selection changes reach rows as
 * UPDATE_CHECKBOX payload notifications, which the three-argument onBindViewHolder turns into
 * updateItemViews calls instead of a full rebind.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import com.media.bestrecorder.audiorecorder.R;
import com.media.bestrecorder.audiorecorder.main.ListFileActivity;
import com.media.bestrecorder.audiorecorder.player.FilePlayActivity;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {
    /**
     * The adapter calls setSelected(true) on each item it adds to selectedItems and
     * setSelected(false) when it removes one, so the item flags and this list stay in step.
     */
    public ArrayList<RecordItem> items = new ArrayList<>();
    public ArrayList<RecordItem> selectedItems = new ArrayList<>();  // Danh sách các mục đã chọn
    public final ListFileActivity activity;
    /**
     * Payload marker for partial rebinds; rows are matched by equals against this string, not by
     * the constant's name.
     */
    public final String UPDATE_CHECKBOX = "UPDATE_PAYLOAD";
    /**
     * Formats a date, two spaces, then 24-hour time, in the device's default locale.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.getDefault());

    public FileListAdapter(ListFileActivity activity) {
        this.activity = activity;
    }

    /**
     * Selection survives a list refresh by matching new items against the old selection through a
     * HashSet, so it depends on RecordItem equals and hashCode. The rebuilt selection holds the
     * new instances in new-list order. Previously selected items missing from newItems drop out,
     * and notifyDataSetChanged rebinds every row.
     */
    public void setItems(ArrayList<RecordItem> newItems) {
        Set<RecordItem> selectedSet = new HashSet<>(selectedItems);
        ArrayList<RecordItem> updatedSelected = new ArrayList<>();

        for (RecordItem item : newItems) {
            boolean wasSelected = selectedSet.contains(item);
            item.setSelected(wasSelected);
            if (wasSelected) {
                updatedSelected.add(item);
            }
        }

        this.selectedItems = new ArrayList<>(updatedSelected);
        this.items = new ArrayList<>(newItems);

        notifyDataSetChanged();
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_file, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, final int position) {
        final RecordItem item = items.get(position);

        String path = item.getFile().getPath();

        // An empty or missing cached duration starts an asynchronous load that fills this view
        // through DurationTarget. Like DurationCache, the load is keyed by the file's date too.
        String duration = DurationCache.get(path);
        if (TextUtils.isEmpty(duration)) {
            Glide.with(holder.duration).as(String.class).load(path).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).signature(new ObjectKey(item.lastModified))).into(new DurationTarget(holder.duration));
        } else {
            // Every 's' in the cached text is removed, so a cached "12s" shows as "12".
            holder.duration.setText(duration.replace("s", ""));
        }

        updateItemViews(holder, item);

        String formattedTime = dateFormat.format(new Date(item.lastModified));
        // A trailing comma separates the time from the size text that follows it in the row.
        holder.time.setText(formattedTime + ",");
        holder.fileName.setText(item.name);
        holder.fileSize.setText(FileUtils.formatFileSize(item.size));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode a row tap toggles the item instead of opening the player.
                if (hasSelection()) {
                    toggleItem(item);
                    // Removing the last selection ends selection mode, so every row is rebound to
                    // restore its play icon.
                    if (!hasSelection()) {
                        refreshAll();
                    } else {
                        // The mode did not change, so only this row's checkbox and background need
                        // updating.
                        holder.checkBox.setImageResource(selectedItems.contains(item) ? R.drawable.ic_check_box_24 : R.drawable.ic_uncheck_box_24);
                        holder.itemView.setBackgroundResource(selectedItems.contains(item) ? R.drawable.bg_item_selected : R.drawable.bg_item_normal);
                    }
                    activity.updateCheckedState();
                    activity.hidePopups();
                    activity.hideKeyboard();
                } else {
                    // The player receives a copy of the current list through ItemRegistry, plus
                    // this row's position in the bundle.
                    ItemRegistry.items = new ArrayList<>(items);
                    Intent intent = new Intent(activity.getActivity(), FilePlayActivity.class);
                    Bundle bundle = new Bundle();
                    FileInfo fileInfo = new FileInfo();
                    bundle.putSerializable(ListFileActivity.extraFileInfoKey, fileInfo);
                    bundle.putInt(ListFileActivity.extraFileInfoPostKey, position);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    activity.hidePopups();
                }
            }
        });

        // Handle click on the checkbox
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read before toggling because a checkbox tap can start selection
                // mode, which a row tap cannot.
                boolean wasSelecting = hasSelection();
                toggleItem(item);
                if (wasSelecting) {
                    if (!hasSelection()) {
                        refreshAll();
                    } else {
                        holder.itemView.setBackgroundResource(selectedItems.contains(item) ? R.drawable.bg_item_selected : R.drawable.bg_item_normal);
                        holder.checkBox.setImageResource(selectedItems.contains(item) ? R.drawable.ic_check_box_24 : R.drawable.ic_uncheck_box_24);
                    }
                } else {
                    // The first selection starts selection mode, so all rows rebind to swap their
                    // play icons.
                    refreshAll();
                }
                activity.updateCheckedState();
                activity.hidePopups();
                activity.hideKeyboard();
            }
        });
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Update only the selection-dependent views
            for (Object payload : payloads) {
                if (!(payload instanceof String)) continue;
                RecordItem item = items.get(position);
                if (payload.equals(UPDATE_CHECKBOX)) {
                    Log.d("TAG", "Alex: onBindViewHolder: LOAD_ONLY_CHECKBOX " + position);
                    updateItemViews(holder, item);
                }
            }
        }
    }

    // Toggle selection for an item
    public final void toggleItem(RecordItem item) {
        // Membership is checked and removed by equals, and the item's own flag is kept in step.
        if (selectedItems.contains(item)) {
            item.setSelected(false);
            selectedItems.remove(item);
        } else {
            item.setSelected(true);
            selectedItems.add(item);  // Add to selected items
        }
    }

    /**
     * The selection is emptied and each row gets a payload rebind. The activity is not notified
     * here, unlike the click paths.
     */
    public void clearChecked() {
        selectedItems.clear();
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(false);
            notifyItemChanged(i, UPDATE_CHECKBOX);
        }
    }

    public int getCheckedCount() {
        return selectedItems.size();
    }

    public RecordItem getSingleChecked() {
        // Returns the earliest selected item still held, because selectedItems keeps insertion
        // order, or null when nothing is selected.
        return selectedItems.isEmpty() ? null : selectedItems.get(0);
    }

    public ArrayList<RecordItem> getCheckedItems() {
        // Returns the adapter's own list, so changes a caller makes alter the selection directly.
        return selectedItems;
    }

    public boolean hasSelection() {
        return !selectedItems.isEmpty();
    }

    public final void updateItemViews(FileViewHolder holder, RecordItem item) {
        // The play icon depends on whether anything at all is selected; background and checkbox
        // depend on this item.
        holder.playIcon.setImageResource(hasSelection() ? R.drawable.ic_audio_file_24 : R.drawable.ic_play_24);
        holder.itemView.setBackgroundResource(selectedItems.contains(item) ? R.drawable.bg_item_selected : R.drawable.bg_item_normal);
        holder.checkBox.setImageResource(selectedItems.contains(item) ? R.drawable.ic_check_box_24 : R.drawable.ic_uncheck_box_24);
    }

    public final void refreshAll() {
        // Payload notifications rebind only the selection views, not duration or text.
        for (int i = 0; i < items.size(); i++) {
            notifyItemChanged(i, UPDATE_CHECKBOX);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {
        public ImageView checkBox;
        public TextView fileName;
        public TextView time;
        public TextView fileSize;
        public TextView duration;
        public ImageView animation;
        public ImageView playIcon;

        public FileViewHolder(View v) {
            super(v);
            playIcon = v.findViewById(R.id.ic_play);
            checkBox = v.findViewById(R.id.checkbox);
            fileName = v.findViewById(R.id.tv_file_name);
            time = v.findViewById(R.id.tv_time);
            fileSize = v.findViewById(R.id.tv_total_time);
            animation = v.findViewById(R.id.iv_animation);
            duration = v.findViewById(R.id.iv_duration);
        }
    }
}
