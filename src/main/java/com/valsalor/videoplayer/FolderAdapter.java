/*
 * Binds a list of VideoFolder entries to folder_item rows for a RecyclerView and tracks which rows
 * the user has marked. The list is kept by reference, so removeFolder also shrinks the list the
 * caller passed in. Selection lives in a SparseBooleanArray keyed by adapter position:
 * toggleSelection flips one entry, getSelectedPositions reads the keys back, and clearSelections
 * empties it and redraws every row. removeFolder does not touch the selection keys, so they keep
 * referring to the old positions until clearSelections runs.
 */
package com.valsalor.videoplayer;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    private List<VideoFolder> folders;
    /**
     * Only selected positions are stored, with value true; unselecting deletes the key instead of
     * storing false, so size() is exactly the selected count.
     */
    private SparseBooleanArray selectedPositions = new SparseBooleanArray();

    public FolderAdapter(Context context, List<VideoFolder> folders) {
        this.folders = folders;
    }

    /**
     * Uppercases only the first character, e.g. "movies" becomes "Movies"; an empty or null name
     * throws inside the try and comes back unchanged.
     */
    private String capitalize(String inputStr) {
        try {
            return inputStr.substring(0, 1).toUpperCase() + inputStr.substring(1);
        } catch (Exception e) {
            return inputStr;
        }
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        VideoFolder currentFolder = folders.get(position);
        holder.nameView.setText(currentFolder.getName().equals("0") ? "Internal Storage" : capitalize(currentFolder.getName()));
        // Counts of 0 and 1 take the singular label, 2 and up the plural "Videos".
        holder.videosView.setText(currentFolder.getVideoCount() <= 1 ? currentFolder.getVideoCount() + " VMX_Video" : currentFolder.getVideoCount() + " Videos");
        // Both branches set a background, so a recycled holder never carries a highlight from the
        // row it showed before.
        if (selectedPositions.get(position, false)) {
            holder.showSelected();
        } else {
            holder.showUnselected();
        }
        // The badge follows the folder's own new-videos flag, not the tap selection held in
        // selectedPositions.
        if (currentFolder.hasNewVideos()) {
            holder.newBadge.setVisibility(View.VISIBLE);
        } else {
            holder.newBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_item, parent, false);
        return new FolderViewHolder(layoutView);
    }

    public void removeFolder(int position) {
        folders.remove(position);
        // A position outside the list throws from remove before any notification is sent.
        notifyItemRemoved(position);
    }

    public void toggleSelection(int position) {
        if (selectedPositions.get(position, false)) {
            selectedPositions.delete(position);
        } else {
            selectedPositions.put(position, true);
        }
        // Rebinding just this row lets onBindViewHolder redraw its background from the updated
        // array.
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public void clearSelections() {
        selectedPositions.clear();
        // Every row is rebound because any of them may have been highlighted.
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    /**
     * SparseBooleanArray keeps its keys sorted, so the list is in ascending position order;
     * callers that delete walk it from the end.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>(selectedPositions.size());
        for (int i = 0; i < selectedPositions.size(); i++) {
            positions.add(selectedPositions.keyAt(i));
        }
        return positions;
    }

    /**
     * Looks up the row's views once per inflated layout so binding only sets text, visibility and
     * background.
     */
    static class FolderViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout folderLayout;
        TextView nameView, videosView;

        ImageView newBadge;

        FolderViewHolder(View v) {
            super(v);
            folderLayout = v.findViewById(R.id.folder_item_layout);
            nameView = v.findViewById(R.id.tv_folder_name);
            videosView = v.findViewById(R.id.tv_total_videos);
            newBadge = v.findViewById(R.id.tv_folder_new);
        }

        public void showSelected() {
            folderLayout.setBackgroundResource(R.drawable.selected_item);
        }

        public void showUnselected() {
            folderLayout.setBackgroundResource(R.color.back);
        }

    }

}
