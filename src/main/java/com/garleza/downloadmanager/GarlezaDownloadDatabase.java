/*
 * Keeps an Android app's download history and its folder, category and extension mapping in a
 * private SQLite database named "GarlezaDownloads". The constructor opens the database, builds or
 * migrates the schema in checkVersion, then deletes stale failed downloads. Download rows are
 * matched by the pair of url and file path, and add, update, remove and search all use that pair.
 * To suggest folders for a path, the code goes from the path's extension through
 * LinkCategoriesExtentions to categories, then through LinkFoldersCategories to a folder. Every
 * query fills one of the static where-argument arrays just before it runs, so those arrays are
 * shared by all instances.
 */
package com.garleza.downloadmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.garleza.utilities.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * GarlezaDownloadDatabase is able to access a sql database containing download informations
 */

class GarlezaDownloadDatabase implements DatabaseErrorHandler {

	/**
	 * Column order matters: obtainElement reads values by index in this order, with ID at 0 left
	 * unread.
	 */
	private static final String[] SELECT_ALL_COLUMNS_DOWNLOADS = new String[]{
		"ID",
		"url",
		"filePath",
		"description",
		"totalSize",
		"currentSize",
		"creationTime",
		"downloadStatus"	};
	private static final String[] SELECT_ID = new String[]{ "ID" };
	/**
	 * The WHERE_* arrays are static and reused, and each method overwrites their slots right
	 * before its query, so their contents last only until the next call.
	 */
	private static final String[] WHERE_URL_FILE_PATH_VALUES = new String[2];
	private static final String[] WHERE_STATUS_CREATION_TIME_VALUES = new String[2];
	private static final String[] WHERE_FOLDER_RELATIVE_PATH_VALUES = new String[1];
	private static final String[] SELECT_FOLDER_RELATIVE_PATH = new String[]{ "RelativePath" };
	private static final String[] WHERE_ID_VALUES = new String[1];
	private static final String[] WHERE_CATEGORY_VALUES = new String[1];
	private static final String[] WHERE_EXTENTION_VALUES = new String[1];
	private static final String[] WHERE_FOLDER_CATEGORY_VALUES = new String[2];
	private static final String[] WHERE_CATEGORY_EXTENTION_VALUES = new String[2];
	private static final String[] SELECT_FORDER_ID = new String[]{ "FolderID" };
	private static final String[] WHERE_CATEGORY_ID_VALUES = new String[1];
	private static final String[] WHERE_EXTENTION_ID_VALUES = new String[1];
	private static final String[] SELECT_CATEGORY_ID = new String[]{ "CategoryID" };
	private static final String[] SELECT_CATEGORY = new String[]{ "Category" };

	private final SQLiteDatabase database;

	/**
	 * Opens the sql database, this instance is called if it is found corrupted.
	 * @param context
	 */
	public GarlezaDownloadDatabase(Context context) {
		super();
		// MODE_PRIVATE keeps the file inside the app's storage, and passing this makes
		// onCorruption the error handler.
		database = context.openOrCreateDatabase("GarlezaDownloads", Context.MODE_PRIVATE, null, this);
		// The schema must exist before the purge on the next line, because that purge deletes from
		// the Downloads table.
		checkVersion();
		clearDatabseFromObsoleteDownloads();
	}

	private void addDownload(GarlezaDownloadElement element) {
		// Inserts a row without checking for an existing url and filePath pair;
		// addOrUpdateDownload performs that check before calling here.
		database.insert("Downloads", null, obtainContentValues(element));
	}

	private void checkVersion() {
		int version = database.getVersion();
		Debug.println("Version : ", version, " => ", 4);
		// A version of 0 means a new database, so initilaizeDatabase creates every table and runs
		// all migrations in a chain.
		if ( version <= 0 ) {
			initilaizeDatabase();
		}
		else {
			// Each migration calls the next one itself, so one pass already reaches version 4, and
			// later loop steps run those steps again. For example, starting at 2, case 2 runs 2 to
			// 3 and then 3 to 4, and case 3 runs 3 to 4 once more. This repeat adds nothing,
			// because associateCategoryToExtentions inserts only links that are missing.
			for ( ; version < 4 ; version++ ) {
				switch (version) {
				case 1:
					passVersion1toVersion2();
					break;
				case 2:
					passVersion2toVersion3();
					break;
				case 3:
					passVersion3toVersion4();
					break;
				case 4:
					passVersion4toVersion5();
					break;
				default:
					break;
				}
			}
		}
		// The stored version is set to 4 on every open, whatever path was taken above.
		database.setVersion(4);
	}

	/**
	 * Some extensions belong to more than one category; for example, ".mp3" is linked to both BOOK
	 * and MUSIC, so an mp3 path gives two categories and can give two folders.
	 */
	private void defaultFoldersSettings() {

		associateFolderToCategories(
				"ClariaBook",
				GarlezaDownloadCategory.BOOK);
		associateCategoryToExtentions(
				GarlezaDownloadCategory.BOOK,
				".epub", ".zip", ".txt", ".mp3", ".nimas" );

		//		GarlezaDownloadCategory.IMAGE
		associateFolderToCategories(
				Environment.DIRECTORY_PICTURES,
				GarlezaDownloadCategory.IMAGE );
		associateCategoryToExtentions(
				GarlezaDownloadCategory.IMAGE,
				".bmp", ".jpg", ".jpeg", ".png", ".gif", ".pcx");

		//		GarlezaDownloadCategory.MUSIC
		associateFolderToCategories(
				Environment.DIRECTORY_MUSIC,
				GarlezaDownloadCategory.MUSIC );
		associateCategoryToExtentions(
				GarlezaDownloadCategory.MUSIC,
				".mp3", ".wav", ".au", ".mid", ".midi");

		//		GarlezaDownloadCategory.VIDEO
		associateFolderToCategories(
				Environment.DIRECTORY_MOVIES,
				GarlezaDownloadCategory.VIDEO );
		associateCategoryToExtentions(
				GarlezaDownloadCategory.VIDEO,
				".mp4", ".ogg", ".avi", ".mov");

		//		GarlezaDownloadCategory.DEFAULT
		associateFolderToCategories(
				Environment.DIRECTORY_DOWNLOADS,
				GarlezaDownloadCategory.DEFAULT );
		associateCategoryToExtentions(
				GarlezaDownloadCategory.DEFAULT,
				".zip", ".gzip", ".rar", ".exe", ".pdf", ".doc", ".txt", ".gz");

	}

	private void initilaizeDatabase() {
		// Every value column, including sizes and times, is TEXT, so numbers are written as
		// strings and parsed back with stringToLong.
		String request = Debug.createMessage(
				"CREATE TABLE ",				"Downloads",
				"(ID INTEGER PRIMARY KEY AUTOINCREMENT, ",
				"url", " TEXT, ",			"filePath", " TEXT, ",
				"description", " TEXT, ",	"totalSize"," TEXT, ",
				"currentSize"," TEXT, ",	"creationTime", " TEXT, ",
				"downloadStatus", " TEXT)");
		database.execSQL(request);
		// Creating the Downloads table only sets up the version 1 layout, and this chain then adds
		// the lookup tables and default mappings up to version 4.
		passVersion1toVersion2();
	}

	private ContentValues obtainContentValues(GarlezaDownloadElement element) {

		ContentValues values = new ContentValues();

		values.put("url", element.getUrl());
		values.put("filePath", element.getLocalPath());
		// A null description is stored as an empty string, so reading it back gives "" and not
		// null.
		String descrition = element.getDescription();
		if ( descrition == null )
			descrition = "";
		values.put("description", descrition);
		values.put("totalSize", String.valueOf(element.getTotalSize()));
		values.put("currentSize", String.valueOf(element.getCurrentSize()));
		values.put("creationTime", String.valueOf(element.getCreationTime()));
		// The status is stored by enum name; obtainElement turns it back with valueOf, which
		// throws if the stored text matches no constant.
		values.put("downloadStatus", element.getDownloadStatus().name());

		return values;
	}

	private GarlezaDownloadElement obtainElement(Cursor cursor, GarlezaDownloadElementListener downloadElementListener) {
		String url = cursor.getString(1);
		String filePath = cursor.getString(2);
		String description = cursor.getString(3);
		// Sizes that can't be parsed become -1 and a creation time becomes 0. For example, a
		// stored "abc" gives totalSize -1.
		long totalSize = stringToLong(cursor.getString(4), -1L);
		long currentSize = stringToLong(cursor.getString(5), -1L);
		long creationTime = stringToLong(cursor.getString(6), 0L);
		GarlezaDownloadStatus downloadStatus = GarlezaDownloadStatus.valueOf(cursor.getString(7));

		GarlezaDownloadElement element = new GarlezaDownloadElement(
				url, filePath, description, totalSize, currentSize, downloadStatus,
				creationTime );
		element.setDownloadElementListener(downloadElementListener);
		return element;
	}

	/**
	 * Creates the folder, category and extension tables and the two link tables that join them,
	 * then fills in the defaults and continues to version 3.
	 */
	private void passVersion1toVersion2() {
		String request;

		request = Debug.createMessage(
				"CREATE TABLE ",				"Folders",
				"(ID INTEGER PRIMARY KEY AUTOINCREMENT, ",
				"RelativePath", " TEXT)");
		database.execSQL(request);

		request = Debug.createMessage(
				"CREATE TABLE ",				"Categories",
				"(ID INTEGER PRIMARY KEY AUTOINCREMENT, ",
				"Category", " TEXT)");
		database.execSQL(request);

		request = Debug.createMessage(
				"CREATE TABLE ",				"Extentions",
				"(ID INTEGER PRIMARY KEY AUTOINCREMENT, ",
				"Extention", " TEXT)");
		database.execSQL(request);

		request = Debug.createMessage(
				"CREATE TABLE ",				"LinkFoldersCategories",
				"(ID INTEGER PRIMARY KEY AUTOINCREMENT, ",
				"FolderID", " INTEGER, ",	"CategoryID", " INTEGER)");
		database.execSQL(request);

		request = Debug.createMessage(
				"CREATE TABLE ",				"LinkCategoriesExtentions",
				"(ID INTEGER PRIMARY KEY AUTOINCREMENT, ",
				"CategoryID", " INTEGER, ","ExtentionID", " INTEGER)");
		database.execSQL(request);


		defaultFoldersSettings();
		passVersion2toVersion3();
	}

	private void passVersion2toVersion3() {
		// Links every extension to DEFAULT, so any known extension gives at least the DEFAULT
		// category. Repeats in the list such as ".zip" resolve to the same ID, and the link check
		// skips the second one.
		associateCategoryToExtentions(
				GarlezaDownloadCategory.DEFAULT,
				".zip", ".gzip", ".rar", ".exe", ".pdf",
				".doc", ".txt", ".gz", ".epub", ".zip",
				".txt", ".mp3", ".nimas", ".bmp", ".jpg",
				".jpeg", ".png", ".gif", ".pcx", ".mp3",
				".wav", ".au", ".mid", ".midi", ".mp4",
				".ogg", ".avi", ".mov" );
		passVersion3toVersion4();
	}

	private void passVersion3toVersion4() {
		// Adds more extensions to DEFAULT; those already linked by earlier steps are skipped, so
		// this step only adds new pairs.
		associateCategoryToExtentions(
				GarlezaDownloadCategory.DEFAULT,
				".zip", ".gzip", ".rar", ".exe", ".pdf",
				".doc", ".docx", ".odt", ".txt", ".gz",
				".epub", ".rtf", ".txt", ".mp3", ".nimas",
				".bmp", ".jpg", ".jpeg", ".png", ".gif",
				".pcx", ".mp3", ".wav", ".au", ".mid",
				".midi", ".mp4", ".ogg", ".avi", ".mov",
				".apk",
				".log", ".msg", ".pages", ".tex", ".wpd",
				".wps",
				".csv", ".dat", ".gbr", ".ged", ".key",
				".keychain", ".pps", ".ppt", ".pptx", ".sdf",
				".tar", ".tax2012", ".tax2014", ".vcf",
				".aif", ".iff", ".m3u", ".m4a", ".mid",
				".mp3", ".mpa", ".ra", ".wav", ".wma", // Audio
				".3g2", ".3gp", ".asf", ".asx", ".avi",
				".m4v", ".mov", ".mp4", ".mpg", ".rm",
				".srt", ".vob", ".wmv", // Video
				".3dm", ".3ds", ".max", ".obj", // 3D
				".bmp", ".dds", ".gif", ".jpg", ".png",
				".psd", ".pspimage", ".tga", ".thm", ".tif",
				".tiff", ".yuv", // Pictures
				".ai", ".eps", ".ps", ".svg", ".indd",
				".pct", ".pdf", // Images and Graphics
				".xlr", ".xls", ".xlsx", // Sheets
				".accdb", ".db", ".dbf", ".mdb", ".pdb",
				".sql", // Databases
				".apk", ".app", ".bat", ".cgi", ".exe",
				".gadget", ".jar", ".pif", ".vb", ".wsf", // Executables
				".dem", ".gam", ".nes", ".rom", ".sav", // Gaming
				".dwg", ".dxf", ".gpx", ".kml", ".kmz", // Maps and Web
				".fnt", ".fon", ".otf", ".ttf", // Fonts
				".7z", ".cbr", ".deb", ".gz", ".pkg", ".rar",
				".rpm", ".sitx", ".tar", ".gz", ".zip",
				".zipx", // Archives
				".c", ".class", ".cpp", ".cs", ".dtd",
				".fla", ".h", ".java", ".lua", ".m",
				".pl", ".py", ".sh", ".sln", ".swift",
				".vcxproj", ".xcodeproj" // Code
				);
	}

	private void passVersion4toVersion5() { // Not implemented, prepare for future version. Should not goes there for now
		Debug.printTodo("Implements passVersion4toVersion5 in GarlezaDownloadDatabase. Not implemented, prepare for future version. Should not goes there for now");
	}

	/**
	 * Long.parseLong throws on null or non-numeric text, and the catch then returns the given
	 * default unchanged.
	 */
	private long stringToLong(String string, long defaultValue) {
		try {
			defaultValue = Long.parseLong(string);
		} catch (Exception e) { /* keep the default value */ }
		return defaultValue;
	}

	private void updateDownload(GarlezaDownloadElement element) {
		// Matches the row by url and filePath and rewrites all of its value columns, these two
		// included.
		WHERE_URL_FILE_PATH_VALUES[0] = element.getUrl();
		WHERE_URL_FILE_PATH_VALUES[1] = element.getLocalPath();
		database.update("Downloads", obtainContentValues(element), "url=? AND filePath=?", WHERE_URL_FILE_PATH_VALUES);
	}

	void clearDatabseFromObsoleteDownloads() {
		WHERE_STATUS_CREATION_TIME_VALUES[0] = GarlezaDownloadStatus.FAILED.name();
		// Failed downloads older than three days
		WHERE_STATUS_CREATION_TIME_VALUES[1] = String.valueOf(System.currentTimeMillis() - 259200000L);
		database.delete("Downloads", "downloadStatus=? AND creationTime<?", WHERE_STATUS_CREATION_TIME_VALUES);
	}

	/**
	 * Returns IDs in the same order as the arguments, and each one is found or created by
	 * addOrGetGarlezaDownloadCategory.
	 */
	public long[] addOrGetGarlezaDownloadCategories(GarlezaDownloadCategory... categories) {
		int length = categories.length;
		long[] result = new long[length];
		for ( int index = 0 ; index<length ; index++ ) {
			GarlezaDownloadCategory category = categories[index];
			result[index] = addOrGetGarlezaDownloadCategory(category);
		}
		return result;
	}

	/**
	 * Looks up the category by its enum name and returns the existing row ID. Otherwise it inserts
	 * a row and returns the new ID, or -1 if SQLite's insert fails.
	 */
	public long addOrGetGarlezaDownloadCategory(GarlezaDownloadCategory category) {
		long result;
		WHERE_CATEGORY_VALUES[0] = category.name();
		Cursor cursor = database.query(
				"Categories",
				SELECT_ID,
				"Category=?",
				WHERE_CATEGORY_VALUES,
				null,
				null,
				null );
		if ( cursor != null ) {
			if ( cursor.moveToFirst() ) {
				result = cursor.getLong(0);
				cursor.close();
				return result;
			}
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("Category", category.name());
		result = database.insert("Categories", null, values);

		return result;
	}

	/**
	 * Works like the category lookup, but stores the extension text exactly as given, so ".ZIP"
	 * and ".zip" would become separate rows; obtainCategories lowercases before calling here.
	 */
	public long addOrGetGarlezaDownloadExtention(String extention) {
		long result;
		WHERE_EXTENTION_VALUES[0] = extention;
		Cursor cursor = database.query(
				"Extentions",
				SELECT_ID,
				"Extention=?",
				WHERE_EXTENTION_VALUES,
				null,
				null,
				null );
		if ( cursor != null ) {
			if ( cursor.moveToFirst() ) {
				result = cursor.getLong(0);
				cursor.close();
				return result;
			}
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("Extention", extention);
		result = database.insert("Extentions", null, values);

		return result;
	}

	public long[] addOrGetGarlezaDownloadExtentions(String... extentions) {
		int length = extentions.length;
		long[] result = new long[length];
		for ( int index = 0 ; index<length ; index++ ) {
			String extention = extentions[index];
			result[index] = addOrGetGarlezaDownloadExtention(extention);
		}
		return result;
	}

	/**
	 * Finds or creates the Folders row for this relative path and returns its ID, or -1 if
	 * SQLite's insert fails.
	 */
	public long addOrGetGarlezaDownloadFolder(String folderRelativePath) {
		long result;
		WHERE_FOLDER_RELATIVE_PATH_VALUES[0] = folderRelativePath;
		Cursor cursor = database.query(
				"Folders",
				SELECT_ID,
				"RelativePath=?",
				WHERE_FOLDER_RELATIVE_PATH_VALUES,
				null,
				null,
				null );
		if ( cursor != null ) {
			if ( cursor.moveToFirst() ) {
				result = cursor.getLong(0);
				cursor.close();
				return result;
			}
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("RelativePath", folderRelativePath);
		result = database.insert("Folders", null, values);

		return result;
	}

	/**
	 * Returns true when a new row was inserted and false when an existing url and filePath row was
	 * updated. A null cursor is treated as "not found", so the element is inserted.
	 */
	public boolean addOrUpdateDownload(GarlezaDownloadElement downloadElement) {
		boolean add;
		WHERE_URL_FILE_PATH_VALUES[0] = downloadElement.getUrl();
		WHERE_URL_FILE_PATH_VALUES[1] = downloadElement.getLocalPath();
		Cursor cursor = database.query(
				"Downloads",
				SELECT_ID,
				"url=? AND filePath=?",
				WHERE_URL_FILE_PATH_VALUES,
				null,
				null,
				null );
		if ( cursor != null ) {
			if ( cursor.moveToFirst() ) {
				add = false;
				cursor.close();
				// The cursor is closed before updateDownload, which fills the same shared argument
				// array again with the same values.
				updateDownload(downloadElement);
			}
			else {
				add = true;
				cursor.close();
			}
		}
		else {
			add = true;
		}
		if ( add )
			addDownload(downloadElement);

		return add;
	}

	/**
	 * Deletes every row with this url and filePath, whatever its status.
	 */
	public void removeDownload(GarlezaDownloadElement element) {
		WHERE_URL_FILE_PATH_VALUES[0] = element.getUrl();
		WHERE_URL_FILE_PATH_VALUES[1] = element.getLocalPath();
		database.delete(
				"Downloads",
				"url=? AND filePath=?",
				WHERE_URL_FILE_PATH_VALUES );
	}

	/**
	 * Creates any missing category and extensions first, then adds a link only for pairs not yet
	 * present, so calling it again with the same arguments inserts nothing.
	 */
	public void associateCategoryToExtentions(GarlezaDownloadCategory category, String...extentions) {
		long categoryID = addOrGetGarlezaDownloadCategory(category);
		long[] extentionsID = addOrGetGarlezaDownloadExtentions(extentions);

		WHERE_CATEGORY_EXTENTION_VALUES[0] = String.valueOf(categoryID);
		// One ContentValues object is reused: CategoryID is set once here and ExtentionID is
		// replaced on each loop step before the insert.
		ContentValues values = new ContentValues();
		values.put("CategoryID", categoryID);
		for ( long extentionID : extentionsID ) {
			Cursor cursor;
			WHERE_CATEGORY_EXTENTION_VALUES[1] = String.valueOf(extentionID);
			cursor = database.query(
					"LinkCategoriesExtentions",
					SELECT_ID,
					"CategoryID=? AND ExtentionID=?",
					WHERE_CATEGORY_EXTENTION_VALUES,
					null,
					null,
					null );
			if ( cursor != null ) {
				if ( cursor.moveToFirst() ) {
					cursor.close();
					continue;
				}
				cursor.close();
			}
			values.put("ExtentionID", extentionID);
			database.insert("LinkCategoriesExtentions", null, values);
		}
	}

	/**
	 * Mirrors associateCategoryToExtentions for folders: it finds or creates the folder and
	 * categories, then inserts only the folder and category links that are missing.
	 */
	public void associateFolderToCategories(String folderRelativePath, GarlezaDownloadCategory... categories) {
		long folderID = addOrGetGarlezaDownloadFolder(folderRelativePath);
		long[] categoriesID = addOrGetGarlezaDownloadCategories(categories);

		WHERE_FOLDER_CATEGORY_VALUES[0] = String.valueOf(folderID);
		ContentValues values = new ContentValues();
		values.put("FolderID", folderID);
		for ( long categoryID : categoriesID ) {
			Cursor cursor;
			WHERE_FOLDER_CATEGORY_VALUES[1] = String.valueOf(categoryID);
			cursor = database.query(
					"LinkFoldersCategories",
					SELECT_ID,
					"FolderID=? AND CategoryID=?",
					WHERE_FOLDER_CATEGORY_VALUES,
					null,
					null,
					null );
			if ( cursor != null ) {
				if ( cursor.moveToFirst() ) {
					cursor.close();
					continue;
				}
				cursor.close();
			}
			values.put("CategoryID", categoryID);
			database.insert("LinkFoldersCategories", null, values);
		}

	}

	/**
	 * No sort order guaranty
	 * @return A download history list.
	 */
	public List<GarlezaDownloadElement> obtainAllDownloads(GarlezaDownloadElementListener downloadElementListener) {

		List<GarlezaDownloadElement> list = new ArrayList<>();
		// Reads every row with no filter or order, and each row is turned into an element linked
		// to the given listener.
		Cursor cursor = database.query("Downloads", SELECT_ALL_COLUMNS_DOWNLOADS, null, null, null, null, null);
		if ( cursor != null ) {
			if ( cursor.moveToFirst() ) {
				do {
					list.add(obtainElement(cursor, downloadElementListener) );
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return list;
	}

	/**
	 * Returns the distinct categories linked to the path's extension, each with its folder name
	 * set, sorted by GarlezaDownloadCategoryComparator and wrapped as unmodifiable. An empty list
	 * means there is no dot, the text after the dot is not a plain extension, or the extension has
	 * no links.
	 */
	public List<GarlezaDownloadCategory> obtainCategories( String path ) {
		List<GarlezaDownloadCategory> list;
		Debug.println( "DOWNLOAD path : " , path );

		int index = path.lastIndexOf('.');
		if ( index < 0 ) {
			Debug.println( "DOWNLOAD no extention" );
			list = Collections.emptyList();
		}
		else if ( ( path.indexOf('/', index+1) <= 0 ) && ( path.indexOf('?', index+1) <= 0 ) ) {
			String extention = path.substring(index).toLowerCase();
			Debug.println( "DOWNLOAD extention : " , extention );

			// addOrGet inserts an extension it has not seen before into Extentions; such an
			// extension has no links yet, so the result is an empty list.
			long extentionID = addOrGetGarlezaDownloadExtention(extention);
			Debug.println( "DOWNLOAD extentionID : " , extentionID );

			List<Long> categoriesID = new ArrayList<>();
			WHERE_EXTENTION_ID_VALUES[0] = String.valueOf(extentionID);
			Cursor cursor = database.query(
					"LinkCategoriesExtentions",
					SELECT_CATEGORY_ID,
					"ExtentionID=?",
					WHERE_EXTENTION_ID_VALUES,
					null,
					null,
					null );
			if ( cursor != null ) {
				if ( cursor.moveToFirst() ) {
					do {
						categoriesID.add(cursor.getLong(0));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			Debug.println( "DOWNLOAD categoriesID : " , categoriesID );

			list = new ArrayList<>();
			for ( long categoryID : categoriesID ) {
				WHERE_ID_VALUES[0] = String.valueOf(categoryID);
				cursor = database.query(
						"Categories",
						SELECT_CATEGORY,
						"ID=?",
						WHERE_ID_VALUES,
						null,
						null,
						null );
				if ( cursor != null ) {
					// On a fresh cursor, moveToNext moves to the first row, the same as
					// moveToFirst.
					if ( cursor.moveToNext() ) {
						GarlezaDownloadCategory category = GarlezaDownloadCategory.valueOf(cursor.getString(0));
						if ( !list.contains(category) ) {
							// setFolderName is called on the shared enum constant, so the folder
							// name stays set for every other user of that category.
							category.setFolderName(obtainFolder(category));
							list.add(category);
						}
					}
					cursor.close();
				}
			}
			Debug.println( "DOWNLOAD list : " , list );
			Collections.sort(list, GarlezaDownloadCategoryComparator.COMPARATOR);
			Debug.println( "DOWNLOAD list : " , list );
			list = Collections.unmodifiableList(list);
		}
		else {
			Debug.println( "DOWNLOAD invalid extention" );
			list = Collections.emptyList();
		}

		return list;
	}


	/**
	 * Returns the RelativePath of the first folder linked to the category, or null if there is no
	 * link or folder row. The query has no ordering, so when several folders are linked, which one
	 * comes back is not fixed. A category not yet stored is inserted as a side effect.
	 */
	public String obtainFolder(GarlezaDownloadCategory category) {
		String result;

		long categoryID = addOrGetGarlezaDownloadCategory(category);

		WHERE_CATEGORY_ID_VALUES[0] = String.valueOf(categoryID);
		Cursor cursor = database.query(
				"LinkFoldersCategories",
				SELECT_FORDER_ID,
				"CategoryID=?",
				WHERE_CATEGORY_ID_VALUES,
				null,
				null,
				null );
		if ( cursor == null ) {
			result = null;
		}
		else {
			if ( cursor.moveToFirst() ) {
				long folderID = cursor.getLong(0);
				cursor.close();
				WHERE_ID_VALUES[0] = String.valueOf(folderID);
				cursor = database.query(
						"Folders",
						SELECT_FOLDER_RELATIVE_PATH,
						"ID=?",
						WHERE_ID_VALUES,
						null,
						null,
						null );
				if ( cursor == null ) {
					result = null;
				}
				else {
					if ( cursor.moveToFirst() ) {
						result = cursor.getString(0);
						cursor.close();
					}
					else {
						cursor.close();
						result = null;
					}
				}
			}
			else {
				cursor.close();
				result = null;
			}
		}

		return result;
	}

	/**
	 * Maps each category from obtainCategories to its folder and keeps the first occurrence of
	 * each. A category with no folder adds null once.
	 */
	public List<String> obtainFolders(String path) {
		List<GarlezaDownloadCategory> listCategories;
		List<String> listFolders;

		listCategories = obtainCategories(path);
		listFolders = new ArrayList<>();
		for ( GarlezaDownloadCategory category : listCategories ) {
			String folder = obtainFolder(category);
			if ( !listFolders.contains(folder))
				listFolders.add(folder);
		}

		listFolders = Collections.unmodifiableList(listFolders);

		return listFolders;
	}

	@Override
	public void onCorruption(SQLiteDatabase dbObj) {
		Debug.printWarning( "Corrupted database ..." );
		Debug.printTodo( "Implements onCorruption in GarlezaDownloadDatabase" );
	}

	/**
	 * Returns the first row matching both url and filePath, built with the given listener, or null
	 * when nothing matches.
	 */
	public GarlezaDownloadElement searchDownload(String downloadUrl, String filePath, GarlezaDownloadElementListener downloadElementListener) {
		GarlezaDownloadElement result;
		WHERE_URL_FILE_PATH_VALUES[0] = downloadUrl;
		WHERE_URL_FILE_PATH_VALUES[1] = filePath;
		Cursor cursor = database.query(
				"Downloads",
				SELECT_ALL_COLUMNS_DOWNLOADS,
				"url=? AND filePath=?",
				WHERE_URL_FILE_PATH_VALUES,
				null,
				null,
				null );
		if ( cursor == null ) {
			result = null;
		}
		else {
			if ( cursor.moveToFirst() ) {
				result = obtainElement(cursor, downloadElementListener);
			}
			else
				result = null;
			cursor.close();
		}
		return result;
	}

	/**
	 * Closes the database; call it last, because every other method uses this field.
	 */
	public void destroy() {
		database.close();
	}

}
