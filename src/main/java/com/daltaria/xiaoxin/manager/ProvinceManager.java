/*
 * Stores and reloads a province, city and district hierarchy in one flat SQLite table through a
 * shared DbHelper. insertProvince writes one row per district, or one row per city that has no
 * districts, inside a single transaction. getProvinces reads the rows back and rebuilds the
 * Province, City and District tree by comparing each row with the ids seen just before it. Both
 * methods lock on the same DbHelper, so a read and a write never overlap in this class.
 */
package com.daltaria.xiaoxin.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bigkoo.pickerview.model.City;
import com.bigkoo.pickerview.model.District;
import com.bigkoo.pickerview.model.Province;
import com.daltaria.xiaoxin.db.DbHelper;

import java.util.ArrayList;

/**
 * 表SQLITE数据库操作
 */

public class ProvinceManager {

    private static ProvinceManager provinceManager = null;

    /**
     * Static, so every instance and both methods share one helper and one lock object.
     */
    private static DbHelper dbHelper = null;

    /**
     * Each row has the columns provinceId, provinceName, cityId, cityName, districtId and
     * districtName.
     */
    private String tableName = "PROVINCECITYDISTRICT";//数据表名

    private ProvinceManager(Context context) {
        if (dbHelper == null)
            dbHelper = DbHelper.getInstance(context);
    }

    /**
     * The first call fixes the context, and later calls return the same object whatever context
     * they pass.
     */
    public static ProvinceManager getInstance(Context context) {
        if (provinceManager == null) {
            provinceManager = new ProvinceManager(context);
        }
        return provinceManager;
    }

    /**
     * 保存表信息
     *
     * @param provinces 表数据
     * @return 保存成功为true,反之为false
     */
    public boolean insertProvince(ArrayList<Province> provinces) {
        // The lock on the shared helper keeps getProvinces from reading while rows are being
        // written.
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.open().getSqLiteDatabase();

            boolean isSuccess = true;
            try {

                String sql = "insert into " + tableName +
                        "(provinceId, provinceName, cityId, cityName, districtId, districtName)" +
                        "values(?, ?, ?, ?, ?, ?)";

                // One compiled statement is reused for every row, and each bind overwrites the
                // previous row's values.
                SQLiteStatement stmt = db.compileStatement(sql);
                db.beginTransaction();
                for (Province province : provinces) {
                    for (City city : province.city){
                        // A city with no districts still gets one row, with empty district id and
                        // name, so it is not lost.
                        if (city.area.isEmpty()){
                            stmt.bindString(1, province.id);
                            stmt.bindString(2, province.name);
                            stmt.bindString(3, city.id);
                            stmt.bindString(4, city.name);
                            stmt.bindString(5, "");
                            stmt.bindString(6, "");
                            stmt.executeInsert();
                        }else {
                            // Example: a province with cities C1 (districts D1, D2) and C2 (no
                            // districts) produces three rows: C1/D1, C1/D2 and C2 with empty
                            // districts.
                            for (District district : city.area){
                                stmt.bindString(1, province.id);
                                stmt.bindString(2, province.name);
                                stmt.bindString(3, city.id);
                                stmt.bindString(4, city.name);
                                stmt.bindString(5, district.id);
                                stmt.bindString(6, district.name);
                                stmt.executeInsert();
                            }
                        }

                    }
                }
                // Only this call makes endTransaction commit, so an exception thrown during any
                // insert leaves the batch uncommitted.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                // A null list or an error from SQLite lands here and makes the method return
                // false.
                isSuccess = false;
                db.delete(tableName, null, null);
            } finally {
                if(db != null){
                    db.endTransaction();
                    db.close();
                }
            }
            return isSuccess;
        }
    }

    /**
     * 获取表信息
     *
     * @return 省市区列表，出错时返回已读取的部分
     */
    public ArrayList<Province> getProvinces() {
        synchronized (dbHelper) {
            ArrayList<Province> provinces = new ArrayList<>();
            // pIds holds only the current province as ";id;", and cIds holds that province's
            // cities as ";c1;c2;"; the separators stop id 1 from matching inside 11.
            StringBuilder pIds = new StringBuilder("");
            StringBuilder cIds = new StringBuilder("");

            Cursor cursor = null;
            try {
                dbHelper.open();
                cursor = dbHelper.select(tableName, null, null, null, null, null, null);

                if (cursor != null) {
                    // On an empty table moveToFirst fails, isAfterLast is true, and an empty list
                    // is returned.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String provinceId = cursor.getString(cursor.getColumnIndex("provinceId"));
                        String provinceName = cursor.getString(cursor.getColumnIndex("provinceName"));
                        String cityId = cursor.getString(cursor.getColumnIndex("cityId"));
                        String cityName = cursor.getString(cursor.getColumnIndex("cityName"));
                        String districtId = cursor.getString(cursor.getColumnIndex("districtId"));
                        String districtName = cursor.getString(cursor.getColumnIndex("districtName"));

                        // Grouping assumes that the rows of a province, and of each city within
                        // it, come one after another, as insertProvince writes them; a province
                        // that shows up again later becomes a second entry.
                        if (pIds.indexOf(";" + provinceId + ";") >= 0) {
                            // A known city means the row is another district of the last city
                            // added, so the district is appended there.
                            if (cIds.indexOf(";" + cityId + ";") >= 0) {
                                District district = new District();
                                district.id = districtId;
                                district.name = districtName;
                                provinces.get(provinces.size() - 1)
                                        .city.get(provinces.get(provinces.size() - 1).city.size() - 1)
                                        .area.add(district);
                            } else {
                                // A new city inside the current province starts its own district
                                // list and is added to cIds.
                                City city = new City();
                                District district = new District();
                                district.id = districtId;
                                district.name = districtName;
                                city.area.add(district);
                                city.id = cityId;
                                city.name = cityName;
                                // Rows for a city with no districts come back as one District with
                                // empty id and name.
                                provinces.get(provinces.size() - 1).city.add(city);
                                cIds.append(cityId).append(";");
                            }
                        } else {
                            // A new province resets both id trackers. Example: rows P1/C1/D1,
                            // P1/C1/D2, P1/C2/D3, P2/C3/D4 give P1 with C1[D1, D2] and C2[D3],
                            // then P2 with C3[D4].
                            Province province = new Province();
                            City city = new City();
                            District district = new District();
                            district.id = districtId;
                            district.name = districtName;
                            city.area.add(district);
                            city.id = cityId;
                            city.name = cityName;
                            province.city.add(city);
                            province.id = provinceId;
                            province.name = provinceName;
                            pIds.delete(0, pIds.length());
                            cIds.delete(0, cIds.length());
                            pIds.append(";").append(provinceId).append(";");
                            cIds.append(";").append(cityId).append(";");
                            provinces.add(province);
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                // Closing here runs on success and on error, and the provinces read so far are
                // still returned.
                if (dbHelper != null) {
                    dbHelper.close();
                }
            }
            return provinces;
        }
    }


}
