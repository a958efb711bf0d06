/*
 * Copies a bundled SQLite file of area rows from the app assets into the databases directory on
 * first use, then answers lookups on tbl_area, where each row points to its parent row through
 * pid. The constructor must run openDatabase before any query, because every query method starts
 * from dbHelper. Each query gets a readable database, runs one parameterized query, and closes
 * both cursor and database before returning, so the db field only holds the handle of the latest
 * call. List results are often "name_id" strings. Single-value lookups keep the last matching row,
 * or their starting value ("" or null) when nothing matches.
 */
package com.allanor.kuaidi.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DialogAddressDB {

	/**
	 * dbPath is the file the asset is copied into and pathStr is its directory. openDatabase
	 * checks the first and creates the second.
	 */
	String dbPath = "data/data/com.allanor.kuaidi/databases/address.db";
	String pathStr = "data/data/com.allanor.kuaidi/databases";
	SQLiteDatabase db;
	DBHelper dbHelper;
	Context context;
	public DialogAddressDB(Context context) {
		this.context = context;
		// The asset copy, if one is needed, happens here during construction. If the copy fails,
		// openDatabase returns null and that null is stored as dbHelper.
		dbHelper = openDatabase(context);
	}

	/**
	 * If the file exists, this returns a DBHelper for "address.db", version 1. Otherwise it
	 * creates the directory, streams the asset into dbPath, and calls itself again so that the
	 * exists branch builds the helper. It returns null on any IOException during the copy.
	 */
	public DBHelper openDatabase(Context context) {
		File jhPath = new File(dbPath);
		if (jhPath.exists()) {
			Log.i("test", "存在数据库");
		} else {
			File path = new File(pathStr);
			// mkdirs returns false when the directory already exists, so a failure here is only
			// logged and the copy is still attempted.
			if (path.mkdirs()) {
				Log.i("test", "创建成功");
			} else {
				Log.i("test", "创建失败");
			}
			// 数据库不存在时从assets复制
			try {
				InputStream is = context.getAssets().open("address.db");
				FileOutputStream fos = new FileOutputStream(jhPath);
				byte[] buffer = new byte[1024];
				int count = 0;
				// read returns -1 at end of stream, so the > 0 test ends the loop. Each pass
				// writes only the count bytes actually read into the 1024-byte buffer.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.flush();
				fos.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			// The file now exists, so this second call takes the exists branch and returns the
			// helper.
			return openDatabase(context);
		}
		return new DBHelper(context, "address.db", null, 1);
	}

	/**
	 * Lists level-1 rows as "name_id", for example name "A" with id 11 gives "A_11". Exceptions
	 * are caught, so the caller gets whatever rows were collected before the failure.
	 */
	public List<String> getAllProInfoStrs() {
		db = dbHelper.getReadableDatabase();
		List<String> sList = new ArrayList<String>();
		try {
			String sql = "select name,id from tbl_area where level = 1";
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				String province = cursor.getString(cursor
						.getColumnIndex("name"));
				String id = cursor.getString(cursor.getColumnIndex("id"));
				sList.add(province + "_" + id);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sList;
	}
	
	/**
	 * Same query as getAllProInfoStrs, but it keeps only the names and has no exception handling.
	 */
	public List<String> getAllProInfoStr() {
		db = dbHelper.getReadableDatabase();
		List<String> sList = new ArrayList<String>();
		String sql = "select name,id from tbl_area where level = 1";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			String province  = cursor.getString(cursor.getColumnIndex("name"));
			sList.add(province);
		}
		cursor.close();
		db.close();
		return sList;
	}
	public List<String> getCityInfoStr(String pro,String pid) {
		db = dbHelper.getReadableDatabase();
		List<String> sList = new ArrayList<String>();
		String sql = "select name,id from tbl_area where pid = ?";
		// An empty pid switches to finding children by the parent's name, and pro becomes the
		// bound argument. For example ("X", "") binds "X" in the subquery, while ("X", "5") binds
		// "5" and ignores pro. pid must not be null, because equals is called on it.
		if(pid.equals("")){
		     sql = "select name,id from tbl_area where pid = (select id from tbl_area where name = ?)";
		     pid = pro;
		}
		Cursor cursor = db.rawQuery(sql, new String[] { pid });
		while (cursor.moveToNext()) {
			String city = cursor.getString(cursor.getColumnIndex("name"));
			String id = cursor.getString(cursor.getColumnIndex("id"));
			sList.add(city + "_" + id);
		}
		cursor.close();
		db.close();
		return sList;
	}
	public List<String> getCityInfoStr(String pro) {
		db = dbHelper.getReadableDatabase();
		List<String> sList = new ArrayList<String>();
		// If several rows share the name, SQLite compares against the first id the subquery
		// yields.
		String sql = "select name from tbl_area where pid = (select id from tbl_area where name = ?)";
		Cursor cursor = db.rawQuery(sql, new String[] { pro });
		while (cursor.moveToNext()) {
			String city = cursor.getString(cursor.getColumnIndex("name"));
			sList.add(city);
		}
		cursor.close();
		db.close();
		return sList;
	}
	public List<String> getCityforid(String id) {
		db = dbHelper.getReadableDatabase();
		List<String> sList = new ArrayList<String>();
		// Returns every row sharing the given row's parent, including the row itself, as
		// "name_id".
		String sql = "select name,id from tbl_area where pid = (select pid from tbl_area where id = ?)";
		Cursor cursor = db.rawQuery(sql, new String[] { id });
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String rowid = cursor.getString(cursor.getColumnIndex("id"));
			sList.add(name+"_"+rowid);
		}
		cursor.close();
		db.close();
		return sList;
	}
	public String getNameForId(String id) {
		db = dbHelper.getReadableDatabase();
		String names = null;
		// Returns the name of the given row's parent. It stays null when the id or its parent is
		// absent.
		String sql = "select name,id from tbl_area where id = (select pid from tbl_area where id = ?)";
		Cursor cursor = db.rawQuery(sql, new String[] { id });
		while (cursor.moveToNext()) {
			names = cursor.getString(cursor.getColumnIndex("name"));
		}
		cursor.close();
		db.close();
		return names;
	}
	
	
	public List<String> getCountyInfoStr(String city) {
		db = dbHelper.getReadableDatabase();
		List<String> sList = new ArrayList<String>();
		// Same query as getCityInfoStr(String): the names of the children of the row with this
		// name.
		String sql = "select name from tbl_area where pid = (select id from tbl_area where name = ?)";
		Cursor cursor = db.rawQuery(sql, new String[] { city });
		while (cursor.moveToNext()) {
			String county = cursor.getString(cursor.getColumnIndex("name"));
			sList.add(county);
		}
		cursor.close();
		db.close();
		return sList;
	}

	/**
	 * 获取县的id
	 * @param county
	 * @param city
	 * @return
	 */
	public String getId(String county, String city) {
		db = dbHelper.getReadableDatabase();
		// The child named county under the parent named city. Reading id with getInt turns it into
		// a decimal string; the result is "" when nothing matches.
		String sql = "select id from tbl_area where name = ? and pid = (select id from tbl_area where name = ?)";
		String id = "";
		Cursor cursor = db.rawQuery(sql, new String[] { county, city });
		while (cursor.moveToNext()) {
			id = ""
					+ cursor.getInt(cursor.getColumnIndex("id"));
		}
		cursor.close();
		db.close();
		return id;
	}
	
	/**
	 * 根据县级地址的id查询所属省份名称
	 * 
	 * @param areaId
	 * @return
	 */
	public String getProNameforAreaId(String areaId) {
		db = dbHelper.getReadableDatabase();
		// Climbs two pid steps, from areaId to its parent and then to the grandparent, and returns
		// that row's name (held in a variable named id).
		String sql = "select name,id from tbl_area where id = (select pid from tbl_area where id = (select pid from tbl_area where id = ?))";
		String id = "";
		Cursor cursor = db.rawQuery(sql, new String[] { areaId });
		while (cursor.moveToNext()) {
			id = cursor.getString(cursor.getColumnIndex("name"));
		}
		cursor.close();
		db.close();
		return id;
	}
	
	
	/**
	 * 根据名称获取id
	 * @param district
	 * @return
	 */
	public String getId(String district) {
		db = dbHelper.getReadableDatabase();
		
		// Matches the name at any level. With duplicate names, the last row's id is returned.
		String sql = "select id from tbl_area where name = ? ";
		String id = "";
		Cursor cursor = db.rawQuery(sql, new String[] { district });
		while (cursor.moveToNext()) {
			id = ""
					+ cursor.getInt(cursor.getColumnIndex("id"));
		}
		cursor.close();
		db.close();
		return id;
	}

	/**
	 * 根据id查询names
	 * @param id
	 * @return
	 */
	public String getNames(String id) {
		// Any exception, including one from opening the database, yields "".
		String names = "";
		try {
			db = dbHelper.getReadableDatabase();
			String sql = "select names from tbl_area where id = ?";
			Cursor cursor = db.rawQuery(sql, new String[] { id });
			while (cursor.moveToNext()) {
				names = cursor.getString(cursor.getColumnIndex("names"));
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			names = "";
		}
		return names;
	}

	/**
	 * 根据id查询 name
	 * @param id
	 * @return
	 */
	public String getName(String id) {
		db = dbHelper.getReadableDatabase();
		String name = "";
		String sql = "select name from tbl_area where id = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { id });
		while (cursor.moveToNext()) {
			name = cursor.getString(cursor.getColumnIndex("name"));
		}
		cursor.close();
		db.close();
		return name;
	}
	/**
	 * 获取names
	 * @param county
	 * @param city
	 * @param id
	 * @return
	 */
public String getNamesforcounty(String county,String city,String id) {
		
		db = dbHelper.getReadableDatabase();
		// city is matched as a substring of names through LIKE, so any % or _ inside city acts as
		// a wildcard.
		String sql = "select names from tbl_area where name = ? and id = ? and names like ?";
		String names = "";
		Cursor cursor = db.rawQuery(sql, new String[] { county ,id, "%" + city + "%" });
		while (cursor.moveToNext()) {
			names = cursor.getString(cursor.getColumnIndex("names"));
		}
		cursor.close();
		db.close();
		return names;
	}

	/**
	 * 获取names
	 * @param county
	 * @param city
	 * @return
	 */
	public String getNamesforcounty(String county,String city) {
		
		db = dbHelper.getReadableDatabase();
		// Same match as the three-argument overload, without the id filter.
		String sql = "select names from tbl_area where name = ? and names like ?";
		String names = "";
		Cursor cursor = db.rawQuery(sql, new String[] { county, "%" + city + "%" });
		while (cursor.moveToNext()) {
			names = cursor.getString(cursor.getColumnIndex("names"));
		}
		cursor.close();
		db.close();
		return names;
	}
	
	/**
	 * 根据names获取id
	 * @param names
	 * @return
	 */
	public String getIdfornames(String names) {
		
		db = dbHelper.getReadableDatabase();
		// names must match exactly, and the id comes back as a decimal string or "".
		String sql = "select id from tbl_area where names = ?";
		String id = "";
		Cursor cursor = db.rawQuery(sql, new String[] {names });
		while (cursor.moveToNext()) {
			id = ""
					+ cursor.getInt(cursor.getColumnIndex("id"));
		}
		cursor.close();
		db.close();
		return id;
	}
	
	/**
	 * 根据输入的字符串匹配地址
	 * 
	 * @param str
	 * @return list<城市+id> 格式 "城市_代号"
	 */
	public List<String> getNameforstr(String str) {
		// Single quotes are removed before the text is wrapped in % and matched against either
		// short_pinyin or name. For example, "bj" becomes "%bj%".
		str = str.replaceAll("'", "");
		db = dbHelper.getReadableDatabase();
		List<String> fList = new ArrayList<String>();
		String sql = "select name,id from tbl_area where short_pinyin like ? or name like ?";
		String pattern = "%" + str + "%";
		Cursor cursor = db.rawQuery(sql, new String[] { pattern, pattern });
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String id = cursor.getString(cursor.getColumnIndex("id"));
			fList.add(name + "_" + id);
		}
		cursor.close();
		db.close();
		return fList;
	}

	public String judgeCounty(String city, String county) {
		db = dbHelper.getReadableDatabase();
		// Both arguments are substring matches: county against name, and city against names.
		String sql = "select names,id from tbl_area where name like ? and names like ?";
		Cursor cursor = db.rawQuery(sql, new String[] { "%" + county + "%", "%" + city + "%" });
		String nid = "";
		// Only the first matching row is used, formatted as "names_id". The result is "" when no
		// row matches.
		if (cursor.moveToNext()) {
			String names = cursor.getString(cursor.getColumnIndex("names"));
			String id = cursor.getString(cursor.getColumnIndex("id"));
			nid = names + "_" + id;
		}
		cursor.close();
		db.close();
		return nid;
	}
	/**
	 * Lists the names of all level-2 rows. Exceptions are caught, so the caller gets whatever
	 * names were collected before the failure.
	 */
	public List<String> findAllCity() {
		db = dbHelper.getReadableDatabase();
		List<String> cList = new ArrayList<String>();
		try {
			String sql = "select name from tbl_area where level = 2";
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				cList.add(name);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cList;
	}
}
