/*
 * Shows either one folder's videos or the shared all-videos list, and lets the user open, inspect
 * or delete them. Touches on the list go to a gesture detector. A single tap opens the video, or
 * toggles its selection while a contextual action mode is active, and a long press starts that
 * mode. From Android M on, opening needs the write-settings permission, so a refused open sends
 * the user to the settings page and retries on the result. Opening a video stores a seen flag,
 * which the adapter reads for the new badge and returnToHome checks before clearing the folder's
 * new-videos mark. Deletes remove rows at once, then delete in a background task.
 */
package com.valsalor.videoplayer;

import androidx.core.view.GestureDetectorCompat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends Fragment implements RecyclerView.OnItemTouchListener, View.OnClickListener, ActionMode.Callback {

    /**
     * This is the same list instance the adapter holds, so row removals show up here. onCreateView
     * replaces it.
     */
    private List<VideoItem> videos = new ArrayList<>();
    private View rootView;
    private ActionMode actionMode;
    private GestureDetectorCompat gestureDetector;
    private VideoListAdapter adapter;
    private VMX_MyRecyclerView recyclerView;
    /**
     * The fragment arguments. Non-null means a single folder is shown, which decides the list
     * source, the toolbar title and whether returnToHome updates a folder.
     */
    private Bundle bundle;
    private Activity mActivity;
    /**
     * The last tapped position, kept so the video can be opened after returning from the
     * permission screen.
     */
    private int mPendingPosition;

    public static VideoListFragment newInstance() {
        VideoListFragment fragment = new VideoListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_videos_list, container, false);
        bundle = getArguments();
        // With arguments, the videos of folder_path are loaded; without them, the activity's
        // shared list is used directly.
        if (bundle != null) {
            VideoRepository repository = new VideoRepository(getActivity());
            videos = repository.getFolderVideos(bundle.getString("folder_path"));
        } else {
            videos = VMX_MainActivity.videos;
        }
        adapter = new VideoListAdapter(mActivity, videos);
        recyclerView = rootView.findViewById(R.id.rv_videos);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        // The fragment sees every touch first and passes it to the gesture detector created below.
        recyclerView.addOnItemTouchListener(this);

        gestureDetector = new GestureDetectorCompat(mActivity, new VideoGestureListener());
        /*toolbar initialization*/
        ((VMX_MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((VMX_MainActivity) getActivity()).toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));

        return rootView;
    }

    /**
     * Uppercases the first character only: "movies" becomes "Movies", and an empty string is
     * returned as is. On null, the thrown exception is caught and null is returned.
     */
    private String capitalize(String str) {
        try {
            if (str.length() > 0) {
                String firstLetter = str.substring(0, 1).toUpperCase();
                String restLetters = str.substring(1);
                return firstLetter + restLetters;
            }
        } catch (Exception e) {
        }
        return str;
    }

    private void onNavigationClick(View v) {
        returnToHome();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bundle != null) {
            ((VMX_MainActivity) getActivity()).setToolbarTitle(capitalize(bundle.get("folder_name").toString()));
        } else {
            ((VMX_MainActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.all_videos));
        }

        // Taking focus lets the key listener below receive the back key for this view.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> onKey(v, keyCode, event));
        // Rebinding on resume refreshes the new badges after a video has been opened in the
        // player.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the release of back is consumed; the press itself returns false.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            returnToHome();
            return true;
        }
        return false;
    }

    /**
     * Leaves the list for the folder screen. With an empty list, allSeen stays true, so a folder
     * with no videos also has its mark cleared.
     */
    void returnToHome() {
        // Checking for is all videos seen or not.
        Boolean allSeen = true;
        for (int i = 0; i < videos.size(); i++) {
            boolean seen = PrefUtils.getBoolean(getActivity(), videos.get(i).getVideoId() + "");
            if (!seen) {
                allSeen = false;
                break;
            }
        }
        if (allSeen && getArguments() != null) {
            // All videos of this folder were opened: reset the folder's flag
            int fPos = getArguments().getInt("folder_position");
            // The bounds check skips a position that no longer fits the folder list.
            if(fPos >= 0 && fPos < VMX_MainActivity.folders.size()) {
                VideoFolder folder = VMX_MainActivity.folders.get(fPos);
                folder.setHasNewVideos(false);
                VMX_MainActivity.folders.set(fPos, folder);
            }
        }
        // Replaces the current fragment in flyt_show_frag with the folder fragment, tagged "home".
        getActivity().getFragmentManager().beginTransaction().replace(R.id.flyt_show_frag, FolderFragment.newInstance(), "home").commit();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_cab_videos, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The first menu item shows only when exactly one row is selected; with zero selected, its
        // visibility is left as it was.
        if (adapter.getSelectedCount() == 1) {
            menu.getItem(0).setVisible(true);
        } else if (adapter.getSelectedCount() > 1) {
            menu.getItem(0).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        // Taken before the switch, in ascending order, and captured by the delete callback.
        final List<Integer> selectedPostions = adapter.getSelectedPositions();

        switch (item.getItemId()) {
            case R.id.menu_delete:
                View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_delete, null);
                TextView dialogMessage = view1.findViewById(R.id.message);
                TextView dialogHeader = view1.findViewById(R.id.title_text);
                dialogHeader.setText(getResources().getString(R.string.delete_video));
                dialogMessage.setText(getResources().getString(R.string.this_will_delete_video));

                Button ok;
                Button cancel;

                ok = view1.findViewById(R.id.btn_ok);
                cancel = view1.findViewById(R.id.btn_cancel);

                Dialog deleteDialog = new Dialog(getActivity());
                deleteDialog.setContentView(view1);
                deleteDialog.show();

                // Deletion runs only on OK; Cancel just closes the dialog and keeps the action
                // mode open.
                ok.setOnClickListener(v -> deleteSelected(selectedPostions, deleteDialog, mode, v));

                cancel.setOnClickListener(v -> deleteDialog.dismiss());

                return true;

            case R.id.menu_details:
                // One selection gets the full details layout; two or more get a count and a
                // combined size.
                int selectedCount = adapter.getSelectedCount();
                View view;
                Button ok2;
                if (selectedCount == 1) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_video, null);
                    TextView title, name, path, date_added, mime, size, duration, resolution;
                    title = view.findViewById(R.id.video_title);
                    name = view.findViewById(R.id.video_name);
                    path = view.findViewById(R.id.video_path);
                    date_added = view.findViewById(R.id.video_date_added);
                    mime = view.findViewById(R.id.video_mime);
                    resolution = view.findViewById(R.id.video_resolution);
                    duration = view.findViewById(R.id.video_duration);
                    size = view.findViewById(R.id.video_size);

                    ok2 = view.findViewById(R.id.btn_ok);

                    // With exactly one position selected, this loop runs once and fills every
                    // field from that video.
                    for(int i = selectedPostions.size() - 1; i>= 0; i--) {
                        int vPosition = selectedPostions.get(i);
                        title.setText(videos.get(vPosition).getTitle());
                        name.setText(videos.get(vPosition).getDisplayName());
                        path.setText(videos.get(vPosition).getPath());
                        date_added.setText(videos.get(vPosition).getDateAdded());
                        mime.setText(videos.get(vPosition).getMimeType());
                        resolution.setText(videos.get(vPosition).getResolution());
                        duration.setText(videos.get(vPosition).getDuration());
                        size.setText(videos.get(vPosition).getSize());
                    }

                } else {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_multiple_video, null);

                    TextView videoNumber, size;
                    size = view.findViewById(R.id.video_size);
                    ok2 = view.findViewById(R.id.btn_ok);
                    videoNumber = view.findViewById(R.id.total_selected);
                    videoNumber.setText(adapter.getSelectedCount()+"");
                    long totalSize = 0;
                        // Sums the sizes in bytes of the selected videos and formats the sum
                        // as a file size.
                        for(int i = selectedPostions.size() - 1; i>= 0; i--) {
                            int vPosition = selectedPostions.get(i);
                        totalSize = totalSize + videos.get(vPosition).getSizeInBytes();
                    }

                    size.setText(FormatUtils.formatFileSize(totalSize, false));


                }

                Dialog detailsDialog = new Dialog(getActivity());
                detailsDialog.setContentView(view);
                detailsDialog.show();

                ok2.setOnClickListener(v -> detailsDialog.dismiss());
                // Unlike delete and play, this case ends by returning false.
                break;

            case R.id.menu_play:
                // Plays the lowest selected position.
                openVideo(selectedPostions.get(0));
                return true;
        }

        return false;
    }

    /**
     * Walks the positions from last to first: for [1, 3], row 3 goes before row 1, so removing one
     * never shifts the other. Ids are gathered before each removal, and the delete on disk runs
     * off the main thread. Finishing the mode clears the selection through onDestroyActionMode.
     */
    private void deleteSelected(List<Integer> positions, Dialog dialog, ActionMode mode, View view) {
        List<Long> videoIds = new ArrayList<>();
        for (int i = positions.size() - 1; i >= 0; i--) {
            int position = positions.get(i);
            videoIds.add(videos.get(position).getVideoId());
            adapter.removeItem(position);
        }
        new DeleteVideosTask().execute(videoIds);
        dialog.dismiss();
        mode.finish();
    }

    /**
     * Called only while an action mode is active; the title shows the new count through the
     * selected_count format string.
     */
    private void onItemSelected(int position) {
        adapter.toggleSelection(position);
        actionMode.setTitle(getString(R.string.selected_count, adapter.getSelectedCount()));
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Cleared so that taps open videos again and a later long press can start a new mode.
        actionMode = null;
        adapter.clearSelection();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returns false so the RecyclerView keeps handling scrolls while the detector watches for
        // taps and long presses.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.video_item:
                    // getChildAdapterPosition gives -1 for a row no longer bound, and openVideo
                    // ignores negative positions.
                    int position = recyclerView.getChildAdapterPosition(v);
                    // open video at position
                    mPendingPosition = position;
                    if (actionMode != null) {
                        onItemSelected(position);
                        actionMode.invalidate();
                        // Deselecting the last row ends the mode, which also clears the selection.
                        if (adapter.getSelectedCount() == 0) {
                            actionMode.finish();
                        }
                    } else {
                        openVideo(position);
                    }

                    break;

            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the request code openVideo uses for the settings screen. The open is retried only
        // if the permission was granted there.
        if (requestCode == 101) {
            if (Settings.System.canWrite(getActivity())) {
                openVideo(mPendingPosition);
            }
        }
    }

    /**
     * Opens the player with the whole list and the index, then marks that video as seen under its
     * id. Below Android M the open is direct. From M on, it needs Settings.System.canWrite;
     * otherwise the write-settings page for this package is opened with request code 101 and a
     * toast is shown. A negative position or a detached fragment returns at once.
     */
    private void openVideo(int position) {

        if (!isAdded() || position < 0) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Intent intent = new Intent(getActivity(), VMX_VideoPlayerActivity.class);
            if (videos.get(position).getPath() != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("video_index", position);
                // The list is cast to Serializable, so its runtime type must be serializable for
                // the bundle.
                bundle.putSerializable("video_list", (Serializable) videos);
                intent.putExtra("video_info", bundle);
                startActivity(intent);
                PrefUtils.putBoolean(getActivity(), true, videos.get(position).getVideoId() + "");
            }
        } else if (Settings.System.canWrite(getActivity())) {
            if (rootView != null) {
                rootView.playSoundEffect(SoundEffectConstants.CLICK);
            }
            Intent intent = new Intent(getActivity(), VMX_VideoPlayerActivity.class);
            if (videos.get(position).getPath() != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("video_index", position);
                bundle.putSerializable("video_list", (Serializable) videos);
                intent.putExtra("video_info", bundle);
                startActivity(intent);
                // Marks the video as seen so its new-badge is hidden.
                PrefUtils.putBoolean(getActivity(), true, videos.get(position).getVideoId() + "");
            }
        } else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
            startActivityForResult(intent, 101);
            Toast.makeText(mActivity, "Please allow this permission after access video player", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        // Ending the mode here also clears the selection through onDestroyActionMode.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onPause();
    }

    /**
     * Turns the raw touches passed in by onInterceptTouchEvent into long presses and confirmed
     * single taps.
     */
    private class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // A long press while a mode is already active, or on empty space, is ignored.
            if (actionMode == null && view != null) {
                actionMode = getActivity().startActionMode(VideoListFragment.this);
                int position = recyclerView.getChildAdapterPosition(view);
                onItemSelected(position);
                super.onLongPress(e);
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Reuses the click path for the row under the tap.
            onClick(recyclerView.findChildViewUnder(e.getX(), e.getY()));
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * Deletes the given video ids off the main thread, then asks the main activity to reload its
     * videos.
     */
    public class DeleteVideosTask extends AsyncTask<List<Long>, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        @SafeVarargs
        protected final Void doInBackground(List<Long>... lists) {
            // Only the first list passed to execute is used.
            VideoRepository repository = new VideoRepository(mActivity);
            repository.deleteVideos(lists[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The activity the list was made in, as the fragment may be gone when the task finishes.
            VMX_MainActivity act = (VMX_MainActivity) mActivity;
            act.loadVideos(true);
        }
    }
}
