/*
 * Wraps the native mcast library, which is loaded when the class initializes; each method forwards
 * straight to a native call.
 */
package com.dralerex.rm;

public class McCode {
	public McCode() {
		
	}
	static {
		// A missing library throws UnsatisfiedLinkError here.
		System.loadLibrary("mcast");
	}
	
	public void initMeecast() {
		nativeRegisterMeecastInit();
	}
	
	public int registerMeecast() {		
		return nativeRegisterMeecast();
	}
	
	/*
	 * 128 -- activated
	 */
	
	public int getMeecastStatus() {
		return nativeGetMeecastStatus();
	}
	
	// Native methods
	public native int nativeRegisterMeecastInit();
	
	public native int nativeRegisterMeecast();
	
	public native int nativeGetMeecastStatus();
}
