package com.daltaria.xiaoxin.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daltaria.xiaoxin.db.DbHelper;
import com.daltaria.xiaoxin.model.Area;
import com.daltaria.xiaoxin.model.AreaMap;

import java.util.ArrayList;

/**
 * 城市和区（表 CITY_LIST）。城市的 parentCityId 为空，区的 parentCityId、parentCityName 为所属城市
 */
public class CityListManager {

    private static final String tableName = "CITY_LIST";
    private static volatile CityListManager manager = null;
    private static DbHelper dbHelper = null;

    private CityListManager(Context context) {
        if (dbHelper == null) {
            dbHelper = DbHelper.getInstance(context);
        }
    }

    public static CityListManager getInstance(Context context) {
        if (manager == null) {
            synchronized (CityListManager.class) {
                if (manager == null) {
                    manager = new CityListManager(context);
                }
            }
        }
        return manager;
    }

    private static String s(String value) {
        return value == null ? "" : value;
    }

    private static Area read(Cursor c) {
        Area area = new Area();
        area.id = s(c.getString(c.getColumnIndex("id")));
        area.areaName = s(c.getString(c.getColumnIndex("areaName")));
        area.pinyin = s(c.getString(c.getColumnIndex("pinyin")));
        area.firstLetter = s(c.getString(c.getColumnIndex("firstLetter")));
        area.isHotCity = c.getInt(c.getColumnIndex("isHotCity"));
        area.provinceUuid = s(c.getString(c.getColumnIndex("provinceUuid")));
        area.provinceName = s(c.getString(c.getColumnIndex("provinceName")));
        area.parentCityId = s(c.getString(c.getColumnIndex("parentCityId")));
        area.parentCityName = s(c.getString(c.getColumnIndex("parentCityName")));
        return area;
    }

    private ArrayList<Area> query(String selection, String[] args, String orderBy) {
        synchronized (dbHelper) {
            ArrayList<Area> list = new ArrayList<Area>();
            Cursor cursor = null;
            try {
                dbHelper.open();
                cursor = dbHelper.select(tableName, null, selection, args, null, null, orderBy);
                while (cursor.moveToNext()) {
                    list.add(read(cursor));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                dbHelper.close();
            }
            return list;
        }
    }

    /**
     * 保存全部城市和区（替换原有的）
     */
    public void insertAllArea(ArrayList<Area> areas) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.open().getSqLiteDatabase();
            try {
                db.beginTransaction();
                dbHelper.delete(tableName, null, null);
                for (Area area : areas) {
                    ContentValues cv = new ContentValues();
                    cv.put("id", s(area.id));
                    cv.put("areaName", s(area.areaName));
                    cv.put("pinyin", s(area.pinyin));
                    cv.put("firstLetter", s(area.firstLetter));
                    cv.put("isHotCity", area.isHotCity);
                    cv.put("provinceUuid", s(area.provinceUuid));
                    cv.put("provinceName", s(area.provinceName));
                    cv.put("parentCityId", s(area.parentCityId));
                    cv.put("parentCityName", s(area.parentCityName));
                    dbHelper.insert(tableName, cv);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                dbHelper.close();
            }
        }
    }

    /**
     * 还没有保存城市
     */
    public boolean isEmpty() {
        synchronized (dbHelper) {
            Cursor cursor = null;
            try {
                dbHelper.open();
                cursor = dbHelper.getSqLiteDatabase().rawQuery("select count(*) from " + tableName, null);
                return !cursor.moveToFirst() || cursor.getInt(0) == 0;
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                dbHelper.close();
            }
        }
    }

    /**
     * 全部城市按拼音排序、按首字母分组（datas 里是首字母和其下的城市，map 为首字母所在位置）；
     * hot 为 true 时另给热门城市
     */
    public AreaMap getAllCityList(boolean hot) {
        AreaMap areaMap = new AreaMap();
        ArrayList<Area> cities = query("parentCityId = ?", new String[]{""}, "pinyin asc");
        String letter = null;
        for (Area city : cities) {
            if (!city.firstLetter.equals(letter)) {
                letter = city.firstLetter;
                areaMap.map.put(letter, areaMap.datas.size());
                areaMap.datas.add(letter);
            }
            areaMap.datas.add(city);
            if (hot && city.isHotCity == 1) {
                areaMap.hotCity.add(city);
            }
        }
        return areaMap;
    }

    /**
     * 一个城市（名称，可带“市”）的全部区
     */
    public Area[] getAreaByCity(String cityName) {
        ArrayList<Area> areas = query("parentCityName = ? or parentCityName = ?",
                new String[]{s(cityName), trimCity(cityName)}, "_id asc");
        return areas.toArray(new Area[areas.size()]);
    }

    /**
     * 城市（名称，可带“市”）的ID，没有时返回 ""
     */
    public String getCityId(String cityName) {
        ArrayList<Area> cities = query("parentCityId = ? and (areaName = ? or areaName = ?)",
                new String[]{"", s(cityName), trimCity(cityName)}, "_id asc");
        return cities.isEmpty() ? "" : cities.get(0).id;
    }

    private static String trimCity(String cityName) {
        String name = s(cityName);
        return name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
    }
}
