/*
 * A stateless Glide Key singleton whose updateDiskCacheKey adds no bytes to the digest.
 */
package app.signature;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public final class EmptySignature implements Key {
	private static final EmptySignature INSTANCE = new EmptySignature();

	private EmptySignature() {
	}

	public static EmptySignature getInstance() {
		return INSTANCE;
	}

	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) {
	}

	@Override
	public String toString() {
		return "EmptySignature";
	}
}
