/*
 * Keeps app-wide settings and the favorites list behind one lazily created instance. A "configure"
 * preferences file holds the website-visibility flag, and a FavoriteDao supplies the rows. The
 * cached favorites list is reloaded from the database by getFavorites and after each successful
 * add or remove. Static helpers read the package version and return fixed update locations.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dralerex.meecast.R;
import com.dralerex.meecast.common.AppUtils;

import favorite.db.Favorite;
import favorite.db.FavoriteDao;

import java.util.ArrayList;
import java.util.List;

public class AppConfig {
    private Context context;
    private SharedPreferences preferences;
    private FavoriteDao dao;
    private List<Favorite> favorites;
    /**
     * Built on the first getInstance call; the context given then backs the preferences and
     * database for all later calls.
     */
    private static AppConfig instance;

    private AppConfig(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("configure", Context.MODE_PRIVATE);
        dao = new FavoriteDao(context);
        favorites = new ArrayList<Favorite>();
    }

    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        // Stays null if the package lookup throws; getVersionCode likewise falls back to 0.
        String name = null;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            name = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    public static int getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    public static AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig(context);
        }
        return instance;
    }

    public static String getApkPath() {
        return "/data/data/com.dralerex.meecast/files/meecast.apk";
    }

    public static String getUpdateXmlUrl() {
        boolean isdev = (boolean) AppUtils.getPref("develop", false);
        if (isdev) {
            // the development flag does not change the address
        }
        return "https://www.update-server.example/apk/app_update.xml";
    }

    public static String getApkUrl() {
        boolean isdev = (boolean) AppUtils.getPref("develop", false);
        if (isdev) {
            // the development flag does not change the address
        }
        return "https://www.update-server.example/apk/app.apk";
    }

    public boolean isWebsiteVisible() {
        // False when never set, which makes FavoriteDao.loadAll skip favorites the user did not
        // add.
        return preferences.getBoolean("WebsiteVisible", false);
    }

    public void setWebsiteVisible(boolean visible) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("WebsiteVisible", visible);
        // commit writes synchronously before returning.
        editor.commit();
    }

    public List<Favorite> getFavorites() {
        favorites = dao.loadAll();
        return favorites;
    }

    public void addFavorite(String name, String url, boolean userAdd) {
        Favorite fav = new Favorite();
        fav.name = name;
        fav.iconType = R.mipmap.web_favorite;
        fav.url = url;
        fav.userAdd = userAdd;
        // Order is the cached list size, e.g. three cached favorites give the new one ord 3; the
        // cache reflects only the last getFavorites, add or remove.
        fav.ord = favorites.size();
        // Overlay true updates an existing row of the same name rather than adding a second.
        if (dao.save(fav, true)) {
            favorites = dao.loadAll();
        }
    }

    public void removeFavorite(String name) {
        if (dao.delete(name)) {
            favorites = dao.loadAll();
        }
    }

    public void close() {
        if (dao != null) {
            dao.release();
        }
    }
}
