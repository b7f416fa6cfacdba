/*
 * Adapts a list of VideoItem values to RecyclerView rows: onCreateViewHolder inflates item_video
 * and caches its three text views in a VideoHolder, and onBindViewHolder fills them from the item
 * at that position. Selection lives in selectedItems, keyed by position, and only decides each
 * row's background color at bind time, so a change to it shows once that row is bound again.
 */
package app.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.media.model.VideoItem;
import nornelio.video.player.R;

/**
 * Rows of videos; items is the very list it is given, and selected rows get another background.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoHolder> {
    public Context context;
    public List<VideoItem> items;
    // every key is a selected position
    public SparseBooleanArray selectedItems = new SparseBooleanArray();

    public VideoListAdapter(Context context, List<VideoItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Counts stored keys, so a deselected position has to be removed from selectedItems rather
     * than set to false to drop out of this count.
     */
    public int getSelectedCount() {
        return selectedItems.size();
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        VideoItem video = items.get(position);
        holder.title.setText(video.title);
        holder.duration.setText(video.duration);
        holder.size.setText(video.sizeText);
        // Both colors are set on every bind because holders are recycled; without the normal
        // branch a reused row would keep a selected color.
        holder.itemView.setBackgroundResource(selectedItems.get(position, false) ? R.color.row_selected : R.color.row_normal);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class VideoHolder extends RecyclerView.ViewHolder {
        public TextView title, duration, size;

        public VideoHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.video_title);
            duration = itemView.findViewById(R.id.video_duration);
            size = itemView.findViewById(R.id.video_size);
        }
    }
}
