/*
 * Stores remembered login accounts in a SQLite user table, capped at five rows, and reads single
 * columns back by username. Every method takes a fresh handle from TellanoController.establishDb()
 * into the shared db field, and cleanup() closes it and sets the field to null. insertOrUpdate
 * builds on queryAllUserName, update, oldLogin and deleteName, and several of these close the
 * handle themselves, which is why each one reacquires it first. The lookups return the empty
 * string when no row matches.
 */
package com.tellano.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.tellano.engine.controller.TellanoController;

public class DBHelper {

    public static final String DB_NAME = "example.db";
    public static final int DB_VERSION = 1;


    public final static String USER_TABLE_NAME = "sevenga_user_table_100";//用户表名称
    public static final String[] USER_COLS = {"username", "password", "issaved"};
    /**
     * This handle is shared by all methods and reassigned on each call. Because the methods call
     * each other, a nested call's cleanup() can close the handle the caller acquired.
     */
    private SQLiteDatabase db;





    /**
     * Column-name constants for the user table. Implementing BaseColumns also adds the standard
     * _ID and _COUNT names.
     */
    public final static class DBUser implements BaseColumns {

        public final static String USERNAME = "username";
        public final static String PASSWORD = "password";
        public final static String USERID = "userid";
        public final static String DISPLAYNAME = "displayname";
        public final static String LOGINTOKEN = "logintoken";
        public final static String USERTYPE = "usertype";
        public final static String LOGINTIME = "login_time";
        public final static String ISSAVED = "issaved";


    }

    /**
     * 为user表更新或者设置一条用户名密码数据，最多保留5个账号，超出时删除最早登录的账号
     * @return row id of the insert, rows affected by the update, or -1 on error
     */

    public long insertOrUpdate(String userName,String passWord,String userId,String displayName,String loginToken,
                               String userType,long loginTime,int issaved){
        Debug.e("保存或更新用户名密码");
        long id =-1;
        db =  TellanoController.getInstance().establishDb();
        boolean hasBeenUse = false;
        // The stored names decide the path. With fewer than five rows, a new name is inserted
        // directly. With five or more, the row with the smallest login_time is deleted first, so
        // the count stays at five.
        String[] usernames = queryAllUserName();
        if(usernames.length<5){
            for(int u=0;u<usernames.length;u++){
                if(userName.equals(usernames[u]))hasBeenUse=true;
            }
            // An existing name goes through update, which matches rows by the userid argument
            // rather than by username. It returns the number of rows changed instead of a row id.
            if(hasBeenUse){
                id = update(userName,passWord,userId,displayName,loginToken,userType,loginTime,issaved);
            }else{
                // queryAllUserName has just reassigned db, so this guard fails only when
                // establishDb returned null.
                if(db!=null){
                    ContentValues cv = new ContentValues();
                    cv.put(DBUser.USERNAME, userName);
                    cv.put(DBUser.PASSWORD, passWord);
                    cv.put(DBUser.USERID, userId);
                    cv.put(DBUser.DISPLAYNAME, displayName);
                    cv.put(DBUser.LOGINTOKEN, loginToken);
                    cv.put(DBUser.USERTYPE, userType);
                    cv.put(DBUser.LOGINTIME, loginTime);
                    cv.put(DBUser.ISSAVED, issaved);
                    // insert returns the new row id, or -1 when SQLite rejects the row.
                    id = db.insert(USER_TABLE_NAME, null, cv);
                }
            }
        }else{
            for(int u=0;u<usernames.length;u++){
                if(userName.equals(usernames[u]))hasBeenUse=true;
            }
            if(hasBeenUse){
                id = update(userName,passWord,userId,displayName,loginToken,userType,loginTime,issaved);
            }else{
                // Eviction example: stored times 100, 400, 250, 900 and 700 with a new name.
                // oldLogin returns the name stored at 100, deleteName removes it, and the insert
                // leaves five rows. deleteName leaves db open, and the insert below relies on that
                // because oldLogin's cleanup had closed it.
                deleteName(oldLogin());
                ContentValues cv = new ContentValues();
                cv.put(DBUser.USERNAME, userName);
                cv.put(DBUser.PASSWORD, passWord);
                cv.put(DBUser.USERID, userId);
                cv.put(DBUser.DISPLAYNAME, displayName);
                cv.put(DBUser.LOGINTOKEN, loginToken);
                cv.put(DBUser.USERTYPE, userType);
                cv.put(DBUser.LOGINTIME, loginTime);
                cv.put(DBUser.ISSAVED, issaved);
                id = db.insert(USER_TABLE_NAME, null, cv);
            }
        }

        // This closes any handle still open. After update's own cleanup, db is already null and
        // this call does nothing.
        cleanup();
        return id;
    }


    /**
     * Deletes every row whose usertype equals the argument and returns the count removed. The
     * handle stays open until a later cleanup().
     */
    public long deleteType(String userType) {
        Debug.w("deleteType ====》》  删除");

        db =  TellanoController.getInstance().establishDb();

        return db.delete(USER_TABLE_NAME, DBUser.USERTYPE + " = ?", new String[]{String.valueOf(userType)});
    }

    /**
     * Removes every row with this exact username. insertOrUpdate passes oldLogin's result here, so
     * an empty string deletes only rows whose username is empty.
     */
    public long deleteName(String username) {
        db =  TellanoController.getInstance().establishDb();

        // String.valueOf turns a null argument into the text "null", so a null name matches only
        // rows storing that text.
        return db.delete(USER_TABLE_NAME, DBUser.USERNAME + " = ?", new String[]{String.valueOf(username)});
    }

    /**
     * Overwrites all stored columns, username included, of the rows whose userid equals userId. It
     * returns the number of rows changed, which is 0 when no row has that userid, and closes the
     * handle before returning.
     */
    public long update(String userName, String passWord, String userId,
                       String displayName,String loginToken,String userType,long loginTime,int issaved) {

        db = TellanoController.getInstance().establishDb();

        ContentValues cv = new ContentValues();
        cv.put(DBUser.USERNAME, userName);
        cv.put(DBUser.PASSWORD, passWord);
        cv.put(DBUser.USERID, userId);
        cv.put(DBUser.LOGINTIME, loginTime);
        cv.put(DBUser.USERID, userId);
        cv.put(DBUser.DISPLAYNAME, displayName);
        cv.put(DBUser.LOGINTOKEN, loginToken);
        cv.put(DBUser.USERTYPE, userType);
        cv.put(DBUser.ISSAVED, issaved);

        long id = db.update(USER_TABLE_NAME, cv, DBUser.USERID + " = ?", new String[]{String.valueOf(userId)});

        cleanup();

        return id;
    }

    /**
     * Matches on userid like the full update, but leaves username, password and issaved as stored.
     */
    public long update(String userId,String displayName,String loginToken,String userType,long loginTime) {

        db = TellanoController.getInstance().establishDb();

        ContentValues cv = new ContentValues();
        cv.put(DBUser.USERID, userId);
        cv.put(DBUser.LOGINTIME, loginTime);
        cv.put(DBUser.USERID, userId);
        cv.put(DBUser.DISPLAYNAME, displayName);
        cv.put(DBUser.LOGINTOKEN, loginToken);
        cv.put(DBUser.USERTYPE, userType);

        long id = db.update(USER_TABLE_NAME, cv, DBUser.USERID + " = ?", new String[]{String.valueOf(userId)});

        cleanup();

        return id;
    }

    //寻找最后登录的账号
    public String queryLastestLoginAccount(){
        db = TellanoController.getInstance().establishDb();

        // Scans every row for the largest login_time, starting from 0, so rows with a time of 0 or
        // less are never chosen. Example: times 100, 900 and 400 select 900. With an empty table
        // the second query looks for 0 and the method returns the empty string.
        Cursor c =db.query(USER_TABLE_NAME, null, null, null, null, null, null);
        int count = c.getCount();
        long nowTime = 0L;
        if (count > 0) {
            c.moveToFirst();
            for (int i = 0; i < count; i++) {
                long time = c.getLong(c.getColumnIndex(DBUser.LOGINTIME));
                if(time>nowTime){
                    nowTime = time;
                }

                c.moveToNext();
            }
        }


        c.close();
        // Only the first row carrying that time is read, so when two accounts share a login_time
        // just one name is reported.
        String sql = "select * from "+ USER_TABLE_NAME +" where "+DBUser.LOGINTIME+" = '"+nowTime+"'";
        c = db.rawQuery(sql, null);
        String username = "";
        if (c.getCount() > 0) {
            c.moveToFirst();
            username = c.getString(c.getColumnIndex(DBUser.USERNAME));
        }
        c.close();
        cleanup();
        return username;
    }

    //获取最老的账号
    public String oldLogin(){
        db = TellanoController.getInstance().establishDb();

        // Finds the smallest login_time, starting from the current clock, so only rows older than
        // now can be chosen. Example: times 300, 100 and 200 give 100. With an empty table, or
        // with only later times, the search value stays at now and the result is empty unless a
        // row's time equals it.
        Cursor c =db.query(USER_TABLE_NAME, null, null, null, null, null, null);
        int count = c.getCount();
        long nowTime = System.currentTimeMillis();
        if (count > 0) {
            c.moveToFirst();
            for (int i = 0; i < count; i++) {
                long time = c.getLong(c.getColumnIndex(DBUser.LOGINTIME));
                if(time<nowTime){
                    nowTime = time;
                }

                c.moveToNext();
            }
        }


        c.close();
        // The first matching row's username is returned. insertOrUpdate hands it straight to
        // deleteName, which removes every row with that name.
        String sql = "select * from "+ USER_TABLE_NAME +" where "+DBUser.LOGINTIME+" = '"+nowTime+"'";
        c = db.rawQuery(sql, null);
        String username = "";
        if (c.getCount() > 0) {
            c.moveToFirst();
            username = c.getString(c.getColumnIndex(DBUser.USERNAME));
        }
        c.close();
        cleanup();
        return username;
    }


    /**
     * 按用户名查询密码
     *
     * @return password if data exists, or ""
     */


    public String queryPasswordByName(String username) {
        db = TellanoController.getInstance().establishDb();

        String password = "";


        // The name is bound as a parameter. If several rows share it, the first row the cursor
        // returns supplies the password.
        String sql = "select * from "+ USER_TABLE_NAME +" where "+DBUser.USERNAME+" = ?";

        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(username)});

        if (c.getCount() > 0) {
            c.moveToFirst();
            password = c.getString(c.getColumnIndex(DBUser.PASSWORD));
        }
        c.close();

        cleanup();
        return password;
    }

    public String queryUserTypeByName(String username) {
        db = TellanoController.getInstance().establishDb();

        String usertype = "";


        // Same lookup as queryPasswordByName, but it reads the usertype column.
        String sql = "select * from "+ USER_TABLE_NAME +" where "+DBUser.USERNAME+" = ?";

        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(username)});

        if (c.getCount() > 0) {
            c.moveToFirst();
            usertype = c.getString(c.getColumnIndex(DBUser.USERTYPE));
        }
        c.close();

        cleanup();
        return usertype;
    }

    public String queryLoginTokenByName(String username) {
        db = TellanoController.getInstance().establishDb();

        String logintoken = "";


        // Same lookup, but it reads the logintoken column.
        String sql = "select * from "+ USER_TABLE_NAME +" where "+DBUser.USERNAME+" = ?";

        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(username)});

        if (c.getCount() > 0) {
            c.moveToFirst();
            logintoken = c.getString(c.getColumnIndex(DBUser.LOGINTOKEN));
        }
        c.close();

        cleanup();
        return logintoken;
    }

    public String queryLoginUseridByName(String username) {
        db = TellanoController.getInstance().establishDb();

        String userId = "";


        // Same lookup, but it reads the userid column.
        String sql = "select * from "+ USER_TABLE_NAME +" where "+DBUser.USERNAME+" = ?";

        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(username)});

        if (c.getCount() > 0) {
            c.moveToFirst();
            userId = c.getString(c.getColumnIndex(DBUser.USERID));
        }
        c.close();

        cleanup();
        return userId;
    }

    public String queryDisplayNameByName(String username) {
        db = TellanoController.getInstance().establishDb();

        String displayname = "";


        // Same lookup, but it reads the displayname column.
        String sql = "select * from "+ USER_TABLE_NAME +" where "+DBUser.USERNAME+" = ?";

        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(username)});

        if (c.getCount() > 0) {
            c.moveToFirst();
            displayname = c.getString(c.getColumnIndex(DBUser.DISPLAYNAME));
        }
        c.close();

        cleanup();
        return displayname;
    }

    public String[] queryAllUserName() {
        db = TellanoController.getInstance().establishDb();

        // An empty array is returned when establishDb yields null, and insertOrUpdate treats that
        // as fewer than five accounts.
        String[] info = new String[]{};
        if (db != null) {

            Cursor c = db.query(USER_TABLE_NAME, null, null, null, null, null, null);
            int count = c.getCount();
            info = new String[count];
            if (count > 0) {
                c.moveToFirst();
                for (int i = 0; i < count; i++) {

                    info[i] = c.getString(c.getColumnIndex(DBUser.USERNAME));


                    c.moveToNext();
                }
            }
            // Unlike the other queries, this one leaves db open, so insertOrUpdate can keep using
            // the handle acquired here.
            c.close();
        }
        return info;
    }

    /**
     * Setting the field to null after closing makes every call after the first do nothing until a
     * method reopens the handle.
     */
    public void cleanup() {

        if (db != null) {

            db.close();
            db = null;
        }

    }


}
