/*
 * Keeps the auto-login token as the service_value of service rows whose service_name is
 * loginToken. add always inserts a new row while update only changes existing ones, so the token
 * should be read with getAutoLoginToken first, adding when it returns null and updating otherwise.
 */
package elrarix.com.anna.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AutoLoginDb {
    private MyDbHelper dbHelper;
    private SQLiteDatabase db;

    public AutoLoginDb(Context context) {
        dbHelper = new MyDbHelper(context, "anna_db");
        db = dbHelper.getReadableDatabase();
    }

    public void close(){
        if(db != null){
            db.close();
            db = null;
        }
        if(dbHelper!=null){
            dbHelper.close();
            dbHelper = null;
        }
    }

    public String getAutoLoginToken(){
        String sql = "select * from service where service_name = 'loginToken' ";
        Cursor c1 = db.rawQuery(sql,null);
        c1.moveToFirst();
        // Null comes back when no row exists; with several rows, the first one SQLite returns is
        // used, as the query has no ordering.
        String autoLoginToken = null;
        while (!c1.isAfterLast()) {
            autoLoginToken = c1.getString(c1.getColumnIndex("service_value"));
            break;
        }
        c1.close();
        return autoLoginToken;
    }
    public void addAutoLoginToken(String autoLoginToken){
        ContentValues cntValues = new ContentValues();
        cntValues.put("service_name","loginToken");
        cntValues.put("service_value",autoLoginToken);
        db.insert("service",null,cntValues);
    }
    public void updateAutoLoginToken(String autoLoginToken){
        ContentValues cntValues = new ContentValues();
        cntValues.put("service_value",autoLoginToken);
        String[] whereArgs = {"loginToken"};
        // When no loginToken row exists this changes nothing, and when there are several it
        // rewrites all of them.
        db.update("service", cntValues, "service_name=?", whereArgs);
    }
    public void delAutoLoginToken(){
        String[] whereArgs = {"loginToken"};
        db.delete("service", "service_name=?", whereArgs);
    }
}
