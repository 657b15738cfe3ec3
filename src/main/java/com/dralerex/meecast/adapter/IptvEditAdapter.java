/*
 * Lists IPTV entries with name, URL and a check box. Check changes are written back to the
 * IptvModel, and taps and long presses go to the listener. Each bind attaches fresh listener
 * objects because holders are reused across positions.
 */
package com.dralerex.meecast.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dralerex.meecast.R;
import com.dralerex.meecast.client.IptvModel;

public class IptvEditAdapter extends RecyclerAdapter<IptvModel, IptvEditAdapter.IptvHolder> {

    public IptvEditAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(IptvHolder holder, final int position) {

        IptvModel iptvModel = items.get(position);

        holder.title.setText(iptvModel.getName());
        holder.url.setText(iptvModel.getUrl());
        // Both branches set the check box, so a recycled row never keeps the previous entry's
        // check state.
        if(iptvModel.isChecked()){
            holder.checkBox.setChecked(true);
        }
        else {
            holder.checkBox.setChecked(false);
        }

        // The check listener is attached after setChecked, so this bind's own state change is not
        // handled by the new listener.
        holder.checkBox.setOnCheckedChangeListener(new IptvCheckedListener(this, holder));

        holder.itemView.setOnClickListener(new IptvClickListener(this, position, holder));

        // Long presses go through IptvLongClickListener, which consumes the event.
        holder.itemView.setOnLongClickListener(new IptvLongClickListener(this, position, holder));
    }

    @Override
    public IptvHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_iptv_layout, parent, false);
        return new IptvHolder(view);
    }

    public class IptvHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;

        TextView title;

        TextView url;

        public IptvHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.iptv_title);
            checkBox = itemView.findViewById(R.id.iptv_check_box);
            url = itemView.findViewById(R.id.iptv_url);
        }
    }
}
