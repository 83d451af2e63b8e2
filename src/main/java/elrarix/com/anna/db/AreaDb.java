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

    /**
     * Each instance opens its own helper on anna_db. Call close() when done; after that db is null
     * and this instance cannot query again.
     */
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

    /**
     * Substring match on region_name, limited to rows with parent_id <= 32 and region_id > 32. The
     * shortest matching name wins. Returns 0 when nothing matches. A null city becomes the pattern
     * %null%.
     */
    public int getCityIdByName(String city){
        String sql = "select * from region where region_name like ?" +" and parent_id <=32 and region_id > 32 order by length(region_name) limit 0,1 ";

        String[] options = {"%"+city+"%"};
        Cursor c1 = db.rawQuery(sql,options);
        c1.moveToFirst();
        int id = 0;
        // Only the first row is read; the break ends the loop.
        while (!c1.isAfterLast()) {
            id = c1.getInt(c1.getColumnIndex("region_id"));
            break;
        }
        c1.close();
        return id;
    }

    /**
     * Returns the direct children of pid in no set order, or an empty list if there are none.
     */
    public List<Area> getCounties(int pid){
        String sql = "select * from region where parent_id = ? ";
        String[] options = {pid+""};
        Cursor cs = db.rawQuery(sql,options);
        cs.moveToFirst();
        List<Area> list = new ArrayList<Area>();
        while(!cs.isAfterLast()){
            Area l = new Area();
            l.setId(cs.getInt(cs.getColumnIndex("region_id")));
            l.setName(cs.getString(cs.getColumnIndex("region_name")));
            l.setParentId(cs.getInt(cs.getColumnIndex("parent_id")));
            list.add(l);
            cs.moveToNext();
        }
        cs.close();
        return list;
    }
    /**
     * Exact name match on a, returning the regions two levels below it: c's parent is b, and b's
     * parent is a.
     */
    public List<Area> getCountiesByHeriCity(String cityname){
        String sql = "select c.* from region a join region b on a.region_id = b.parent_id join region c on b.region_id = c.parent_id where a.region_name = ? ";
        String[] options = {cityname+""};
        Cursor cs = db.rawQuery(sql,options);
        cs.moveToFirst();
        List<Area> list = new ArrayList<Area>();
        while(!cs.isAfterLast()){
            Area l = new Area();
            l.setId(cs.getInt(cs.getColumnIndex("region_id")));
            l.setName(cs.getString(cs.getColumnIndex("region_name")));
            l.setParentId(cs.getInt(cs.getColumnIndex("parent_id")));
            list.add(l);
            cs.moveToNext();
        }
        cs.close();
        return list;
    }

}
