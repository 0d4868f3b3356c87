/*
 * Opens one SQLite file, vnp2.db, through a single instance built on the application context, so
 * it outlives the activity that first asked for it. onCreate makes the editions and page_favorites
 * tables on first open.
 */
package manage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: downloaded editions and page favourites.
 */
public class Database extends SQLiteOpenHelper {
    private static Database instance;

    public static Database getInstance(){
        if(instance == null)
            instance = new Database(Utility.mainActivity.getApplicationContext());
        return instance;
    }

    private Database(Context context){
        super(context, "vnp2.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        // added: milliseconds since 1970 at the insert
        db.execSQL("CREATE TABLE editions (id INTEGER PRIMARY KEY AUTOINCREMENT, hash TEXT, info TEXT, edition_name TEXT,"
                + " edition_title TEXT, edition_link TEXT, image TEXT,"
                + " added INTEGER DEFAULT (CAST(ROUND((julianday('now') - 2440587.5) * 86400000) AS INTEGER)))");
        // page_favorites links to editions through edition_hash, which matches editions.hash, not
        // editions.id.
        db.execSQL("CREATE TABLE page_favorites (id INTEGER PRIMARY KEY AUTOINCREMENT, edition_hash TEXT, page INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
    }

    /**
     * Runs any SQL. Stepping the cursor here runs statements that return no rows too.
     */
    public Cursor mysql_query(String sql){
        // The caller owns the returned cursor and must close it.
        Cursor c = getWritableDatabase().rawQuery(sql, null);
        c.getCount();
        return c;
    }
}
