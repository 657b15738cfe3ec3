/*
 * Stores favorites in a SQLite table named "favorite" and maps its rows to Favorite objects. Each
 * public call opens the database through the helper and closes it before returning. Errors are
 * printed and turned into an empty list or a false result rather than thrown. Rows are matched by
 * their Name column, so save with overlay can update in place. loadAll consults AppConfig for the
 * website-visibility flag.
 */
package favorite.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDao {

    private FavoriteDbHelper helper;
    private Context context;

    public class FavoriteDbHelper extends SQLiteOpenHelper {

        public FavoriteDbHelper(Context context) {
            // A version higher than the one stored on disk makes the framework call onUpgrade.
            super(context, "FavoriteSite.db", null, 12);
        }

        /**
         * Shared by onCreate and onUpgrade so both build the same columns; _id autoincrements and
         * UserAdd holds 0 or 1.
         */
        private String buildCreateSql() {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ")
                    .append("favorite")
                    .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append("Name").append(" TEXT, ")
                    .append("IconType").append(" INTEGER, ")
                    .append("URL").append(" TEXT, ")
                    .append("UserAdd").append(" INTEGER, ")
                    .append("Ord").append(" INTEGER )");
            return sb.toString();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL(buildCreateSql());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // Upgrading drops the table and its rows before recreating it, so existing
                // favorites are not carried over.
                db.execSQL("DROP TABLE IF EXISTS " + "favorite");
                db.execSQL(buildCreateSql());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public FavoriteDao(Context context) {
        this.context = context;
        helper = new FavoriteDbHelper(context);
    }

    public List<Favorite> loadAll() {
        List<Favorite> list = new ArrayList<Favorite>();
        try {
            // A writable handle is opened even for reading and is closed at the end of the method.
            SQLiteDatabase database = helper.getWritableDatabase();
            Cursor cursor = database.rawQuery("select * from " + "favorite", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Favorite favorite = new Favorite();
                    favorite.name = cursor.getString(cursor.getColumnIndex("Name"));
                    favorite.iconType = cursor.getInt(cursor.getColumnIndex("IconType"));
                    favorite.url = cursor.getString(cursor.getColumnIndex("URL"));

                    int useradd = cursor.getInt(cursor.getColumnIndex("UserAdd"));
                    // Any stored value other than 1 reads back as false.
                    favorite.userAdd = (useradd == 1) ? true : false;

                    favorite.ord = cursor.getInt(cursor.getColumnIndex("Ord"));

                    // Rows not added by the user are skipped while the website flag is off, and
                    // user rows always load: with the flag false, a UserAdd 0 row is dropped and a
                    // UserAdd 1 row is kept.
                    if (!favorite.userAdd && !AppConfig.getInstance(context).isWebsiteVisible()) {
                        Log.e("FavoriteDataBase", "readAll do nothing");
                    } else {
                        list.add(favorite);
                    }
                }
                cursor.close();
            }
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * True if at least one row has this name; a query error is printed and counts as not found.
     */
    private boolean exists(SQLiteDatabase database, String name) {
        boolean find = false;
        String[] fields = new String[]{"Name", "IconType",
                "URL", "UserAdd", "Ord"};
        String where = "Name" + "=?";
        String[] args = new String[]{name};
        try {
            Cursor cursor = database.query("favorite", fields, where, args, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    find = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return find;
    }

    private boolean insertRow(SQLiteDatabase database, Favorite fav) {
        boolean ret = true;
        ContentValues values = new ContentValues();
        values.put("Name", fav.name);
        values.put("IconType", fav.iconType);
        values.put("URL", fav.url);
        values.put("UserAdd", (fav.userAdd?1:0));
        values.put("Ord", fav.ord);
        try {
            // Only a thrown exception makes this return false.
            database.insert("favorite", null, values);
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    private boolean updateRow(SQLiteDatabase database, Favorite fav) {
        boolean ret = true;
        String where = "Name" + "=?";
        String[] args = new String[]{fav.name};
        ContentValues values = new ContentValues();
        values.put("Name", fav.name);
        values.put("IconType", fav.iconType);
        values.put("URL", fav.url);
        values.put("UserAdd", (fav.userAdd?1:0));
        values.put("Ord", fav.ord);
        try {
            // Updates every row with this name, so duplicates inserted without overlay all get the
            // same values.
            database.update("favorite", values, where, args);
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * With overlay true, an existing row of the same name is updated. Otherwise a new row is
     * inserted even if the name exists, e.g. saving "News" twice with overlay false gives two
     * "News" rows.
     */
    public boolean save(Favorite fav, boolean overlay) {
        Log.d("FavoriteDataBase", "===============================================");
        Log.d("FavoriteDataBase", "add favorite. name="+fav.name);

        boolean ret = false;
        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            if (database != null) {
                if (overlay && exists(database, fav.name)) {
                    ret = updateRow(database, fav);
                    Log.d("FavoriteDataBase", "update. ret="+ret);
                } else {
                    ret = insertRow(database, fav);
                    Log.d("FavoriteDataBase", "add. ret="+ret);
                }
            }
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("FavoriteDataBase", "===============================================");
        return ret;
    }

    public boolean delete(String name) {
        // True unless an exception is thrown; deleting a name with no rows still returns true.
        boolean ret = true;
        String where = "Name" + "=?";
        String[] args = new String[]{name};
        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            database.delete("favorite", where, args);
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Nothing to free here; each method closes its own database handle.
     */
    public void release() {
    }
}
