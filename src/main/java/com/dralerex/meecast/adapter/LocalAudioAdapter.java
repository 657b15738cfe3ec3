/*
 * Lists audio files with song name, formatted duration and artist, and reports row taps to the
 * listener set on the base adapter. Row views are looked up once per holder and filled on each
 * bind.
 */
package com.dralerex.meecast.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralerex.meecast.R;
import com.dralerex.meecast.client.AudioData;
import com.dralerex.meecast.common.AppUtils;

public class LocalAudioAdapter extends RecyclerAdapter<AudioData, LocalAudioAdapter.AudioHolder> {

    public LocalAudioAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(AudioHolder holder, int position) {
        AudioData audioData = items.get(position);
        if (audioData != null) {
            holder.name.setText(audioData.getSongName());
            // The duration goes through AppUtils.formatDuration before display rather than being
            // shown raw.
            holder.time.setText(AppUtils.formatDuration(audioData.getDuration()));
            holder.artist.setText(audioData.getArtist());
            // A new lambda is set on each bind, and it captures this bind's position and the
            // holder.
            holder.itemView.setOnClickListener(v -> {
                // Taps are ignored when there is no listener or while the holder has no adapter
                // position, which can happen during removal or a pending layout.
                if (null != listener && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // Reports the position captured at bind time, but looks the item up again
                    // through holder.getAdapterPosition() at click time.
                    listener.onItemClick(position, items.get(holder.getAdapterPosition()), 0, holder);
                }
            });
        }
    }

    @Override
    public AudioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_list_item, parent, false);
        return new AudioHolder(view);
    }

    /**
     * Holds the name, time and artist text views from audio_list_item.
     */
    public class AudioHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView time;
        TextView artist;

        public AudioHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.fm_audio_item_name);
            time = itemView.findViewById(R.id.fm_audio_item_time);
            artist = itemView.findViewById(R.id.fm_audio_item_artist);
        }
    }
}
