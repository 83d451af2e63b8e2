/*
 * Tracks a single visit flag in the visit_history row whose visit_type is visit. registVisit
 * writes visit_val 1, updating that row if present and inserting it otherwise, and isFirstVisit
 * stays true until a row with value 1 is read.
 */
package elrarix.com.anna.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class VisitDb {
    private MyDbHelper dbHelper;
    private SQLiteDatabase db;

    public VisitDb(Context context) {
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

    public boolean isFirstVisit(){
        boolean firstVisit = true;
        String sql = "select * from visit_history where visit_type = ? ";
        String[] options = {"visit"};
        // With db null after close, the query is skipped and true is returned.
        if(db != null){
            Cursor cursor = db.rawQuery(sql,options);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int isVisit = cursor.getInt(cursor.getColumnIndex("visit_val"));
                // Only the first matching row is read; any visit_val other than 1 still counts as
                // a first visit.
                if(isVisit == 1){
                    firstVisit = false;
                }
                break;
            }
            cursor.close();
        }
        return firstVisit;
    }

    public void registVisit(){
        // Checking first keeps this path from inserting a second row, so repeated calls leave one
        // row with value 1.
        if(checkVisit() == 1){
            updateVisit();
        } else {
            addVisit();
        }

    }

    /**
     * Returns 1 when at least one matching row exists and 0 otherwise, including when db is null.
     */
    private int checkVisit(){
        String sql = "select * from visit_history where visit_type = ? ";
        String[] options = {"visit"};
        int isExist = 0;
        if(db != null){
            Cursor cursor = db.rawQuery(sql,options);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                isExist = 1;
                break;
            }
            cursor.close();
        }
        return isExist;
    }

    private void addVisit(){
        ContentValues cntValues = new ContentValues();
        cntValues.put("visit_type","visit");
        cntValues.put("visit_val",1);
        db.insert("visit_history",null,cntValues);
    }
    private void updateVisit(){
        ContentValues cntValues = new ContentValues();
        cntValues.put("visit_val",1);
        String[] whereArgs = {"visit"};
        db.update("visit_history", cntValues, "visit_type=?", whereArgs);
    }
}
