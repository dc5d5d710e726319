/*
 * Opens the app's SQLite database at version 2 and, on first creation, makes the article, item,
 * llista and refresh tables. Upgrade and downgrade hooks are empty, so a version change keeps an
 * existing schema and data unchanged.
 */
package com.obleno.inspira.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
	private static String DB_NAME = "inspiraV1.sqlite";
	private static int DATABASE_VERSION = 2; //Versió de la base de dades
	
	private SQLiteDatabase myDatabase;
	private String dbPath = "";
	
	private final Context myContext;
	
	
	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);

		this.myContext = context;
		
		//Path de la base de dades
		dbPath = myContext.getDatabasePath(DB_NAME).getPath();
	}
	
	
	@Override
	public synchronized void close()  {
		if(myDatabase != null)
			myDatabase.close();
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The article and item tables have no key, so duplicate rows are allowed.
		String create_statements = "CREATE TABLE 'article' ('title' VARCHAR, 'author' VARCHAR, 'description' VARCHAR, 'content' VARCHAR, 'date' VARCHAR, 'imageUrl' VARCHAR, 'urlItem' VARCHAR);";
						
		db.execSQL(create_statements);
		
		//item (url, title, date, url_llista)
		create_statements = "CREATE TABLE 'item' ('url' VARCHAR , 'title' VARCHAR, 'date' VARCHAR, 'url_llista' VARCHAR);";
		db.execSQL(create_statements);
		
		// llista and refresh use url as their primary key, allowing one row per URL.
		create_statements = "CREATE TABLE 'llista' ('url' VARCHAR PRIMARY KEY  NOT NULL , 'title' VARCHAR, 'text' VARCHAR);";
		db.execSQL(create_statements);
		
		create_statements = "CREATE TABLE 'refresh' ('url' VARCHAR PRIMARY KEY  NOT NULL , 'date' VARCHAR);";
		db.execSQL(create_statements);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
