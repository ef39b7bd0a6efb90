/*
 * Keeps each user's service items in the SERVICE_ITEM table through one shared DbHelper, as
 * selected rows (selected = 1) and other rows (selected = 0), each list ordered by orderId. Reads
 * rebuild ServiceItem objects from rows and pass them through init, which picks an icon by
 * matching the stored name against the current localized strings. The first read that finds no
 * selected rows seeds a default set, writes it and returns it. The database methods lock on
 * dbHelper and open and close it around each operation, so callers need no set call order beyond
 * obtaining the instance through getInstance.
 */
package com.daltaria.xiaoxin.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.db.DbHelper;
import com.daltaria.xiaoxin.model.ServiceItem;
import com.daltaria.xiaoxin.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * @功能描述 服务项目模块持久层
 */
public class ServiceItemManager {

    /**
     * Matched against user.cityId when choosing the icons for items 6 and 7; the district check
     * below always runs first, so a district match wins over a city match.
     */
    public static  final String ZHUMADIAN_ID = "8aec9b01-1e0b-4b9f-b409-ca8ae8869aca";//驻马店城市ID
    public static  final String DONGNING_ID = "37fa8c4c-5f2f-4fa2-b11f-df887a1fbfc6";//东宁地区ID

    /**
     * Static and null until initDefaultChannel first runs; each run replaces both lists with new
     * ones, and getUserChannel returns these same objects to its callers.
     */
    public static List<ServiceItem> defaultUserChannels = null;
    public static List<ServiceItem> defaultOtherChannels = null;

    private String tableName = "SERVICE_ITEM";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile ServiceItemManager serviceItemManager = null;
    /**
     * Static and shared by every method; it is also the monitor that serializes all database work
     * in this class.
     */
    private static DbHelper dbHelper = null;
    /**
     * Application context, kept so that init and initDefaultChannel can resolve string resources
     * without holding an Activity.
     */
    private Context context;

    private boolean userExist = false;

    /**
     * Removes every row of one user of both kinds; any exception is dropped without a trace, and
     * the helper is still closed.
     */
    public void deleteAllChannel(String userId) {
        synchronized (dbHelper) {
            try {
                dbHelper.open();
                dbHelper.delete(tableName,"userId = ?",new String[]{userId});
            } catch (Exception e) {

            } finally {
                dbHelper.close();
            }
        }
    }

    /**
     * Private so that instances come only from getInstance; dbHelper is assigned only here, on the
     * first construction.
     */
    private ServiceItemManager(Context context) {
        if (dbHelper == null) {
            this.context = context.getApplicationContext();
            dbHelper = DbHelper.getInstance(context);
        }
    }

    public static ServiceItemManager getInstance(Context context) {
        if (serviceItemManager == null) {
            synchronized (ServiceItemManager.class) {
                if (serviceItemManager == null) {
                    serviceItemManager = new ServiceItemManager(context);
                }
            }
        }
        return serviceItemManager;
    }

    /**
     * Reads the user's selected rows in orderId order and attaches icons through init. When the
     * query yields no rows, the default set is written and returned instead. On an exception the
     * trace is printed and whatever was collected so far is returned, so the list can be partial
     * or empty.
     */
    public ArrayList<ServiceItem> getUserChannel(User user) {
        synchronized (dbHelper) {
            Cursor cursor = null;
            ArrayList<ServiceItem> serviceItems = new ArrayList<>();
            try {
                dbHelper.open();
                cursor = dbHelper.select(tableName, null, "selected = ? and userId = ?", new String[]{"1",user.userId}, null, null, "orderId");

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        ServiceItem serviceItem = new ServiceItem();
                        serviceItem.setId(cursor.getInt(cursor.getColumnIndex("ID")));
                        serviceItem.setAppName(cursor.getString(cursor.getColumnIndex("itemName")));
                        serviceItem.setOrderId(cursor.getInt(cursor.getColumnIndex("orderId")));
                        serviceItem.setSelected(cursor.getInt(cursor.getColumnIndex("selected")));
                        serviceItem.setIsHasNew(cursor.getInt(cursor.getColumnIndex("isHasNew")));
                        serviceItems.add(init(serviceItem, user));
                        cursor.moveToNext();
                    }
                } else {
                    // Runs while this thread holds the dbHelper monitor; the nested synchronized
                    // blocks in the save and delete methods re-enter it, since Java monitors are
                    // reentrant.
                    initDefaultChannel(user);
                    serviceItems.addAll(defaultUserChannels);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (dbHelper != null) {
                    dbHelper.close();
                }
            }
            return serviceItems;
        }
    }

    /**
     * Same read as getUserChannel but for selected = 0; unlike it, an empty result is returned as
     * is and nothing is seeded.
     */
    public ArrayList<ServiceItem> getOtherChannel(User user) {
        synchronized (dbHelper) {
            Cursor cursor = null;
            ArrayList<ServiceItem> serviceItems = new ArrayList<ServiceItem>();
            try {
                dbHelper.open();

                cursor = dbHelper.select(tableName, null, "selected = ? and userId = ?", new String[]{"0",user.userId}, null, null, "orderId");

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        ServiceItem serviceItem = new ServiceItem();
                        serviceItem.setId(cursor.getInt(cursor.getColumnIndex("ID")));
                        serviceItem.setAppName(cursor.getString(cursor.getColumnIndex("itemName")));
                        serviceItem.setOrderId(cursor.getInt(cursor.getColumnIndex("orderId")));
                        serviceItem.setSelected(cursor.getInt(cursor.getColumnIndex("selected")));
                        serviceItem.setIsHasNew(cursor.getInt(cursor.getColumnIndex("isHasNew")));
                        serviceItems.add(init(serviceItem, user));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (dbHelper != null) {
                    dbHelper.close();
                }
            }
            return serviceItems;
        }
    }

    /**
     * Inserts the list as selected rows for userId inside one transaction, reusing one compiled
     * statement whose bindings are overwritten for each row. Existing rows are not deleted first.
     * The caller's objects are changed: orderId becomes the list index and selected becomes 1, so
     * [A, B, C] is stored with orderId 0, 1, 2.
     */
    public void saveUserChannel(List<ServiceItem> userList, String userId) {
        synchronized (dbHelper) {
            String sql = "insert into " + tableName + "(ID,itemName,orderId,selected,isHasNew,userId) values(?,?,?,?,?,?)";
            // Opened outside the try, so a failure here reaches the caller instead of being
            // printed.
            SQLiteDatabase db = dbHelper.open().getSqLiteDatabase();
            try {
                SQLiteStatement stmt = db.compileStatement(sql);

                db.beginTransaction();
                for (int i = 0; i < userList.size(); i++) {
                    ServiceItem channelItem = userList.get(i);
                    channelItem.setOrderId(i);
                    channelItem.setSelected(1);
                    stmt.bindLong(1, channelItem.getId());
                    // SQLiteStatement.bindString throws on a null name; the catch then skips
                    // setTransactionSuccessful, so endTransaction rolls back every row inserted so
                    // far.
                    stmt.bindString(2, channelItem.getAppName());
                    stmt.bindLong(3, channelItem.getOrderId());
                    stmt.bindLong(4, channelItem.getSelected());
                    stmt.bindLong(5, channelItem.getIsHasNew());
                    stmt.bindString(6, userId);
                    stmt.executeInsert();
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
                if (dbHelper != null) {
                    dbHelper.close();
                }
            }
        }

    }

    /**
     * Mirror of saveUserChannel for the other list, forcing selected to 0; orderId again starts at
     * 0.
     */
    public void saveOtherChannel(List<ServiceItem> otherList, String userId) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.open().getSqLiteDatabase();
            try {
                String sql = "insert into " + tableName + "(ID,itemName,orderId,selected,isHasNew,userId) values(?,?,?,?,?,?)";
                SQLiteStatement stmt = db.compileStatement(sql);
                db.beginTransaction();
                for (int i = 0; i < otherList.size(); i++) {
                    ServiceItem channelItem = otherList.get(i);
                    channelItem.setOrderId(i);
                    channelItem.setSelected(0);
                    stmt.bindLong(1, channelItem.getId());
                    stmt.bindString(2, channelItem.getAppName());
                    stmt.bindLong(3, channelItem.getOrderId());
                    stmt.bindLong(4, channelItem.getSelected());
                    stmt.bindLong(5, channelItem.getIsHasNew());
                    stmt.bindString(6, userId);
                    stmt.executeInsert();
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.endTransaction();
                    // The SQLiteDatabase handle is closed directly here, in addition to the
                    // dbHelper.close call that follows.
                    db.close();
                }
                if (dbHelper != null)
                    dbHelper.close();
            }
        }

    }

    /**
     * Clears and reseeds the defaults under Global.userId, while the region checks use the passed
     * user. The selected list gets seventeen items and the other list gets one (id 9); after
     * saving, orderId follows the order of the add calls, so id 16 gets 0 and id 19 gets 16.
     */
    private void initDefaultChannel(User user) {
        deleteAllChannel(Global.userId);
        defaultUserChannels = new ArrayList<>();
        defaultOtherChannels = new ArrayList<>();
        ServiceItem app = new ServiceItem();
        app.setAppName(context.getString(R.string.heaven_course));
        app.setId(16);
        app.setSelected(1);
        app.setAppIconResId(R.mipmap.icon_heaven_course);
        defaultUserChannels.add(app);
        app = new ServiceItem();
        app.setAppName(context.getString(R.string.school_news));
        app.setId(1);
        app.setSelected(1);
        app.setAppIconResId(R.mipmap.news);
        defaultUserChannels.add(app);
        app = new ServiceItem();
        app.setAppName(context.getString(R.string.circle));
        app.setId(14);
        app.setSelected(1);
        app.setAppIconResId(R.mipmap.circle);
        defaultUserChannels.add(app);
        app = new ServiceItem();
        app.setAppName(context.getString(R.string.e_school));
        app.setId(2);
        app.setSelected(1);
        app.setAppIconResId(R.mipmap.exaoyuan);
        defaultUserChannels.add(app);
        app = new ServiceItem();
        app.setAppName(context.getString(R.string.totalinfo));
        app.setId(3);
        app.setSelected(1);
        app.setAppIconResId(R.mipmap.totalinfo);
        defaultUserChannels.add(app);
        app = new ServiceItem();
        app.setAppName(context.getString(R.string.top_edu_left));
        app.setId(6);
        app.setSelected(1);
        // District is tested before city: a user whose districtId equals DONGNING_ID gets the
        // first icon whatever cityId holds.
        if(DONGNING_ID.equals(user.districtId)){
            app.setAppIconResId(R.mipmap.dongning_left);
        }else if (ZHUMADIAN_ID.equals(user.cityId)) {
            app.setAppIconResId(R.mipmap.zhumadian_left);
        }else {
            app.setAppIconResId(R.mipmap.toutiaojy_one);
        }
        defaultUserChannels.add(app);
        app = new ServiceItem();
        app.setAppName(context.getString(R.string.top_edu_right));
        app.setId(7);
        app.setSelected(1);
        if(DONGNING_ID.equals(user.districtId)){
            app.setAppIconResId(R.mipmap.dongning_right);
        }else if (ZHUMADIAN_ID.equals(user.cityId)) {
            app.setAppIconResId(R.mipmap.zhumadian_right);
        }else {
            app.setAppIconResId(R.mipmap.toutiaojy_two);
        }
        defaultUserChannels.add(app);
        app = new ServiceItem();
        app.setAppName(context.getString(R.string.class_homework));
        app.setId(5);
        app.setSelected(1);
        app.setAppIconResId(R.mipmap.banjizy);
        defaultUserChannels.add(app);
        app = new ServiceItem();
        app.setAppName(context.getString(R.string.score_report));
        app.setId(8);
        app.setSelected(1);
        app.setAppIconResId(R.mipmap.chenjibg);
        defaultUserChannels.add(app);
        app = new ServiceItem();
        app.setAppName(context.getString(R.string.childLost));
        app.setId(9);
        // This item goes to defaultOtherChannels, so it takes no place in the selected list's
        // ordering.
        app.setSelected(0);
        app.setAppIconResId(R.mipmap.antilost);
        defaultOtherChannels.add(app);
        app = new ServiceItem();
        app.setAppName(context.getString(R.string.class_dynamics));
        app.setId(10);
        app.setSelected(1);
        app.setAppIconResId(R.mipmap.banjidt);
        defaultUserChannels.add(app);
        app = new ServiceItem();
        app.setAppName(context.getString(R.string.report_safety));
        app.setId(11);
        app.setSelected(1);
        app.setAppIconResId(R.mipmap.fw_icon_bpa);
        defaultUserChannels.add(app);
        app = new ServiceItem();
        app.setAppName(context.getString(R.string.attendance));
        app.setId(12);
        app.setSelected(1);
        app.setAppIconResId(R.mipmap.kaoqin);
        defaultUserChannels.add(app);
        app = new ServiceItem();
        app.setAppName(context.getString(R.string.babywatch));
        app.setId(13);
        app.setSelected(1);
        app.setAppIconResId(R.mipmap.babyonline);
        defaultUserChannels.add(app);
        app = new ServiceItem();
        app.setAppName(context.getString(R.string.payment));
        app.setId(15);
        app.setSelected(1);
        app.setAppIconResId(R.mipmap.payment);
        defaultUserChannels.add(app);
        app = new ServiceItem();
        app.setAppName(context.getString(R.string.menu));
        app.setId(17);
        app.setSelected(1);
        app.setAppIconResId(R.mipmap.menu);
        defaultUserChannels.add(app);
        app = new ServiceItem();
        app.setAppName(context.getString(R.string.one_card));
        app.setId(18);
        app.setSelected(1);
        app.setAppIconResId(R.mipmap.yikat);
        defaultUserChannels.add(app);

        app = new ServiceItem();
        app.setAppName(context.getString(R.string.more));
        app.setId(19);
        app.setSelected(1);
        app.setAppIconResId(R.mipmap.service_more);
        defaultUserChannels.add(app);

        // The save calls run after both lists are filled; they assign orderId from list positions,
        // so the objects returned to getUserChannel carry those values too.
        saveUserChannel(defaultUserChannels, Global.userId);
        saveOtherChannel(defaultOtherChannels, Global.userId);
    }

    /**
     * Chooses an icon resource from the item's name by comparing it with the localized strings of
     * the current context, and returns the same object. A stored name that matches none of them,
     * for example one saved under another locale, falls through to the generic icon.
     */
    public ServiceItem init(ServiceItem app,User user) {
        if (app.getAppName().equals(context.getString(R.string.school_news)))
            app.setAppIconResId(R.mipmap.news);
        else if (app.getAppName().equals(context.getString(R.string.e_school)))
            app.setAppIconResId(R.mipmap.exaoyuan);
        else if (app.getAppName().equals(context.getString(R.string.totalinfo)))
            app.setAppIconResId(R.mipmap.totalinfo);
        else if (app.getAppName().equals(context.getString(R.string.class_homework)))
            app.setAppIconResId(R.mipmap.banjizy);
        else if (app.getAppName().equals(context.getString(R.string.top_edu_left)))
            if(DONGNING_ID.equals(user.districtId)){
                // This inner if chain ends in its own else, which is what makes the following else
                // attach to the name test and keeps the outer chain intact; removing that inner
                // else would change which if the next branch belongs to.
                app.setAppIconResId(R.mipmap.dongning_left);
            }else if (ZHUMADIAN_ID.equals(user.cityId)) {
                app.setAppIconResId(R.mipmap.zhumadian_left);
            }else {
                app.setAppIconResId(R.mipmap.toutiaojy_one);
            }
        else if (app.getAppName().equals(context.getString(R.string.top_edu_right)))
            if(DONGNING_ID.equals(user.districtId)){
                app.setAppIconResId(R.mipmap.dongning_right);
            }else if (ZHUMADIAN_ID.equals(user.cityId)) {
                app.setAppIconResId(R.mipmap.zhumadian_right);
            }else {
                app.setAppIconResId(R.mipmap.toutiaojy_two);
            }
        else if (app.getAppName().equals(context.getString(R.string.score_report)))
            app.setAppIconResId(R.mipmap.chenjibg);
        else if (app.getAppName().equals(context.getString(R.string.attendance)))
            app.setAppIconResId(R.mipmap.kaoqin);
        else if (app.getAppName().equals(context.getString(R.string.class_dynamics)))
            app.setAppIconResId(R.mipmap.banjidt);
        else if (app.getAppName().equals(context.getString(R.string.more)))
            app.setAppIconResId(R.mipmap.service_more);
        else if (app.getAppName().equals(context.getString(R.string.childLost)))
            app.setAppIconResId(R.mipmap.antilost);
        else if (app.getAppName().equals(context.getString(R.string.report_safety)))
            app.setAppIconResId(R.mipmap.fw_icon_bpa);
        else if (app.getAppName().equals(context.getString(R.string.payment)))
            app.setAppIconResId(R.mipmap.payment);
        else if (app.getAppName().equals(context.getString(R.string.babywatch)))
            app.setAppIconResId(R.mipmap.babyonline);
        else if (app.getAppName().equals(context.getString(R.string.menu)))
            app.setAppIconResId(R.mipmap.menu);
        else if (app.getAppName().equals(context.getString(R.string.circle)))
            app.setAppIconResId(R.mipmap.circle);
        else if (app.getAppName().equals(context.getString(R.string.one_card)))
            app.setAppIconResId(R.mipmap.yikat);
        else if (app.getAppName().equals(context.getString(R.string.heaven_course)))
            app.setAppIconResId(R.mipmap.icon_heaven_course);
        else {
            app.setAppIconResId(R.mipmap.icon);
        }
        return app;
    }

    /**
     * Applies arbitrary values to the rows matched by whereClause and args; returns what
     * dbHelper.update reports, or false when an exception is raised.
     */
    public boolean updateCache(ContentValues values, String whereClause, String[] args) {
        boolean flag = false;
        synchronized (dbHelper) {
            try {
                dbHelper.open();
                flag = dbHelper.update(tableName, values, whereClause, args);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (dbHelper != null)
                    dbHelper.close();
            }
        }
        return flag;
    }

    /**
     * Sets isHasNew to 1 for each given ID of one user inside a single transaction; IDs with no
     * row change nothing, and an empty array commits an empty transaction.
     */
    public void updateCache(int[] itemIds, String userId) {
        synchronized (dbHelper) {
            String sql = "update " + tableName
                    + " set isHasNew = 1 where ID = ? and userId = ?";
            SQLiteDatabase db = dbHelper.open().getSqLiteDatabase();
            try {
                SQLiteStatement statement = db.compileStatement(sql);
                db.beginTransaction();
                for (int itemId : itemIds) {
                    statement.bindLong(1, itemId);
                    statement.bindString(2, userId);
                    statement.executeUpdateDelete();
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
                if (dbHelper != null)
                    dbHelper.close();
            }
        }
    }

    /**
     * Counts rows with the given selected value across all users, since the query has no userId
     * filter. For example, after defaults were seeded for one user only, 1 gives 17 and 0 gives 1.
     * Returns 0 when the query fails.
     */
    public int getCount(int selected) {
        synchronized (dbHelper) {
            Cursor cursor = null;
            int count=0;
            try {
                SQLiteDatabase db = dbHelper.open().getSqLiteDatabase();
                String sql = "select count(*) as c from "+tableName+" where selected = "+selected;
                cursor = db.rawQuery(sql,null);
                if(cursor!=null&&cursor.getCount()>0){
                    cursor.moveToFirst();
                    count = cursor.getInt(cursor.getColumnIndex("c"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dbHelper.close();
                if(cursor!=null){
                    cursor.close();
                }
            }
            return count;
        }
    }

    /**
     * Replaces all of a user's rows in one transaction: the delete and both insert loops commit
     * together, and if any step throws, the old rows remain. Each list restarts orderId at 0, so
     * user [A, B] and other [C] become A(0, 1), B(1, 1), C(0, 0).
     */
    public void deleteAndInsertData(List<ServiceItem> userList, List<ServiceItem> otherList, String userId) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.open().getSqLiteDatabase();
            String sql = "insert into " + tableName + "(ID,itemName,orderId,selected,isHasNew,userId) values(?,?,?,?,?,?)";

            try {
                SQLiteStatement stmt = db.compileStatement(sql);
                db.beginTransaction();
                db.delete(tableName, "userId = ?", new String[]{userId});
                ServiceItem channelItem = null;
                for (int i = 0; i < userList.size(); i++) {
                    channelItem = userList.get(i);
                    channelItem.setOrderId(i);
                    channelItem.setSelected(1);
                    stmt.bindLong(1, channelItem.getId());
                    stmt.bindString(2, channelItem.getAppName());
                    stmt.bindLong(3, channelItem.getOrderId());
                    stmt.bindLong(4, channelItem.getSelected());
                    stmt.bindLong(5, channelItem.getIsHasNew());
                    stmt.bindString(6, userId);
                    stmt.executeInsert();
                }

                for (int i = 0; i < otherList.size(); i++) {
                    channelItem = otherList.get(i);
                    channelItem.setOrderId(i);
                    channelItem.setSelected(0);
                    stmt.bindLong(1, channelItem.getId());
                    stmt.bindString(2, channelItem.getAppName());
                    stmt.bindLong(3, channelItem.getOrderId());
                    stmt.bindLong(4, channelItem.getSelected());
                    stmt.bindLong(5, channelItem.getIsHasNew());
                    stmt.bindString(6, userId);
                    stmt.executeInsert();
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Guarded separately so that an exception from endTransaction does not stop
                // dbHelper.close from running.
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (dbHelper != null)
                    dbHelper.close();
            }
        }
    }

    /**
     * Builds a text listing of every row of every user in _id order, one item per line; the user
     * only steers icon choice in init. Exceptions are dropped silently, leaving the header and any
     * lines appended so far.
     */
    public String getAllData(User user) {
        synchronized (dbHelper) {
            Cursor cursor = null;
            StringBuffer sb = new StringBuffer();
            sb.append("\n----------------------------------SERVICE_ITEM---------------------------------------\n");
            try {
                dbHelper.open();
                cursor = dbHelper.select(tableName, null, null, null, null, null, "_id asc");

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        ServiceItem serviceItem = new ServiceItem();
                        serviceItem.setId(cursor.getInt(cursor.getColumnIndex("ID")));
                        serviceItem.setAppName(cursor.getString(cursor.getColumnIndex("itemName")));
                        serviceItem.setOrderId(cursor.getInt(cursor.getColumnIndex("orderId")));
                        serviceItem.setSelected(cursor.getInt(cursor.getColumnIndex("selected")));
                        serviceItem.setIsHasNew(cursor.getInt(cursor.getColumnIndex("isHasNew")));
                        serviceItem.userId = cursor.getString(cursor.getColumnIndex("userId"));
                        sb.append(init(serviceItem,user).toString()).append("\n");
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (dbHelper != null) {
                    dbHelper.close();
                }
            }
            return sb.toString();
        }
    }

}
