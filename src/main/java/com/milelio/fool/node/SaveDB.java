/*
 * Keeps favourite jokes in a local SQLite table, one row per joke holding its JSON text, with an
 * autoincrement _id that gives the order of saving. Call open before any query, insert or delete,
 * because db is only set there, and call close afterwards; the constructor only stores the
 * context. Lookups either match a row's whole text exactly (queryData) or parse the id field out
 * of each row's JSON (queryBookShelfData with an id). Both return the row's _id, which is the
 * value delete takes.
 */
package com.milelio.fool.node;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 收藏的笑话，每条存为笑话的 JSON 文本
public class SaveDB {
	private static final String DB_NAME = "fool.db";
	private static final String TABLE = "bookshelf";
	private Context context;
	private DBHelper helper;
	private SQLiteDatabase db;

	private static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	// 活动尚未创建时也可构造，只保存 context
	public SaveDB(Context context) {
		this.context = context;
	}

	public void open() throws SQLException {
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}

	public void close() {
		// After close, db still refers to the closed database, so open must be called again before
		// further use, as FavouritesTest does.
		helper.close();
	}

	public void insertData(String content) {
		ContentValues values = new ContentValues();
		values.put("content", content);
		// Nothing makes content unique, so inserting the same text twice stores two rows.
		db.insert(TABLE, null, values);
	}

	// 是否已收藏
	public boolean queryBeData(String content) {
		return queryData(content) != -1;
	}

	// 该文本所在行，没有时 -1
	public int queryData(String content) {
		Cursor c = db.query(TABLE, new String[] { "_id" }, "content=?",
				new String[] { content }, null, null, null);
		int id = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return id;
	}

	// 全部收藏，按收藏先后
	public List<DetailNode> queryBookShelfData() {
		List<DetailNode> list = new ArrayList<DetailNode>();
		Cursor c = db.query(TABLE, new String[] { "content" }, null, null,
				null, null, "_id");
		while (c.moveToNext()) {
			list.add(new DetailNode(c.getString(0)));
		}
		c.close();
		return list;
	}

	// 笑话 id 为 bookId 的收藏所在行，没有时 -1
	public int queryBookShelfData(String bookId) {
		Cursor c = db.query(TABLE, new String[] { "_id", "content" }, null,
				null, null, null, "_id");
		int id = -1;
		// Rows are scanned in _id order, and the scan stops at the first match. A row whose text
		// is not JSON, or has no id field, throws JSONException, which is logged, and that row is
		// skipped.
		while (id == -1 && c.moveToNext()) {
			try {
				if (new JSONObject(c.getString(1)).getString("id").equals(bookId))
					id = c.getInt(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		c.close();
		return id;
	}

	public void delete(int id) {
		db.delete(TABLE, "_id=?", new String[] { String.valueOf(id) });
	}
}
