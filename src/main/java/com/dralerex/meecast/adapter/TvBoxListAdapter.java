/*
 * Lists TV boxes with a name, an IP address, a connected or disconnected icon and a type icon, and
 * forwards row taps through TvBoxClickListener. A box counts as connected when its id, written as
 * decimal bytes, equals the saved connect_status preference. Binding such a row also stores the
 * box IP as the application token.
 */
package com.dralerex.meecast.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerex.meecast.MyApplication;
import com.dralerex.meecast.R;
import com.dralerex.meecast.client.TVBox;
import com.dralerex.meecast.common.AppUtils;

import java.util.Arrays;

public class TvBoxListAdapter extends RecyclerAdapter<TVBox, TvBoxListAdapter.TvBoxHolder> {

    public TvBoxListAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(TvBoxHolder holder, final int position) {
        TVBox tvBox = items.get(position);
        // A blank name falls back to the position, so row 3 shows Box3. A blank IP shows 0.0.0.0.
        holder.boxName.setText(AppUtils.isBlank(tvBox.getBoxName()) ? "Box" + position : tvBox.getBoxName());
        holder.ipAddress.setText(AppUtils.isBlank(tvBox.getBoxIp()) ? "0.0.0.0" : tvBox.getBoxIp());
        if (isConnected(tvBox.getBoxId())) {
            // This runs on every bind of the connected row, so the token is set again each time
            // that row is shown.
            MyApplication.getInstance().setToken(tvBox.getBoxIp());
            holder.connIcon.setImageResource(R.drawable.conn);
        } else {
            holder.connIcon.setImageResource(R.drawable.disconn);
        }

        // binarySearch needs DVB_TYPE_CODES and STB_TYPE_CODES sorted ascending. A type found in
        // neither shows no icon.
        if(Arrays.binarySearch(TVBox.DVB_TYPE_CODES, tvBox.getType()) >= 0){
            holder.typeIcon.setImageResource(R.drawable.dvb);
        }
        else if(Arrays.binarySearch(TVBox.STB_TYPE_CODES, tvBox.getType()) >= 0){
            holder.typeIcon.setImageResource(R.drawable.stb);
        }
        else {
            // Clearing the drawable keeps a recycled row from showing the previous box's icon.
            holder.typeIcon.setImageDrawable(null);
        }

        // The tap handler captures this bind's position and box, so it is replaced on every bind.
        holder.itemView.setOnClickListener(new TvBoxClickListener(this, position, tvBox, holder));

    }

    @Override
    public TvBoxHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_box_item, parent, false);
        return new TvBoxHolder(view);
    }

    // The saved connection status holds the box id's bytes written one after another as decimal numbers.
    private boolean isConnected(byte[] boxId) {
        String connectStatus = (String) AppUtils.getPref("connect_status", "");
        StringBuilder box = new StringBuilder();
        for (byte b : boxId) {
            box.append(b);
        }
        // For an id with the bytes 1, -2 and 30 the string is 1-230. Bytes are signed, so values
        // above 127 appear as negative numbers.
        return connectStatus.equals(box.toString());
    }

    public class TvBoxHolder extends RecyclerView.ViewHolder {

        TextView boxName;
        TextView ipAddress;
        ImageView connIcon;
        ImageView typeIcon;
        public TvBoxHolder(View itemView) {
            super(itemView);
            this.boxName = itemView.findViewById(R.id.item_box_name);
            this.ipAddress = itemView.findViewById(R.id.item_ip_addr);
            this.connIcon = itemView.findViewById(R.id.item_icon_conn);
            this.typeIcon = itemView.findViewById(R.id.item_icon_type);
        }


    }
}
