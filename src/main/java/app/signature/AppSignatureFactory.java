/*
 * Supplies a Glide cache Key per package name, built from the app's version code, so keys change
 * when the version changes. Each key is cached in a concurrent map for the life of the process.
 */
package app.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bumptech.glide.load.Key;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class AppSignatureFactory {
	private static final ConcurrentMap<String, Key> signatureCache = new ConcurrentHashMap<>();

	public static Key getSignature(Context context) {
		String packageName = context.getPackageName();
		Key key = signatureCache.get(packageName);
		if (key == null) {
			key = createSignature(context);
			// putIfAbsent keeps whichever key another thread stored first, so every caller gets
			// the same instance.
			Key toReturn = signatureCache.putIfAbsent(packageName, key);
			if (toReturn != null) {
				key = toReturn;
			}
		}
		return key;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AppVersionSignature", "Cannot resolve info for" + context.getPackageName(), e);
			return null;
		}
	}

	private static Key createSignature(Context context) {
		return new ObjectKey(getVersionString(getPackageInfo(context)));
	}

	private static String getVersionString(PackageInfo packageInfo) {
		// Without package info a random UUID is used, so that key differs on each process start.
		return packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
	}
}
