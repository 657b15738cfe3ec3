package com.dralerex.meecast.ui;

/*描述：回调*/
public interface PermissionCallback {
  //权限  允许回调
  void onPermissionGranted();
  //权限  拒绝回调
  void onPermissionDenied();
}
