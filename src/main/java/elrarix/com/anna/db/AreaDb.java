/*
 * Looks up rows of the region table in the anna_db database: a city id by partial name, the direct
 * children of a region id, or the regions two levels below a named region. The constructor opens
 * the database at once and every query reuses that handle, so close must be called when done and
 * no query may follow it.
 */
package elrarix.com.anna.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import elrarix.com.anna.bean.Area;

import java.util.ArrayList;
import java.util.List;

/**
 *  * 地区
 * */
public class AreaDb {
    private MyDbHelper dbHelper;
    private SQLiteDatabase db;

    public AreaDb(Context context) {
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

    public int getCityIdByName(String city){
        // The name may match anywhere in region_name, only rows with parent_id at most 32 and
        // region_id above 32 qualify, and sorting by name length then taking one row picks the
        // shortest match.
        String sql = "select * from region where region_name like ?" +" and parent_id <=32 and region_id > 32 order by length(region_name) limit 0,1 ";

        String[] options = {"%"+city+"%"};
        Cursor cursor = db.rawQuery(sql,options);
        cursor.moveToFirst();
        // If nothing matches, the loop never runs and 0 is returned; otherwise only the first row
        // is read before the break.
        int id = 0;
        while (!cursor.isAfterLast()) {
            id = cursor.getInt(cursor.getColumnIndex("region_id"));
            break;
        }
        cursor.close();
        return id;
    }

    public List<Area> getCounties(int pid){
        String sql = "select * from region where parent_id = ? ";
        String[] options = {pid+""};
        Cursor cursor = db.rawQuery(sql,options);
        cursor.moveToFirst();
        // The list is empty when pid has no children.
        List<Area> list = new ArrayList<Area>();
        while(!cursor.isAfterLast()){
            Area area = new Area();
            area.setId(cursor.getInt(cursor.getColumnIndex("region_id")));
            area.setName(cursor.getString(cursor.getColumnIndex("region_name")));
            area.setParentId(cursor.getInt(cursor.getColumnIndex("parent_id")));
            list.add(area);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }
    public List<Area> getCountiesByMunicipality(String cityname){
        // a is the named region, b its children and c their children, so the result is every
        // grandchild of a region whose name equals cityname exactly.
        String sql = "select c.* from region a join region b on a.region_id = b.parent_id join region c on b.region_id = c.parent_id where a.region_name = ? ";
        // Appending an empty string turns a null name into the text null, which is then matched
        // literally.
        String[] options = {cityname+""};
        Cursor cursor = db.rawQuery(sql,options);
        cursor.moveToFirst();
        List<Area> list = new ArrayList<Area>();
        while(!cursor.isAfterLast()){
            Area area = new Area();
            area.setId(cursor.getInt(cursor.getColumnIndex("region_id")));
            area.setName(cursor.getString(cursor.getColumnIndex("region_name")));
            area.setParentId(cursor.getInt(cursor.getColumnIndex("parent_id")));
            list.add(area);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

}
