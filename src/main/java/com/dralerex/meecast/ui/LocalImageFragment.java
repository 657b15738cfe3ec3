/*
 * Shows the device's camera photos in a three-column grid and opens a preview when one is tapped.
 * onCreateView binds the views and builds the grid and adapter. It then either shows an already
 * loaded imageList or starts LoadImagesTask, which fills imageList from MediaStore off the main
 * thread and hands it to the adapter in onPostExecute. The list stays in the fragment, so a view
 * created again for the same instance shows it without a new query. The tapped position is saved
 * under imagePosition and the grid scrolls back to it.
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
import com.dralerex.meecast.adapter.LocalImageAdapter;
import com.dralerex.meecast.client.ImageData;
import com.dralerex.meecast.common.AppUtils;
import com.dralerex.recyclerview.SpeedRecyclerView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class LocalImageFragment extends Fragment implements
        ItemActionListener<ImageData, LocalImageAdapter.ImageHolder>{

    private SpeedRecyclerView recyclerView = null;
    private ProgressBar progressBar = null;
    /**
     * Written by queryImages on the background thread, then read on the main thread in
     * onPostExecute and on item clicks; null until the first query runs.
     */
    private ArrayList<ImageData> imageList = null;
    private LocalImageAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_fragment, container, false);
        // Order matters: setupRecyclerView needs the bound recyclerView, and loadOrShowData needs
        // the adapter that setupRecyclerView creates.
        bindViews(view);
        setupRecyclerView();
        loadOrShowData();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    private void loadOrShowData() {

        // An empty list counts as not loaded, so if a query finds no camera photos, the query runs
        // again the next time the view is created.
        if (imageList != null && imageList.size()!=0) {
            setViewVisible(progressBar, false);
            setViewVisible(recyclerView, true);
            adapter.replaceItems(imageList);
            adapter.notifyDataSetChanged();
        } else {
            // load data by trigger an AsyncTask
            new LoadImagesTask().execute("start");
            setViewVisible(progressBar, true);
            setViewVisible(recyclerView, false);
        }
    }

    private void setupRecyclerView() {

        int spanCount=3;
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LocalImageAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);

        // This is the position saved by onItemClick; with nothing saved, the grid starts at the
        // top, position 0.
        int imagePosition=(int) AppUtils.getPref("imagePosition", 0);
        recyclerView.scrollToPosition(imagePosition);
    }

    private void bindViews(View view) {
        recyclerView = view
                .findViewById(R.id.fm_image_recycler_view);
        progressBar = view.findViewById(R.id.fm_image_pb);
    }

    public class LoadImagesTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            queryImages();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread after queryImages returns, even if the query threw, because
            // queryImages catches its own exceptions.
            setViewVisible(progressBar, false);
            setViewVisible(recyclerView, true);
            adapter.replaceItems(imageList);
            adapter.notifyDataSetChanged();
        }
    }

    private void queryImages() {
        Cursor cur = null;
        try {

            ContentResolver cr = getActivity().getContentResolver();
            String[] projection = {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA
            };

            // Sorted by date_modified descending, so the most recently changed image comes first,
            // at grid position 0.
            cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_modified desc");

            // The list is reused and cleared rather than replaced, so rows from an earlier query
            // never stay in it.
            if (imageList == null) imageList = new ArrayList<ImageData>();
            else imageList.clear();

            int ID_Column = cur.getColumnIndex(MediaStore.Images.Media._ID);
            int DATA_Column = cur.getColumnIndex(MediaStore.Images.Media.DATA);

            while (cur.moveToNext()) {

                String img_path = cur.getString(DATA_Column);

                // Only rows whose path contains Camera anywhere (case-sensitive) are kept; a null
                // path is skipped.
                if(img_path != null && img_path.contains("Camera")){
                    ImageData im = new ImageData();
                    im.setID(cur.getString(ID_Column));
                    im.setImagePath(cur.getString(DATA_Column));
                    imageList.add(im);
                }

            }

        } catch (Exception e) {
            // Any failure, such as a null cursor, is only printed; imageList keeps the rows added
            // before it, and the task still finishes normally.
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    @Override
    public void onItemClick(int position, ImageData item, int flag, LocalImageAdapter.ImageHolder holder) {

        // The whole list and the holder's current adapter position go to the preview, and the same
        // position is stored so setupRecyclerView can scroll back to it.
        ImagePreviewActivity.start(getActivity(), imageList, holder.getAdapterPosition());
        AppUtils.putPref("imagePosition", holder.getAdapterPosition());

    }

    @Override
    public void onItemLongClick(int position, ImageData item, int flag, LocalImageAdapter.ImageHolder holder) {

    }


    private void setViewVisible(View v, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view takes no space; a null view is ignored.
        if (v != null) {
            if (visible)
                v.setVisibility(View.VISIBLE);
            else
                v.setVisibility(View.GONE);
        }
    }

}
