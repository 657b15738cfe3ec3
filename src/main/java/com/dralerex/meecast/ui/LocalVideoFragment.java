/*
 * Shows the device's videos that have a positive duration in a three-column grid, and opens a
 * preview when one is tapped. onCreateView calls bindViews, which binds the views, builds the grid
 * and adapter, and then loads or shows videoList. LoadVideosTask fills videoList from MediaStore
 * off the main thread and hands it to the adapter in onPostExecute. The running task is kept in
 * loadTask so onStop can cancel it and onStart can start a fresh one. The tapped position is
 * stored under videoPosition and restored when the grid is built.
 */
package com.dralerex.meecast.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dralerex.meecast.R;
import com.dralerex.meecast.adapter.ItemActionListener;
import com.dralerex.meecast.adapter.LocalVideoAdapter;
import com.dralerex.meecast.client.VideoData;
import com.dralerex.meecast.common.AppUtils;
import com.dralerex.recyclerview.SpeedRecyclerView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class LocalVideoFragment extends Fragment implements
        ItemActionListener<VideoData, LocalVideoAdapter.VideoHolder> {

    private SpeedRecyclerView recyclerView = null;
    private ProgressBar progressBar = null;
    private ArrayList<VideoData> videoList = null;
    private LocalVideoAdapter adapter;
    /**
     * Null until the first load starts; after that it holds the latest task, whose cancelled state
     * onStart checks.
     */
    private LoadVideosTask loadTask = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_fragment, container, false);
        bindViews(view);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // A load that onStop cancelled runs again, so its onPostExecute shows the grid.
        if (loadTask != null && loadTask.isCancelled()) {
            // An AsyncTask can be executed only once, so a new instance replaces the cancelled
            // one.
            loadTask = new LoadVideosTask();
            loadTask.execute("start");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelLoadTask();
    }

    private void cancelLoadTask() {
        // cancel(false) does not interrupt queryVideos: the query finishes, but AsyncTask then
        // calls onCancelled instead of onPostExecute, so the grid stays hidden until onStart
        // reloads. A task that has already finished is left alone; its isCancelled stays false, so
        // no reload happens.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)
            loadTask.cancel(false);
    }


    private void loadOrShowData() {

        // An empty list counts as not loaded, so having no videos with a positive duration
        // triggers a new query every time.
        if (videoList != null && videoList.size() != 0) {
            setViewVisible(progressBar, false);
            setViewVisible(recyclerView, true);
            adapter.replaceItems(videoList);
            adapter.notifyDataSetChanged();
        } else {
            // load data by trigger an AsyncTask
            loadTask = new LoadVideosTask();
            loadTask.execute("start");
            setViewVisible(progressBar, true);
            setViewVisible(recyclerView, false);

        }
    }

    private void bindViews(View view) {
        recyclerView = view
                .findViewById(R.id.fm_video_recycler_view);
        progressBar = view.findViewById(R.id.fm_video_pb);

        int spanCount=3;
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setLayoutManager(layoutManager);
        adapter= new LocalVideoAdapter(getActivity());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        // This is the position saved by onItemClick, or 0 if none was saved.
        int videoPosition=(int) AppUtils.getPref("videoPosition", 0);
        recyclerView.scrollToPosition(videoPosition);

        // Called last because it uses the adapter built above.
        loadOrShowData();

    }

    public class LoadVideosTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            queryVideos();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            setViewVisible(progressBar, false);
            setViewVisible(recyclerView, true);
            adapter.replaceItems(videoList);
            adapter.notifyDataSetChanged();
        }
    }

    private void queryVideos() {
        Cursor cursor = null;
        try {

            ContentResolver cr = getActivity().getContentResolver();
            String[] projection = {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DURATION
            };

            // Newest date_modified first.
            cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_modified desc");

            // The list is cleared rather than replaced, so a reload never keeps rows from the
            // earlier query.
            if (videoList == null) videoList = new ArrayList<VideoData>();
            else videoList.clear();

            int ID_Column = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            int DATA_Column = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int Duration_Column = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);

            while (cursor.moveToNext()) {
                VideoData video=new VideoData();
                video.mID = cursor.getString(ID_Column);
                video.mFilePath = cursor.getString(DATA_Column);
                int duration = cursor.getInt(Duration_Column);

                // Rows with a duration of 0 or less are dropped, and the VideoData built for them
                // is discarded.
                if(duration>0){
                    videoList.add(video);
                }

            }

        } catch (Exception e) {
            // Any failure is only printed; videoList keeps the rows added before it, and
            // onPostExecute still runs unless the task was cancelled.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }



    @Override
    public void onItemClick(int position, VideoData item, int flag, LocalVideoAdapter.VideoHolder holder) {
        // The holder's current adapter position is passed to the preview and also saved, so
        // bindViews can scroll back to it later.
        VideoPreviewActivity.start(getActivity(), videoList, holder.getAdapterPosition());

        AppUtils.putPref("videoPosition", holder.getAdapterPosition());

    }

    @Override
    public void onItemLongClick(int position, VideoData item, int flag, LocalVideoAdapter.VideoHolder holder) {

    }

    private void setViewVisible(View v, boolean visible) {
        if (v != null) {
            if (visible)
                v.setVisibility(View.VISIBLE);
            else
                v.setVisibility(View.GONE);
        }
    }
}
