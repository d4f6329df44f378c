/*
 * Manages a local SQLite database of region, state and city rows, which initDB can copy from a
 * bundled asset of the same name. The constructor keeps the context and name so onUpgrade can copy
 * the asset over the existing file. Each write method opens the writable database, runs one
 * parameterized statement and closes it. The queries map rows to Local objects and match with
 * LIKE, so "%" acts as a wildcard. onCreate builds the LOCAL table only when it is absent, leaving
 * a copied asset's table as it is.
 */
package com.kd.SmartTok.sqlite;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SQLiteHelper extends SQLiteOpenHelper {

	/**
	 * Kept for onUpgrade, which needs it to reach the assets.
	 */
	private Context context = null;
	
	public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		
		this.context = context;
		// Field initializers run before this line, so the "db.sqlite" default is always replaced,
		// even by a null name.
		this.dbName = name;
	}
	
	private String dbName = "db.sqlite";
	
	/**
	 * Copies the asset dbName into the app's databases folder when the file is missing or empty.
	 * isForce deletes it first, so the asset always replaces it. An IOException ends the copy
	 * without notice and removes the partial file, so the next call copies again.
	 */
	public static void initDB(Context context, String dbName, boolean isForce) {
		String outFileName = "";
		File file = null;
		InputStream inputStream = null;
		BufferedInputStream bufferedInputStream = null;
		BufferedOutputStream outputStream = null;
		File folder = null;
		FileOutputStream fileOutputStream = null;
		AssetManager assetManager = null;

		try {

			// getDatabasePath gives the folder SQLiteOpenHelper uses for that name, so the copy
			// lands where the helper opens it.
			outFileName = context.getDatabasePath(dbName).getParent() + "/";
			folder = new File(outFileName);
			file = new File(outFileName + dbName);

			if (isForce) {
				if (file.exists()) {
					file.delete();
				}
			}

			// A zero-length file counts as missing, so an earlier copy that left an empty file is
			// retried.
			if (!file.exists() || file.length() <= 0) {
				assetManager = context.getResources().getAssets();

				inputStream = assetManager.open(dbName, AssetManager.ACCESS_BUFFER);
				bufferedInputStream = new BufferedInputStream(inputStream);

				if (!folder.exists()) {
					folder.mkdirs();
				}

				// Reached only for an existing empty file, which is recreated before writing.
				if (file.exists()) {
					file.delete();
					file.createNewFile();
				}

				fileOutputStream = new FileOutputStream(file);
				outputStream = new BufferedOutputStream(fileOutputStream);

				int read = -1;
				byte[] buffer = new byte[1024];

				// Copies in 1 KB chunks until the asset stream ends.
				while ((read = bufferedInputStream.read(buffer, 0, 1024)) != -1) {
					outputStream.write(buffer, 0, read);
				}

				outputStream.flush();
				outputStream.close();
				fileOutputStream.close();
				bufferedInputStream.close();
				inputStream.close();
			}
		} catch (IOException e) {
			if (file != null) {
				file.delete();
			}
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// With AUTOINCREMENT, inserted rows get higher SEQ values and sort after existing ones in
		// the ORDER BY SEQ queries.
		String sql = "CREATE TABLE IF NOT EXISTS LOCAL ("
				+ "SEQ INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "REGION VARCHAR(100) NOT NULL, "
				+ "STATE VARCHAR(100) NOT NULL, "
				+ "CITY VARCHAR(100) NOT NULL);";
		
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version increase replaces the whole file with the asset, dropping rows added through
		// insert.
		initDB(context, dbName, true);
	}
	
	// Insert
	public void insert(String region, String state, String city) {
		// Each write opens and closes the database itself, so several calls do not share one
		// transaction.
		SQLiteDatabase db = getWritableDatabase();
		String sql = "INSERT INTO LOCAL (REGION, STATE, CITY) VALUES (?, ?, ?)";
		Object inputData[] = {region, state, city};
		db.execSQL(sql, inputData);
		
		db.close();
	}
	
	// Update
	public void update(String region, String city) {
		SQLiteDatabase db = getWritableDatabase();
		// Changes CITY on every row with that REGION; no match is not an error.
		String sql = "UPDATE LOCAL SET CITY = ? WHERE REGION = ?;";
		
		db.execSQL(sql, new Object[]{city, region});
		
		db.close();
	}
	
	// Delete
	public void delete(String region) {
		SQLiteDatabase db = getWritableDatabase();
		// Removes every row with that REGION.
		String sql = "DELETE FROM LOCAL WHERE REGION = ?;";
		
		db.execSQL(sql, new Object[]{region});
		
		db.close();
	}
	
	// getStateList
	public ArrayList<Local> getStateList() {
		SQLiteDatabase db = getReadableDatabase();
		// GROUP BY STATE gives one row per state. SQLite picks which row's SEQ, REGION and CITY
		// come with it, and the list is ordered by that SEQ.
		String sql = "SELECT SEQ, REGION, STATE, CITY FROM LOCAL GROUP BY STATE ORDER BY SEQ";
		ArrayList<Local> listData = new ArrayList<Local>();
		Local data = null;
		
		Cursor cursor = db.rawQuery(sql, null);
		
		while(cursor.moveToNext()) {
			data = new Local();
			
			data.seq = cursor.getInt(0);
			data.region = cursor.getString(1);
			data.state = cursor.getString(2);
			data.city = cursor.getString(3);
			
			listData.add(data);
		}
		cursor.close();
		
		return listData;
	}
	
	// getCityListFromRegion
	public Local getCityListFromRegion(String region) {
		// "%" matches any state, so only the region filters, and wildcards inside region still
		// apply.
		String state = "%";
		ArrayList<Local> objList = getCityList(region, state);
		
		// getCityList never returns null, so this guard acts on an empty result and falls back to
		// a default Local, so callers always get an object.
		if (objList == null || objList.size() == 0) {
			objList = new ArrayList<Local>();
			objList.add(new Local());
		}
		
		// Only the match with the lowest SEQ is returned.
		return objList.get(0);
	}
	
	// getCityListFromState
	public ArrayList<Local> getCityListFromState(String state) {
		// "%" lets any region match.
		String region = "%";
		
		return getCityList(region, state);
	}
	
	// getCityList
	public ArrayList<Local> getCityList(String regionLocal, String stateLocal) {
		SQLiteDatabase db = getReadableDatabase();
		// In SQLite, LIKE ignores case for ASCII letters only, and "%" or "_" in either argument
		// act as wildcards.
		String sql = "SELECT SEQ, REGION, STATE, CITY FROM LOCAL WHERE REGION LIKE ? AND STATE LIKE ? ORDER BY SEQ";
		ArrayList<Local> listData = new ArrayList<Local>();
		Local data = null;
		
		Cursor cursor = db.rawQuery(sql, new String[]{regionLocal, stateLocal});
		
		while(cursor.moveToNext()) {
			data = new Local();
			
			data.seq = cursor.getInt(0);
			data.region = cursor.getString(1);
			data.state = cursor.getString(2);
			data.city = cursor.getString(3);
			
			listData.add(data);
		}
		cursor.close();
		
		return listData;
	}
}
