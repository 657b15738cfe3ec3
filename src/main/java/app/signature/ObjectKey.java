/*
 * Wraps any non-null object as a Glide Key; equality and hash delegate to the object, and the disk
 * cache digest is fed its toString bytes in Key.CHARSET.
 */
package app.signature;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

public final class ObjectKey implements Key {
	private final Object object;

	public ObjectKey(Object object) {
		// Rejecting null here keeps later equals, hashCode and toString calls from hitting a null.
		Preconditions.checkNotNull(object);
		this.object = object;
	}

	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) {
		messageDigest.update(this.object.toString().getBytes(CHARSET));
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ObjectKey)) {
			return false;
		}
		ObjectKey other = (ObjectKey) o;
		return this.object.equals(other.object);
	}

	@Override
	public int hashCode() {
		return this.object.hashCode();
	}

	@Override
	public String toString() {
		return "ObjectKey{object=" + this.object + '}';
	}
}
