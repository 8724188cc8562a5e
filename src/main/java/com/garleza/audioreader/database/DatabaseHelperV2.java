/*
 * Opens a second SQLite database, databaseAudioreaderV2 at version 1, and creates four tables on
 * first open: bookmarks, page mappings, per-book language pairs and a book list holding two speed
 * values per book. No foreign keys link these tables; rows refer to books only through id_book.
 */
package com.garleza.audioreader.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelperV2 extends SQLiteOpenHelper {
	
	private String CREATE_BOOKMARK = "create table bookmark(id integer not null primary key autoincrement,id_book integer,title varchar(100),indexSpine integer,indexPage integer,offset integer,numPage integer,type integer,audio_mode integer )";
	
	private String CREATE_T2S_LANG = "create table t2slang(id integer not null primary key autoincrement,id_book integer,langen varchar(100),langla varchar(100))";
	
	private String CREATE_BOOKLIST = "create table booklist(id integer not null primary key autoincrement,name varchar(100),path varchar(255),type varchar(20),tspeed  float,aspeed  float)";
	
	private String CREATE_PAGE_MAPPING = "create table page_mapping(id integer not null primary key autoincrement,id_book integer,mapping varchar(100) )";

	
	public DatabaseHelperV2(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {
		super(context, name, factory, version);
	}
	
	/**
	 * onUpgrade is empty, so raising this version would leave existing schemas unchanged.
	 */
	public DatabaseHelperV2(Context context) {
		this(context, "databaseAudioreaderV2", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL(CREATE_BOOKMARK);
		db.execSQL(CREATE_PAGE_MAPPING);
		db.execSQL(CREATE_T2S_LANG);
		db.execSQL(CREATE_BOOKLIST);
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
