/*
 * Shows the scanned video folders in a list with swipe-to-refresh, opening a folder on tap and
 * starting a contextual selection mode on long press. Touches on the RecyclerView are fed to a
 * gesture detector from onInterceptTouchEvent, which never consumes them; FolderGestureListener
 * turns long presses into selection and confirmed taps into onClick, after an interstitial ad when
 * one is ready. onCreateView takes the list object held in VMX_MainActivity.folders and hands that
 * same object to the adapter. Deleting and refreshing both run DeleteFoldersTask, whose completion
 * asks the activity to reload its videos.
 */
package com.valsalor.videoplayer;

import androidx.core.view.GestureDetectorCompat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class FolderFragment extends Fragment implements RecyclerView.OnItemTouchListener,
        View.OnClickListener, ActionMode.Callback, SwipeRefreshLayout.OnRefreshListener {
    /**
     * After onCreateView this is the adapter's own list, so any add or remove here needs an
     * adapter notification to show up on screen.
     */
    private List<VideoFolder> folders = new ArrayList<>();
    /**
     * Non-null only while the contextual bar is open; onClick uses it to choose between toggling a
     * row and opening the folder.
     */
    private ActionMode actionMode;
    private VMX_MyRecyclerView recyclerView;
    private FolderAdapter adapter;
    private GestureDetectorCompat gestureDetector;
    private Context context;
    private View rootView;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Collects the paths of the chosen folders and drops their rows at once, then hands the paths
     * to DeleteFoldersTask for removal off the main thread.
     */
    private void deleteSelected(List<Integer> selectedItems, Dialog dialog, ActionMode mode, View v) {
        // paths of the folders to remove
        List<String> folderPaths = new ArrayList<>();
        // starting from the last index
        // so that when a value is removed,
        // positions still to be processed are not shifted
        for (int i = selectedItems.size() - 1; i >= 0; i--) {
            // With selectedItems [1, 4], position 4 is read and removed first, so index 1 still
            // names the folder that was chosen.
            int position = selectedItems.get(i);
            folderPaths.add(folders.get(position).getPath());
            adapter.removeFolder(position);
        }
        // removes the folders in the background
        new DeleteFoldersTask().execute(folderPaths);
        dialog.dismiss();
        // Finishing the mode runs onDestroyActionMode, which nulls actionMode and clears the
        // adapter's selection.
        mode.finish();
    }

    /**
     * Run through swipeRefresh.post from onCreateView, so the spinner is switched off on a later
     * pass of the main loop rather than during view creation.
     */
    private void hideRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    /**
     * actionMode must be non-null here because its title is set; onClick checks it first and
     * onLongPress assigns it just before calling. The title shows the count after the toggle.
     */
    private void selectItem(int position) {
        adapter.toggleSelection(position);
        actionMode.setTitle(getString(R.string.selected_count, adapter.getSelectedCount()));
    }

    public static FolderFragment newInstance() {
        return new FolderFragment();
    }

    /**
     * Returning false leaves the gesture with the RecyclerView, so scrolling and the rows' own
     * touch handling keep working while the detector only watches.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        return false;
    }

    /**
     * Left empty because onInterceptTouchEvent always returns false and so never takes over a
     * gesture.
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * Rescans in this call, before any background work, replacing the activity's static video and
     * folder lists and refilling the local list from the new folders. Names are sorted with
     * String.compareTo, which is case-sensitive, so "Zoo" comes before "apple".
     */
    @Override
    public void onRefresh() {
        // to do related to on refresh of SwipeRefreshLayout
        folders.clear();
        MediaScanner scanner = new MediaScanner(getActivity());
        // update loaded folders and videos list
        VMX_MainActivity.videos = scanner.getVideos();
        VMX_MainActivity.folders = scanner.getFolders(VMX_MainActivity.videos);

        // Runs the task with an empty path list; its onPostExecute has the activity reload videos
        // and turns the spinner off.
        new DeleteFoldersTask().execute(new ArrayList<>());
        swipeRefresh.setRefreshing(true);

        // re-add the folders to list
        folders.addAll(VMX_MainActivity.folders);

        // update adapter
        adapter.notifyDataSetChanged();

        // sort the folders
        Collections.sort(folders, (vf1, vf2) -> // we're gonna sort it with respect to name string
                vf1.getName().compareTo(vf2.getName()));
    }

    /**
     * Handles the two contextual actions on the selection as it stands at the click. Details shows
     * one folder's name, path, count and size when exactly one row is selected, and otherwise a
     * summary of the count and summed size. Delete first asks for confirmation. Details breaks out
     * to the final return false, while delete returns true.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Dialog dialog;
        View dialogView;
        // these are the selected items
        List<Integer> selectedItems = adapter.getSelectedPositions();

        switch (item.getItemId()) {
            // showing the details of folder
            case R.id.menu_details:
                TextView folderName, folderPath, totalVideos;
                TextView folderSize, totalSelected;
                Button okButton;
                if (adapter.getSelectedCount() == 1) {
                    dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_folder, null);
                    folderName = dialogView.findViewById(R.id.folder_name);
                    folderPath = dialogView.findViewById(R.id.folder_path);
                    totalVideos = dialogView.findViewById(R.id.total_videos);
                    folderSize = dialogView.findViewById(R.id.HDvpSize);
                    okButton = dialogView.findViewById(R.id.btn_ok);
                    // With exactly one selection this loop runs a single time and fills the fields
                    // from that folder.
                    for (int i = selectedItems.size() - 1; i >= 0; i--) {
                        int position = selectedItems.get(i);
                        folderName.setText(folders.get(position).getName());
                        folderPath.setText(folders.get(position).getPath());
                        totalVideos.setText(String.format(Locale.US, "%d", folders.get(position).getVideoCount()));
                        folderSize.setText(FormatUtils.formatFileSize(folders.get(position).getTotalSize(), false));
                    }
                    dialog = new Dialog(getActivity());
                    dialog.setContentView(dialogView);
                    dialog.show();
                    okButton.setOnClickListener(v -> dialog.dismiss());
                } else {
                    dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_multiple_folder, null);
                    okButton = dialogView.findViewById(R.id.btn_ok);
                    TextView videoSize = dialogView.findViewById(R.id.video_size);
                    totalSelected = dialogView.findViewById(R.id.total_selected);
                    totalSelected.setText(adapter.getSelectedCount() + "");
                    // Raw sizes are summed as long and formatted once, e.g. folders of 300 and 500
                    // bytes give 800 before formatting.
                    long size = 0;
                    for (int i = selectedItems.size() - 1; i >= 0; i--) {
                        size += folders.get(selectedItems.get(i)).getTotalSize();
                    }
                    videoSize.setText(FormatUtils.formatFileSize(size, false));
                    dialog = new Dialog(getActivity());
                    dialog.setContentView(dialogView);
                    dialog.show();
                    okButton.setOnClickListener(v -> dialog.dismiss());
                }
                break;

            // showing the folder deleting confirmation box
            case R.id.menu_delete:
                dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_delete, null);
                TextView messageView = dialogView.findViewById(R.id.message);
                TextView titleView = dialogView.findViewById(R.id.title_text);
                titleView.setText(getResources().getString(R.string.delete_folder));
                messageView.setText(getResources().getString(R.string.this_will_delete_folder));
                Button yesButton = dialogView.findViewById(R.id.btn_ok);
                Button cancelButton = dialogView.findViewById(R.id.btn_cancel);
                dialog = new Dialog(getActivity());
                dialog.setContentView(dialogView);
                dialog.show();
                // Deletion runs only on yes; cancel just dismisses, leaving the selection and the
                // action mode open.
                yesButton.setOnClickListener(v -> deleteSelected(selectedItems, dialog, mode, v));
                cancelButton.setOnClickListener(v -> dialog.dismiss());
                return true;
        }
        return false;
    }

    /**
     * Reached with the row under a confirmed tap, which is null when the tap lands outside every
     * row. In selection mode the tap toggles that row; otherwise it opens VideoListFragment with
     * the folder's path, name and position as arguments.
     */
    @Override
    public void onClick(View v) {
        if (v != null)
            v.playSoundEffect(SoundEffectConstants.CLICK);
        if (v != null && v.getId() == R.id.folder_item) {
            int position = recyclerView.getChildAdapterPosition(v);
            if (actionMode != null) {
                selectItem(position);
                // Deselecting the last row ends the mode, and onDestroyActionMode then resets the
                // adapter.
                if (adapter.getSelectedCount() == 0) {
                    actionMode.finish();
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("folder_path", folders.get(position).getPath());
                bundle.putString("folder_name", folders.get(position).getName());
                bundle.putInt("folder_position", position);
                Fragment videoListFragment = new VideoListFragment();
                videoListFragment.setArguments(bundle);
                FragmentTransaction transaction = getFragmentManager().beginTransaction().setCustomAnimations(
                        android.R.animator.fade_in,
                        0)
                        .replace(R.id.flyt_show_frag, videoListFragment, "open_folder");
                // The entry is recorded only when the back stack is empty, so Back returns to this
                // list without this path piling up extra entries.
                if (getFragmentManager().getBackStackEntryCount() <= 0) {
                    transaction = transaction.addToBackStack(null);
                }
                // The list's scroll state is then stored in VMX_MainActivity.savedState, which
                // onViewStateRestored hands back to the layout manager when this view returns.
                transaction.commit();
                // saving the layout position
                VMX_MainActivity.savedState = Objects.requireNonNull(recyclerView.getLayoutManager())
                        .onSaveInstanceState();
            }
        }
    }

    /**
     * Returning true lets the mode start with the menu_cab_folders items.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_cab_folders, menu);
        return true;
    }

    /**
     * Builds the list over the activity's folder list, begins loading an interstitial so a later
     * tap can show one, and registers this fragment as both item touch listener and refresh
     * listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_folders, container, false);
        folders = VMX_MainActivity.folders;
        // configure the activity's action bar
        ActionBar actionBar = ((VMX_MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        // preload the interstitial ad on fragment setup
        InterstitialAds.loadInterstitial((Activity) context);

        adapter = new FolderAdapter(context, folders);
        recyclerView = rootView.findViewById(R.id.rv_folders);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(this);
        gestureDetector = new GestureDetectorCompat(context, new FolderGestureListener());
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.post(this::hideRefreshing);
        return rootView;
    }

    /**
     * Runs whenever the mode ends, from finish() here or from closing the bar, so resetting the
     * selection happens in one place.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        adapter.clearSelections();
    }

    @Override
    public void onPause() {
        // Closing the mode also clears the selection through onDestroyActionMode.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // false tells the framework the menu needed no change after creation.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((VMX_MainActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.app_name));
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Restore the saved state.
        super.onViewStateRestored(savedInstanceState);
        // savedState is written in onClick just before a folder opens, so coming back lands on the
        // same scroll position.
        if (VMX_MainActivity.savedState != null && recyclerView != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(VMX_MainActivity.savedState);
        }
    }

    /**
     * Removes the given folder paths off the main thread, then asks the activity to refresh. It
     * uses the activity the list was made in, as the fragment may be detached by then.
     */
    public class DeleteFoldersTask extends AsyncTask<List<String>, Void, Void> {

        /**
         * params[0] is the single list given to execute; the scanner is built on the fragment's
         * context field.
         */
        @Override
        @SafeVarargs
        protected final Void doInBackground(List<String>... params) {
            new MediaScanner(context).removeFolders(params[0]);
            return null;
        }

        /**
         * Runs on the main thread only after removeFolders has returned, so the reload starts once
         * the removal is done.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            ((VMX_MainActivity) context).loadVideos(true);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        protected void onPreExecute() {
            swipeRefresh.setRefreshing(false);
        }

    }

    /**
     * Translates detector events into list actions: a long press starts selection mode on the
     * pressed row, and a confirmed single tap goes to onClick.
     */
    private class FolderGestureListener extends GestureDetector.SimpleOnGestureListener {

        private FolderGestureListener() {
        }

        /**
         * The intercepted events carry coordinates relative to the RecyclerView, which is what
         * findChildViewUnder expects.
         */
        private void dispatchTap(MotionEvent motionEvent) {
            FolderFragment.this.onClick(FolderFragment.this.recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY()));
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            View child = FolderFragment.this.recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
            // Ignored when a mode is already open or the press misses every row, so once in
            // selection mode further rows are added by taps.
            if (FolderFragment.this.actionMode == null && child != null) {
                FolderFragment.this.actionMode = FolderFragment.this.getActivity().startActionMode(FolderFragment.this);
                FolderFragment.this.selectItem(FolderFragment.this.recyclerView.getChildAdapterPosition(child));
                super.onLongPress(motionEvent);
            }
        }

        /**
         * Confirmed taps arrive only after the detector has ruled out a double tap, so a double
         * tap does not open a folder twice.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            // the tap is handled after the interstitial closes, or at once if none is loaded
            InterstitialAds.showInterstitial(getActivity(), () -> dispatchTap(motionEvent));
            return super.onSingleTapConfirmed(motionEvent);
        }
    }
}
