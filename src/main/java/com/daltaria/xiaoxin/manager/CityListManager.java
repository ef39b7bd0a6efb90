package com.daltaria.xiaoxin.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.daltaria.xiaoxin.model.Area;
import com.daltaria.xiaoxin.model.AreaMap;

import java.util.ArrayList;

/**
 * 城市和区（表 CITY_LIST）。城市的 parentCityId 为空，区的 parentCityId、parentCityName 为所属城市
 */
public class CityListManager extends TableManager<Area> {

    private static volatile CityListManager manager = null;

    private CityListManager(Context context) {
        super(context, "CITY_LIST");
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

    @Override
    Area read(Cursor c) {
        Area area = new Area();
        area.id = orEmpty(c.getString(c.getColumnIndex("id")));
        area.areaName = orEmpty(c.getString(c.getColumnIndex("areaName")));
        area.pinyin = orEmpty(c.getString(c.getColumnIndex("pinyin")));
        area.firstLetter = orEmpty(c.getString(c.getColumnIndex("firstLetter")));
        area.isHotCity = c.getInt(c.getColumnIndex("isHotCity"));
        area.provinceUuid = orEmpty(c.getString(c.getColumnIndex("provinceUuid")));
        area.provinceName = orEmpty(c.getString(c.getColumnIndex("provinceName")));
        area.parentCityId = orEmpty(c.getString(c.getColumnIndex("parentCityId")));
        area.parentCityName = orEmpty(c.getString(c.getColumnIndex("parentCityName")));
        return area;
    }

    /**
     * 保存全部城市和区（替换原有的）
     */
    public void insertAllArea(final ArrayList<Area> areas) {
        runInTransaction(new Runnable() {
            @Override
            public void run() {
                dbHelper.delete(tableName, null, null);
                for (Area area : areas) {
                    ContentValues cv = new ContentValues();
                    cv.put("id", orEmpty(area.id));
                    cv.put("areaName", orEmpty(area.areaName));
                    cv.put("pinyin", orEmpty(area.pinyin));
                    cv.put("firstLetter", orEmpty(area.firstLetter));
                    cv.put("isHotCity", area.isHotCity);
                    cv.put("provinceUuid", orEmpty(area.provinceUuid));
                    cv.put("provinceName", orEmpty(area.provinceName));
                    cv.put("parentCityId", orEmpty(area.parentCityId));
                    cv.put("parentCityName", orEmpty(area.parentCityName));
                    dbHelper.insert(tableName, cv);
                }
            }
        });
    }

    /**
     * 还没有保存城市
     */
    public boolean isEmpty() {
        return query(null, null, "_id asc", "1").isEmpty();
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
                new String[]{orEmpty(cityName), trimCity(cityName)}, "_id asc");
        return areas.toArray(new Area[areas.size()]);
    }

    /**
     * 城市（名称，可带“市”）的ID，没有时返回 ""
     */
    public String getCityId(String cityName) {
        ArrayList<Area> cities = query("parentCityId = ? and (areaName = ? or areaName = ?)",
                new String[]{"", orEmpty(cityName), trimCity(cityName)}, "_id asc");
        return cities.isEmpty() ? "" : cities.get(0).id;
    }

    private static String trimCity(String cityName) {
        String name = orEmpty(cityName);
        return name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
    }
}
