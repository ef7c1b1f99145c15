/*
 * Opens an SQLite file under the app's data directory and reads lists of names and texts from its
 * tables, plus a favourite flag kept per row in txt_main. onCreate creates nothing, so every query
 * relies on the tables already being in the file. Each read method opens the database, copies the
 * cursor into a two-row array (row 0 the first column, row 1 the second) and closes it. After a
 * version rise, checkUpdate must run before update: it collects the favourite rowids that update
 * later writes back.
 */
package lc.scp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DataBase extends SQLiteOpenHelper {

    /**
     * Raising this makes the next open of an older file call onUpgrade, which only sets the update
     * flag.
     */
    private static int version = 3;
    /**
     * Appended to dataDir, so the file sits in a DataBase folder of the data directory rather than
     * the helper's default location.
     */
    private static String name = "/DataBase/SCP_name.db";
    /**
     * Per instance; true only after onUpgrade ran while this helper opened the file.
     */
    private boolean update = false;

    DataBase(Context context){
        super(context, context.getApplicationInfo().dataDir + name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // The schema is left as is; the flag only tells checkUpdate to collect favourites.
        update = true;
    }

    int[] checkUpdate(){
        // Opening the database here is what runs onUpgrade, so the flag is already set when it is
        // tested below.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        int[] favNum = null;
        int i;
       if (update){
            cursor = db.rawQuery("SELECT rowid FROM txt_main WHERE fav = 1", null);
            favNum = new int[cursor.getCount()];
            i = 0;
            while (cursor.moveToNext()){
                favNum[i] = cursor.getInt(0);
                i++;
            }
            cursor.close();
            db.close();
        }else {
           db.close();
       }
        // Null when no upgrade happened, so callers must check it before passing it to update.
        return favNum;
    }

    /**
     * Sets fav = 1 for each rowid given; an empty array changes nothing, and a null array throws
     * in the loop.
     */
    void update(int[] favNum){
        SQLiteDatabase db = this.getWritableDatabase();
        for (int aFavNum : favNum) {
            db.execSQL("update txt_main set fav = 1 where rowid = ?", new String[]{String.valueOf(aFavNum)});
        }
    }

    String[][] getNameMain100(int n) {
        // Rounds down to a block of 100: n = 250 gives BH = 200, and the query returns rowids 201
        // to 300.
        int BH = (n / 100) * 100;
        SQLiteDatabase db= this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT name, text FROM txt_main WHERE rowid > ? and rowid < ?", new String[]{String.valueOf(BH), String.valueOf(BH + 101)});
        // Sized from the row count, so a block with no rows yields two empty arrays.
        String[][] name = new String[2][cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext()){
            name[0][i] = cursor.getString(0);
            name[1][i] = cursor.getString(1);
            i++;
        }
        cursor.close();
        db.close();
        return name;
    }

    String[][] getAllFav(){
        SQLiteDatabase db = this.getReadableDatabase();
        // The second column is the rowid as text, which GenericProject parses back to a number.
        Cursor cursor = db.rawQuery("SELECT name, rowid FROM txt_main WHERE fav = 1", null);
        String[][] name = new String[2][cursor.getCount()];
        int i =0;
        while (cursor.moveToNext()){
            name[0][i] = cursor.getString(0);
            name[1][i] = cursor.getString(1);
            i++;
        }
        cursor.close();
        db.close();
        return name;
    }

    String[][] getAllJoke(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT name, text FROM txt_joke", null);
        String[][] name = new String[2][cursor.getCount()];
        int i =0;
        while (cursor.moveToNext()){
            name[0][i] = cursor.getString(0);
            name[1][i] = cursor.getString(1);
            i++;
        }
        cursor.close();
        db.close();
        return name;
    }

    String[][] getAllTales_cn(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT name, text FROM tales_cn", null);
        String[][] name = new String[2][cursor.getCount()];
        int i =0;
        while (cursor.moveToNext()){
            name[0][i] = cursor.getString(0);
            name[1][i] = cursor.getString(1);
            i++;
        }
        cursor.close();
        db.close();
        return name;
    }

    String[][] getAll001(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT name, text FROM txt_001", null);
        String[][] name = new String[2][cursor.getCount()];
        int i =0;
        while (cursor.moveToNext()){
            name[0][i] = cursor.getString(0);
            name[1][i] = cursor.getString(1);
            i++;
        }
        cursor.close();
        db.close();
        return name;
    }

    String[][] getAllCN(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Rows come back sorted by the text column ascending.
        Cursor cursor = db.rawQuery("SELECT name, text FROM txt_cn ORDER BY text ASC", null);
        String[][] name = new String[2][cursor.getCount()];
        int i =0;
        while (cursor.moveToNext()){
            name[0][i] = cursor.getString(0);
            name[1][i] = cursor.getString(1);
            i++;
        }
        cursor.close();
        db.close();
        return name;
    }

    String[][] getDocument(int i){
        SQLiteDatabase db = this.getReadableDatabase();
        // The argument is bound as the type value here, then reused below as the loop index.
        Cursor cursor = db.rawQuery("SELECT name, text FROM document WHERE type = ?", new String[]{String.valueOf(i)});
        String[][] name = new String[2][cursor.getCount()];
        i =0;
        while (cursor.moveToNext()){
            name[0][i] = cursor.getString(0);
            name[1][i] = cursor.getString(1);
            i++;
        }
        cursor.close();
        db.close();
        return name;
    }

    String[][] getTales_cn(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Same query as getAllTales_cn.
        Cursor cursor = db.rawQuery("SELECT name, text FROM tales_cn", null);
        String[][] name = new String[2][cursor.getCount()];
        int i =0;
        while (cursor.moveToNext()){
            name[0][i] = cursor.getString(0);
            name[1][i] = cursor.getString(1);
            i++;
        }
        cursor.close();
        db.close();
        return name;
    }

    String getNameMain(int n){
        SQLiteDatabase db = this.getReadableDatabase();
        // The rowid must exist: with an empty cursor, reading column 0 fails.
        Cursor cursor = db.rawQuery("SELECT name FROM txt_main WHERE rowid = ?", new String[]{String.valueOf(n)});
        cursor.moveToNext();
        String name = cursor.getString(0);
        cursor.close();
        db.close();
        return name;
    }

    boolean isFav(int n){
        SQLiteDatabase db= this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT fav FROM txt_main WHERE rowid = ?", new String[]{String.valueOf(n)});
        cursor.moveToNext();
        // Only a stored 1 counts as favourite; 0 or any other number reads false.
        boolean is = 1 ==cursor.getInt(0);
        cursor.close();
        db.close();
        return is;
    }

    void deleteFav(int n){
        SQLiteDatabase db = this.getWritableDatabase();
        // n is bound as an Integer; an unknown rowid matches no row and changes nothing.
        db.execSQL("UPDATE txt_main SET fav = 0 WHERE rowid = ?", new Object[]{n});
        db.close();
    }

    void addFav(int n){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE txt_main SET fav = 1 WHERE rowid = ?", new Object[]{n});
        db.close();
    }



    /**
     * Looks the text up in eight tables in a fixed order and returns the name from the first table
     * with a match, so a text present in both txt_joke and txt_main yields the txt_joke name. No
     * match anywhere gives an empty string. Each miss closes its cursor before the next query
     * opens one.
     */
    String getTargetName(String text){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT name FROM txt_joke WHERE text = ?", new String[]{text});
        if (!cursor.moveToNext()){
            cursor.close();
            cursor = db.rawQuery("SELECT name FROM txt_bk WHERE text = ?", new String[]{text});
            if (!cursor.moveToNext()){
                cursor.close();
                cursor = db.rawQuery("SELECT name FROM txt_001 WHERE text = ?", new String[]{text});
                if (!cursor.moveToNext()){
                    cursor.close();
                    cursor = db.rawQuery("SELECT name FROM txt_cn WHERE text = ?", new String[]{text});
                    if (!cursor.moveToNext()){
                        cursor.close();
                        cursor = db.rawQuery("SELECT name FROM document WHERE text = ?", new String[]{text});
                        if (!cursor.moveToNext()){
                            cursor.close();
                            cursor = db.rawQuery("SELECT name FROM cn_001 WHERE text = ?", new String[]{text});
                            if (!cursor.moveToNext()){
                                cursor.close();
                                cursor = db.rawQuery("SELECT name FROM tales_cn WHERE text = ?", new String[]{text});
                                if (!cursor.moveToNext()){
                                    cursor.close();
                                    cursor = db.rawQuery("SELECT name FROM txt_main WHERE text = ?", new String[]{text});
                                    if (!cursor.moveToNext()){
                                        cursor.close();
                                        db.close();
                                        return "";
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached with the cursor on the first row of whichever query matched.
        String name = cursor.getString(0);
        cursor.close();
        db.close();
        return name;
    }
}
