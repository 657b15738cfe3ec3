/*
 * On confirm, appends an entry named "Sample M3U" with a fixed playlist URL to the activity's
 * iptvList and gives the adapter the whole list. It does not set hasUnsavedChanges. Cancel does
 * nothing.
 */
package com.dralerex.meecast.ui;

import com.dralerex.meecast.client.IptvModel;

class SampleM3uListener implements PointOutFragment.PointOutListener{

        final IptvEditActivity editActivity;

        SampleM3uListener(IptvEditActivity editActivity){
              this.editActivity = editActivity;
        }

        @Override
        public void onConfirm() {
              IptvModel iptvModel = new IptvModel();
              iptvModel.setName("Sample M3U");
              iptvModel.setUrl("http://www.tvcast.example/download/iptv.m3u");
              editActivity.iptvList.add(iptvModel);
              editActivity.adapter.replaceItems(editActivity.iptvList);

        }

        @Override
        public void onCancel() {

        }
}
