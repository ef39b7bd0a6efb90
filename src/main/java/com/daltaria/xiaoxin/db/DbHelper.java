package com.daltaria.xiaoxin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库。各 Manager 共用一个实例，每次操作前 open()，操作完 close()，并在操作期间锁住本实例。
 * <p>
 * 表中的 myId 为数据所属的登录用户。
 */
public class DbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "xiaoxin.db";
	private static final int DB_VERSION = 1;

	private static DbHelper instance;
	private SQLiteDatabase db;

	private static final String[] TABLES = {
			// 省市区（注册、完善信息时选择地区）
			"create table if not exists PROVINCECITYDISTRICT(_id integer primary key autoincrement,"
					+ "provinceId text, provinceName text, cityId text, cityName text, districtId text, districtName text)",
			// 服务页的应用
			"create table if not exists SERVICE_ITEM(_id integer primary key autoincrement,"
					+ "ID integer, itemName text, orderId integer, selected integer, isHasNew integer, userId text)",
			// 用户所在的班级：type 1 普通班级 2 公开课 3 班主任、校长
			"create table if not exists CLAZZ_LIST(_id integer primary key autoincrement, myId text, type text,"
					+ "classId text, className text, schoolId text, schoolName text, subjectId text, subjectName text,"
					+ "studentId text, studentName text, role text, owner text, classBlocked text, shiflag text,"
					+ "disflag text, academicCode text, cardNumber text, schoolIPAndPort text, address text, eXiaoYuanUrl text)",
			// 用户：type 1 登录用户自己 2 好友
			"create table if not exists USER_INFO(_id integer primary key autoincrement, myId text, type text,"
					+ "userId text, fullName text, userName text, userImageUrl text, phoneNumber text, xxCode text,"
					+ "role text, totalRole text, userType integer, openType integer, isSchoolOwner text, isClassOwner text,"
					+ "provinceId text, provinceName text, cityId text, cityName text, districtId text, districtName text,"
					+ "studentName text, registered text, pinyin text, addGlag text, accessToken text)",
			// 班级动态
			"create table if not exists CLASS_DYNAMIC(_id integer primary key autoincrement, myId text,"
					+ "eventId text, classId text, className text, userId text, fullName text, avatar text, type text,"
					+ "eventInfo text, eventImage text, createTime text, commentNum text, favouriteNum text,"
					+ "isFavourite text, isPinglun text, isDelete text, isSendGift text, isSendScore text,"
					+ "giftCount text, scoreCount text, videoUrl text, videoPicUrl text, videoSize text,"
					+ "articleUrl text, articleImg text, articleTitle text, articleDesc text, articleId text)",
			// 有新动态的班级
			"create table if not exists CLASS_DYN_INFO(_id integer primary key autoincrement, myId text, classId text)",
			// 班级动态本地已有的时间段
			"create table if not exists CLAZZ_TIME(_id integer primary key autoincrement, myId text, classId text,"
					+ "startTime text, endTime text, updateTime text)",
			// 我的课件
			"create table if not exists COURSE_FILE(_id integer primary key autoincrement, myId text, p_id text,"
					+ "fileName text, fileSize integer, s_pic text, s_url text, s_title text, s_type text,"
					+ "isLocalUpload integer, s_creater_time text)",
			// 附近教育的搜索历史
			"create table if not exists NEARBY_SEARCH_HISTORY(_id integer primary key autoincrement, userId text, content text)",
			// 校讯通新闻
			"create table if not exists XX_NEWS(_id integer primary key autoincrement, myId text, type text,"
					+ "newsCode text, newsTitle text, newsTime text, url text, picUrl text, picUrl2 text, descr text)",
			// 关注的网校
			"create table if not exists ONLINE_SCHOOL(_id integer primary key autoincrement, myId text, p_id text,"
					+ "s_name text, s_img text, s_desc text, s_addr text, s_account text, s_type text, s_auth_status text,"
					+ "s_create_time text, tedian text, staticPath text, isFollow text, pinyin text,"
					+ "msgNum integer, receiveMsg integer)",
			// 网校的文章
			"create table if not exists ONLINE_SCHOOL_ARTICLE(_id integer primary key autoincrement, myId text,"
					+ "p_id text, s_title text, s_abstract text, s_pic text, s_html text, s_url text, s_type text, s_tag text,"
					+ "s_author text, s_creator text, s_creater_time text, s_update_time text, s_isdel text,"
					+ "s_like_num integer, s_read_num integer, s_collect_num integer, s_comment_num integer,"
					+ "platId text, platName text, platImg text, isFollow text, isTuiguang text, likeId text, readId text,"
					+ "collectId text, commentId text, f_groups_id text, fileName text, fileSize integer, state integer)",
			// 城市和区
			"create table if not exists CITY_LIST(_id integer primary key autoincrement, id text, areaName text,"
					+ "pinyin text, firstLetter text, isHotCity integer, provinceUuid text, provinceName text,"
					+ "parentCityId text, parentCityName text)"
	};

	private DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized DbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DbHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : TABLES) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	/**
	 * 打开数据库
	 */
	public synchronized DbHelper open() {
		if (db == null || !db.isOpen()) {
			db = getWritableDatabase();
		}
		return this;
	}

	public SQLiteDatabase getSqLiteDatabase() {
		return db;
	}

	/**
	 * 关闭数据库
	 */
	@Override
	public synchronized void close() {
		if (db != null && db.isOpen()) {
			db.close();
		}
		db = null;
	}

	public long insert(String table, ContentValues values) {
		return db.insert(table, null, values);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}

	/**
	 * 更新，有行被改时返回 true
	 */
	public boolean update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs) > 0;
	}

	public Cursor select(String table, String[] columns, String selection, String[] selectionArgs,
						 String groupBy, String having, String orderBy) {
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	/**
	 * 一张表的所有内容，导出数据用
	 */
	public String dump(String table) {
		StringBuilder sb = new StringBuilder();
		sb.append("\n----------------------------------").append(table).append("---------------------------------------\n");
		Cursor cursor = null;
		try {
			cursor = db.query(table, null, null, null, null, null, "_id asc");
			while (cursor.moveToNext()) {
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					if (i > 0) {
						sb.append(", ");
					}
					sb.append(cursor.getColumnName(i)).append('=').append(cursor.getString(i));
				}
				sb.append('\n');
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return sb.toString();
	}
}
