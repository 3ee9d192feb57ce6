/*
 * Binds a list of videos to RecyclerView rows and tracks which rows are selected. Each row shows
 * the title, duration, resolution and a thumbnail, plus a badge for videos not yet opened. The
 * list is held by reference, so removeItem also edits the caller's list. Selection is a set of
 * adapter positions. The fragment's action mode drives it through toggleSelection, clearSelection
 * and the selected-position getters. Each bind reads the set to pick the row background.
 */
package com.valsalor.videoplayer;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {

    /**
     * Only selected positions are stored as keys; an absent key means unselected, so size() is the
     * selected count.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    private List<VideoItem> videos;
    private Context context;
    ImageLoadListener loadListener;

    public VideoListAdapter(Context context, List<VideoItem> videos) {
        this.context = context;
        this.videos = videos;

        loadListener = new ImageLoadListener();
        Picasso.Builder builder = new Picasso.Builder(context.getApplicationContext());
        builder.listener(loadListener);
        builder.build();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_item, parent, false));
    }

    @Override
    public void onViewRecycled(VideoViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Removes position i from the shared list and animates only that row out. Callers removing
     * several rows must go from the highest position down so that lower indices stay valid.
     */
    public void removeItem(int i) {
        videos.remove(i);
        notifyItemRemoved(i);
    }

    /**
     * Flips one position: toggling 2 twice leaves the set as it was. Only that row is rebound,
     * which redraws its background.
     */
    public void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Rebinds every row, since any of them may still show the selected background.
     */
    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * SparseBooleanArray returns its keys in ascending order, so selecting 5 and then 1 yields [1,
     * 5].
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, int position) {
        VideoItem video = videos.get(position);

        holder.titleView.setText(video.getTitle());
        holder.durationView.setText(video.getDuration());
        holder.resolutionView.setText(video.getResolution());
        // Runs on every bind, including when a row scrolls back into view.
        MediaUtils.scanFile(context, new File(video.getPath()));
        // Decodes the video file at its path as a bitmap for the thumbnail, showing black until it
        // loads.
        com.bumptech.glide.BitmapTypeRequest<String> request = Glide.with(context).load(video.getPath()).asBitmap();
        request.placeholder(R.color.colorblack);
        request.into(holder.thumbView);

        // Rows are reused, so both branches must set the background or a recycled row keeps its
        // old one.
        if (selectedItems.get(position, false)) {
            holder.showSelected();
        } else {
            holder.showUnselected();
        }

        // Checking for new video or not.
        boolean seen = PrefUtils.getBoolean(context, video.getVideoId() + "");
        // The key is the video id as a string. VideoListFragment.openVideo stores true under that
        // key, so an unopened video reads false and shows the badge.
        if (seen) {
            holder.newBadge.setVisibility(View.GONE);
        } else {
            holder.newBadge.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Caches the row's child views once at creation so binding skips repeated lookups.
     */
    static class VideoViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        TextView titleView;
        TextView durationView;
        TextView resolutionView;
        ImageView thumbView;
        ImageView newBadge;

        public VideoViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.video_item);
            titleView = itemView.findViewById(R.id.tv_title);
            durationView = itemView.findViewById(R.id.tv_duration);
            resolutionView = itemView.findViewById(R.id.tv_resolution);
            thumbView = itemView.findViewById(R.id.iv_video_thumb);
            newBadge = itemView.findViewById(R.id.tv_title_new);
        }

        public void showSelected() {
            itemLayout.setBackgroundResource(R.drawable.selected_item);
        }

        public void showUnselected() {
            itemLayout.setBackgroundResource(R.color.back);
        }
    }
}
