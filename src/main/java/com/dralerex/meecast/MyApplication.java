/*
 * Application subclass that stores itself in a static field during onCreate and starts crash
 * reporting there. It also keeps a token string in memory; getAppContext and getInstance work only
 * after onCreate has run.
 */
package com.dralerex.meecast;

import android.app.Application;
import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication extends Application {
	private String token;
	private static MyApplication instance = null;
	public static Context getAppContext(){
		return instance.getApplicationContext();
	}
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);//腾讯bugly app id，请更换成自己的id
	}
	public static MyApplication getInstance() {
		return instance;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	
}
