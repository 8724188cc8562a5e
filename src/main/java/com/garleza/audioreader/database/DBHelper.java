/*
 * Opens the SQLite database DBAudioreader at schema version 2 and creates five tables on first
 * use: books, bookmarks linked to books through id_booklist, two page timelines and per-book
 * language pairs. Upgrading from version 1 brings an older database to the same shape.
 */
package com.garleza.audioreader.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
	private String CREATE_BOOKLIST = "create table booklist(id integer not null primary key autoincrement,name varchar(100),url varchar(255),booktype varchar(20),lastposition  varchar(50),tempo  float,total  integer,folder  varchar(255))";

	private String CREATE_BOOKMARK = "create table bookmark(id integer not null primary key autoincrement,id_booklist integer,chapiter integer,file varchar(100),title varchar(100),position integer,total integer,booktag varchar(100), FOREIGN KEY(id_booklist) REFERENCES booklist(id))";

	private String CREATE_TIMELINE = "create table timeline(id integer not null primary key autoincrement,url varchar(100),no_page integer,position integer)";
	
	private String CREATE_TIMELINE_EPUB = "create table tlepub(id integer not null primary key autoincrement,id_book integer,href_page varchar(100),no_page integer,position integer)";

	private String CREATE_T2S_LANG = "create table t2slang(id integer not null primary key autoincrement,id_book integer,langen varchar(100),langla varchar(100))";
	
	public DBHelper( Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	/**
	 * Raising this version number is what makes SQLiteOpenHelper call onUpgrade on existing
	 * databases.
	 */
	public DBHelper(Context context) {
		this(context, "DBAudioreader", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL(CREATE_BOOKLIST);
		db.execSQL(CREATE_BOOKMARK);
		db.execSQL(CREATE_TIMELINE);
		db.execSQL(CREATE_TIMELINE_EPUB);
		db.execSQL(CREATE_T2S_LANG);
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Only the step from 1 to 2 is handled. Any other pair, e.g. 2 to 3, leaves the schema as
		// it is.
		if(newVersion > oldVersion){
			//1-->2 
			if(oldVersion == 1 && newVersion == 2){
				//ADD COLUMN folder
				db.execSQL("ALTER TABLE booklist ADD COLUMN folder varchar(255)");
				//Delete all items in the table
				db.delete("booklist", null, null);
				
				// Version 1 lacked these two tables, so they are created with the same statements
				// onCreate uses, which keeps upgraded and fresh databases alike.
				db.execSQL(CREATE_TIMELINE_EPUB);
				db.execSQL(CREATE_T2S_LANG);
			}
		}
	}

}
