/*
 * Wraps the native rsa library; encryptUrl passes the byte array and its length straight to native
 * encryption.
 */
package com.dralerex.rsa;

public class RsaCode {
	public RsaCode() {
		
	}
	
	static {
		System.loadLibrary("rsa");
	}
	
	public byte[] encryptUrl(byte[] bytes, int length) {
		
		return nativeEncryptUrl(bytes, length);
	}
	
	public native byte[] nativeEncryptUrl(byte[] bytes, int length);
	
	public native byte[] nativeDecryptUrl(byte[] data, int length);
}
