/*
 * Lists the device's audio files from MediaStore and sends a tapped track to the remote player as
 * a one-item "play" request. onCreateView wires the list and calls loadAudioList. That method
 * either shows the tracks cached in audioList or starts LoadAudioTask, which queries on a worker
 * thread and then fills audioList and the adapter on the main thread, swapping the progress bar
 * for the list. A row tap builds the play entry from the media ID and this device's local IP,
 * sends it through SendPacketService and vibrates.
 */
package com.dralerex.meecast.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.Service;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dralerex.meecast.R;
import com.dralerex.meecast.adapter.ItemActionListener;
import com.dralerex.meecast.adapter.LocalAudioAdapter;
import com.dralerex.meecast.client.AudioData;
import com.dralerex.meecast.client.PlayData;
import com.dralerex.meecast.client.SendPacketModel;
import com.dralerex.meecast.common.AppUtils;
import com.dralerex.meecast.communication.SendPacketService;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class LocalAudioFragment extends Fragment implements ItemActionListener<AudioData, LocalAudioAdapter.AudioHolder> {
    private LocalAudioAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LoadAudioTask loadTask;
    /**
     * Caches the last query result. It outlives view recreation while the fragment instance lives,
     * so a recreated view skips the query.
     */
    private List<AudioData> audioList = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.audio_fragment, container, false);
        initViews(root);
        loadAudioList();
        return root;
    }

    private void vibrate() {
        // A 100 ms pulse, skipped when the device has no vibrator.
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(100);
        }
    }

    private void loadAudioList() {
        // An empty cached list counts as not loaded, so on a device with no audio the query runs
        // again each time the view is created.
        if (this.audioList != null && this.audioList.size() != 0) {
            setViewVisible(progressBar, false);
            setViewVisible(recyclerView, true);
            adapter.replaceItems(audioList);
            adapter.notifyDataSetChanged();
        } else {
            loadTask = new LoadAudioTask();
            // doInBackground does not read the "start" argument.
            loadTask.execute("start");
            setViewVisible(progressBar, true);
            setViewVisible(recyclerView, false);
        }
    }

    private void initViews(View root) {
        this.recyclerView = root.findViewById(R.id.fm_audio_list_view);
        this.progressBar = root.findViewById(R.id.fm_audio_pb);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LocalAudioAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
    }

    private void sendPlayList(List<PlayData> dataList) {
        SendPacketModel model = new SendPacketModel();
        model.setComKey("play");
        model.setPlayDataList(dataList);
        SendPacketService.start(getActivity(), model);
    }

    private List<AudioData> queryAudioFiles() {
        List<AudioData> dataList = new ArrayList<>();
        Cursor cursor = null;
        try {
            ContentResolver resolver = getActivity().getContentResolver();
            String[] columns = {MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DATA
            };
            // Rows come back newest-modified first. A null cursor or any exception while reading
            // lands in the catch block, and the method returns the rows collected up to that
            // point, possibly none.
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Audio.Media.DATE_MODIFIED + " desc");
            dataList.clear();
            int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int nameIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
            int artistIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int durationIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            int sizeIndex = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
            int pathIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            while (cursor.moveToNext()) {
                AudioData audioData = new AudioData();
                audioData.setMediaId(cursor.getString(idIndex));
                audioData.setSongName(cursor.getString(nameIndex));
                audioData.setArtist(cursor.getString(artistIndex));
                audioData.setDuration(cursor.getInt(durationIndex));
                audioData.setFileSize(cursor.getLong(sizeIndex));
                audioData.setFilePath(cursor.getString(pathIndex));
                // Files over 800,000 bytes whose display name contains "-" are split on it.
                // "Artist - Title.mp3" gives artist "Artist " and name " Title.mp3", keeping the
                // spaces and the extension. "A-B-C" gives artist "A" and name "C", dropping the
                // middle part.
                if (audioData.getFileSize() > 1000 * 800L) {
                    if (audioData.getSongName().contains("-")) {
                        String[] strings = audioData.getSongName().split("-");
                        audioData.setArtist(strings[0]);
                        audioData.setSongName(strings[strings.length - 1]);
                    }
                }
                dataList.add(audioData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on both the normal path and the failure path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return dataList;
    }

    @Override
    public void onItemClick(int position, AudioData model, int viewType, LocalAudioAdapter.AudioHolder holder) {
        PlayData playData = new PlayData();
        playData.mName = model.getMediaId();
        playData.mType = PlayData.TYPE_AUDIO;
        // Port 18085 and the media ID, used as both the entry name and part of the address, follow
        // the image preview's requests, with the audio type in place of the image type.
        String url = AppUtils.buildUrl(AppUtils.getLocalIp(getActivity()),
                18085, playData.mType,
                model.getMediaId());
        playData.mUrl = url;
        List<PlayData> dataList = new ArrayList<>();
        dataList.add(playData);
        sendPlayList(dataList);
        vibrate();
    }

    @Override
    public void onItemLongClick(int position, AudioData model, int viewType, LocalAudioAdapter.AudioHolder holder) {

    }

    /**
     * An inner, non-static class, so onPostExecute can reach the fragment's views, adapter and
     * cache. doInBackground runs off the main thread, and onPostExecute runs on it.
     */
    public class LoadAudioTask extends AsyncTask<String, String, List<AudioData>> {

        @Override
        protected List<AudioData> doInBackground(String... params) {
            return queryAudioFiles();
        }

        @Override
        protected void onPostExecute(List<AudioData> audioData) {
            setViewVisible(progressBar, false);
            setViewVisible(recyclerView, true);
            // The cached list is reused when present, emptied and refilled with the new rows, then
            // handed to the adapter.
            if (audioList == null) {
                audioList = new ArrayList<>();
            } else {
                audioList.clear();
            }
            audioList.addAll(audioData);
            adapter.replaceItems(audioList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Null views are ignored, and hidden views use GONE so they give up their layout space.
     */
    private void setViewVisible(View view, boolean isVisible) {
        if (view != null) {
            if (isVisible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

}
