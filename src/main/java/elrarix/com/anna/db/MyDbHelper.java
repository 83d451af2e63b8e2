/*
 * Creates and upgrades the local SQLite schema: four tables for search history, visit history,
 * name-value service entries and regions, with the region rows loaded from the region.sql asset.
 * Only the two-argument constructor sets mContext, which onCreate needs to open that asset.
 * onUpgrade drops all four tables and calls onCreate, so raising VERSION erases stored history,
 * service values and the visit flag.
 */
package elrarix.com.anna.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class MyDbHelper extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper by the two-argument constructor; a database stored at a lower
     * version triggers onUpgrade on first open.
     */
    private static final int VERSION = 2;
    private Context mContext;

    public MyDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                      int version) {
        super(context, name, factory, version);
    }

    public MyDbHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public MyDbHelper(Context context, String name) {
        this(context, name, VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String table_sql1 = "create table search_history(id integer primary key autoincrement,"
                + "search_word varchar(100),"
                + "search_type integer,"
                + "uptime integer)";
        String table_sql2 = "create table visit_history(id integer primary key autoincrement,"
                + "visit_type varchar(50),"
                + "visit_val integer)";
        String table_sql3 = "create table service(id integer primary key autoincrement,"
                + "service_name varchar(100),"
                + "service_value varchar(100))";
        String table_sql4 = "create table region(region_id integer primary key,"
                + "region_code varchar(100),"
                + "region_name varchar(100),"
                + "parent_id integer,"
                + "region_level integer,"
                + "region_order integer,"
                + "region_name_en varchar(100),"
                + "region_shortname_en varchar(10))";
        db.execSQL(table_sql1);
        db.execSQL(table_sql2);
        db.execSQL(table_sql3);
        db.execSQL(table_sql4);

        executeRegionSql(db);
    }

    private void executeRegionSql(SQLiteDatabase db){
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(mContext.getAssets().open("region.sql")));
            String line = "";
            String sql = "";
            // Lines are joined with no separator until one ends in a semicolon, so a statement
            // split over lines needs a space at a line end; for example "insert into" then "region
            // values (1);" becomes "insert intoregion values (1)".
            while((line=br.readLine()) != null){
                sql += line;
                if(line.trim().endsWith(";")){
                    // Every semicolon is removed, including any inside quoted values, and text
                    // after the last semicolon-ended line is never run.
                    sql = sql.replace(";","");
                    db.execSQL(sql);
                    sql = "";
                }
            }
        } catch (IOException e) {
            // Only read errors are caught, so a missing asset leaves region empty, while an
            // SQLException from execSQL is unchecked and still propagates out of onCreate.
            Log.e("db-error",e.toString());
        } finally{
            if(br != null ){
                try {
                    br.close();
                } catch (IOException e) {
                    Log.e("db-error",e.toString());
                }
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql1 = "drop table if exists search_history";
        String sql2 = "drop table if exists visit_history";
        String sql3 = "drop table if exists service";
        String sql4 = "drop table if exists region";
        db.execSQL(sql1);
        db.execSQL(sql2);
        db.execSQL(sql3);
        db.execSQL(sql4);
        onCreate(db);
    }

}
