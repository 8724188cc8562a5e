/*
 * Turns a DAISY book into a cache of page counts and sections before the reader screen opens,
 * doing the work on a background task while a loading screen is shown and spoken. The constructor
 * stores the arguments and builds the task, and onCreate starts it. The background step reads a
 * stored section-to-page-count mapping from the page_mapping table. When no usable row exists, it
 * builds every section and stores a new mapping. It then launches FragmentDisplayDaisyV2 with the
 * cache, plus a bookmark or spine entry when one was passed. The back key, the NO key and
 * destruction all post the same message, which cancels the task and blocks that launch.
 */
package com.garleza.audioreader.fragments.daisy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.R;
import com.garleza.audioreader.database.DatabaseHelperV2;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.common.objects.BookmarkV2;
import com.garleza.audioreader.fragments.daisy.utilities.DaisyCache;
import com.garleza.audioreader.fragments.daisy.utilities.DaisySection;
import com.garleza.audioreader.fragments.epub.utilities.SpineStruct;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.loading.FragmentScreenLoading;
import com.garleza.utilities.UtilityBox;

import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.androiddaisyreader.model.BookContext;
import org.androiddaisyreader.model.Daisy202Book;
import org.androiddaisyreader.model.Daisy202Section;
import org.androiddaisyreader.model.Navigable;
import org.androiddaisyreader.model.Navigator;
import org.androiddaisyreader.model.Section;

public class FragmentLoadingBook extends FragmentScreenLoading {

	private String TAG = "LoadingBook";
	/**
	 * Built only by the varargs constructor, so with the no-argument constructor it stays null and
	 * onCreate starts nothing; it is set back to null once cancelled.
	 */
	private AsyncTask<Object, String, Void> process = null;
	/**
	 * Task arguments: BookInfo, BookContext and Daisy202Book, and optionally a BookmarkV2 or
	 * SpineStruct as a fourth entry.
	 */
	private Object[] values;
	private ActionHandler handler = new ActionHandler();
	/**
	 * Written on the handler's thread and read by the background thread just before each launch,
	 * hence volatile; it is the only cancellation check the background work makes.
	 */
	private volatile boolean wasCanceled = false;

	private class ActionHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 is the only request handled; every cancel trigger goes through it, so the
			// flag, the task cancel and the reset of process always happen together.
			case 1:
				wasCanceled = true;
				if (process != null)
					process.cancel(true);
				process = null;
				break;
			}
		}
	}

	public FragmentLoadingBook() {
	}

	public FragmentLoadingBook(Object... objects) {
		super(-2);
		this.values = objects;
		process = new AsyncTask<Object, String, Void>() {
			@Override
			protected Void doInBackground(Object... params) {
				DatabaseHelperV2 db = null;
				try {
					// Becomes true only when a stored row exists, and turns false again on any
					// malformed token, so a bad mapping makes the whole book be mapped again.
					boolean found = false;
					BookInfo infos = ((BookInfo) params[0]);
					BookContext bookContext = ((BookContext) params[1]);
					Daisy202Book book = ((Daisy202Book) params[2]);
					// Filled here and handed to the reader screen; it maps section index to page
					// count and section index to built section.
					DaisyCache cache = new DaisyCache();
					// We open the db to access mapping number
					db = new DatabaseHelperV2(parent);
					Log.e(TAG, "db=" + db + " parent="
							+ parent);
					SQLiteDatabase helper = db.getReadableDatabase();

					// We find the line where id_book is equal to the
					// current BookInfo id
					Cursor c = helper.query("page_mapping", null, "id_book="
							+ infos.getId(), null, null, null, null);
					// If c is not "null" and have at least one result
					if (c != null) {
						try {
							if (c.getCount() > 0) {
								// we get the first element
								c.moveToFirst();
								found = true;
								// We get the mapping string use to map the index
								// of the section to the number of pages it
								// contains. ie; "0=12;1=6;2=10"
								String mapping = c.getString(c
										.getColumnIndex("mapping"));

								// For "0=12;1=6;2=10" the tokens are "0=12", "1=6" and "2=10",
								// giving the map entries 0→12, 1→6 and 2→10.
								StringTokenizer tokenizer = new StringTokenizer(
										mapping, ";");
								while (tokenizer.hasMoreElements()) {
									// tok equals to "0=12" the first time
									String tok = tokenizer.nextToken();
									// tab[0] = "0", tab[1] = "12"
									String[] tab = tok.split("=");
									// A token without exactly one '=' or with a non-numeric side
									// clears found; valid entries already put stay in the map and
									// are overwritten by the rebuild below.
									if (tab.length == 2) {
										try {
											// we put into mapNumPage the
											// correspondence numSection->#Pages
											cache.getMapNumPage().put(
													Integer.valueOf(tab[0]),
													Integer.valueOf(tab[1]));
										} catch (NumberFormatException e) {
											found = false;
											Log.e(TAG, "", e);
										}
									} else
										found = false;
								}
							}
						} finally {
							if (c != null) {
								c.close();
							}
						}
					}

					// Building every section is the slow path, so the first-time loading text is
					// published first to replace the normal one.
					if (!found) {
						publishProgress(parent
								.getResources()
								.getStringArray(
										R.array.garleza_audioreader_loading_first_time)[0],
								parent.getResources()
										.getStringArray(
												R.array.garleza_audioreader_loading_first_time)[1]);
						// If the book is not already mapped we map it by
						// creating each DaisySection and list its pages
						Navigator navigator = new Navigator(book);
						// Counts only Section navigables, so the keys run 0, 1, 2… without gaps;
						// the save loop and the later index lookups rely on that numbering.
						int cpt = 0;
						while (navigator.hasNext()) {
							Navigable nav = navigator.next();
							if (nav instanceof Section) {
								Log.i(TAG, "it's section!");
								Daisy202Section currentSection = null;
								DaisySection sec = null;
								currentSection = new Daisy202Section.Builder()
										.setHref(
												((Section) nav)
														.getHref())
										.setContext(bookContext).build();
								sec = new DaisySection(currentSection, false);
								// We put the number of pages into mapNumPage
								cache.getMapNumPage().put(cpt, sec.getPages().size());
								// We put the mapping index->sections
								cache.getSectionsMaps().put(cpt, sec);
								cpt++;
							}
						}

						// We create the mapping to save it into db
						String toInsert = "";
						// Reads keys 0 to size-1 in order, matching the gap-free keys written
						// above: sections with 12, 6 and 10 pages give "0=12;1=6;2=10", the format
						// the parser reads.
						for (int i = 0; i < cache.getMapNumPage().size(); i++) {
							toInsert += i + "=" + cache.getMapNumPage().get(i);
							if (i < cache.getMapNumPage().size() - 1)
								toInsert += ";";
						}
						ContentValues values = new ContentValues();
						values.put("id_book", infos.getId());
						values.put("mapping", toInsert);
						// Once this row is stored, the next opening of the same book takes the
						// fast path with found true.
						db.getWritableDatabase().insert("page_mapping", null,
								values);
					}
					db.close();

					// Three arguments open the book at its start, while four also say where to
					// begin.
					if (params.length == 3) {

						Log.d(TAG,
								"params[0]=" + params[0] + " params[1]="
										+ params[1] + " params[2]=" + params[2]);
						if (!wasCanceled)
							launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
									new FragmentDisplayDaisyV2(infos,
											bookContext, book,  cache), true);

					} else if (params.length == 4) {

						// Fourth param is a bookmark or a spine entry
						if (params[3] instanceof BookmarkV2) {
							BookmarkV2 bookmark = ((BookmarkV2) params[3]);
							Log.d(TAG,
									"SpineStruct spineIndex="
											+ bookmark.getIndexSpine());

							// A mapping loaded from the database brings page counts but no section
							// objects, so only the section at the bookmark's index is built;
							// otherwise all sections already exist from the pass above.
							if (found) {
								publishProgress(
										parent.getResources()
												.getStringArray(
														R.array.garleza_audioreader_loading_book)[0],
										parent.getResources()
												.getStringArray(
														R.array.garleza_audioreader_loading_book)[1]);
								// The book is already mapped, we only build
								// the section at the bookmark index
								int cpt = 0;
								// Uses the same Section-only counting as the mapping pass so cpt
								// matches the cache keys, and stops at the target section.
								Navigator navigator = new Navigator(book);
								while (navigator.hasNext()) {
									Navigable nav = navigator.next();
									if (nav instanceof Section) {
										if (cpt == bookmark
										.getIndexSpine()) {
											Daisy202Section currentSection = null;
											DaisySection sec = null;
											currentSection = new Daisy202Section.Builder()
													.setHref(
															((Section) nav)
																	.getHref())
													.setContext(
															bookContext)
													.build();
											sec = new DaisySection(currentSection,
													false);
											cache.getSectionsMaps().put(
													cpt, sec);
											Log.d(TAG,
													"section mapped inserted: "
															+ cpt + "=" + sec);
											break;
										}
										cpt++;
									}
								}
							}
							// Skips the launch if a cancel arrived while the sections were being
							// built.
							if (!wasCanceled)
								launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
										new FragmentDisplayDaisyV2(
												infos,
												bookContext,
												book,
												bookmark,
												cache), true);

						} else if (params[3] instanceof SpineStruct) {
							SpineStruct spineStruct = ((SpineStruct) params[3]);
							Log.d(TAG,
									"SpineStruct spineIndex="
											+ spineStruct.getSpineIndex());

							// The spine path mirrors the bookmark path, using the SpineStruct's
							// index as the target section.
							if (found) {
								publishProgress(
										parent.getResources()
												.getStringArray(
														R.array.garleza_audioreader_loading_book)[0],
										parent.getResources()
												.getStringArray(
														R.array.garleza_audioreader_loading_book)[1]);
								// The book is already mapped, we only build
								// the section at the spine index
								int cpt = 0;
								Navigator navigator = new Navigator(book);
								while (navigator.hasNext()) {
									Navigable nav = navigator.next();
									if (nav instanceof Section) {
										if (cpt == spineStruct
										.getSpineIndex()) {
											Daisy202Section currentSection = null;
											DaisySection sec = null;
											currentSection = new Daisy202Section.Builder()
													.setHref(
															((Section) nav)
																	.getHref())
													.setContext(
															bookContext)
													.build();
											sec = new DaisySection(currentSection,
													false);
											cache.getSectionsMaps().put(
													cpt, sec);
											Log.d(TAG,
													"section mapped inserted: "
															+ cpt + "=" + sec);
											break;
										}
										cpt++;
									}
								}
							}
							if (!wasCanceled)
								launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
										new FragmentDisplayDaisyV2(
												infos,
												bookContext,
												book,
												spineStruct,
												cache), true);
						}
					}

				} catch (Exception e) {
					// Any exception is only logged and the helper closed; if it happens before a
					// launch call, no reader screen is opened and the loading screen stays.
					Log.d(TAG, "", e);
					if (db != null)
						db.close();
				}
				return null;
			}

			// Runs on the main thread with the two strings of the chosen resource array; audio is
			// launched only when the speech engine is not already speaking.
			protected void onProgressUpdate(String... values) {
				setTextContent(values[0], values[1], UtilityBox.READ_MODE.PARAGRAPH);
				if (!parent.getGarlezaT2SWrapper().getGarlezaText2Speech()
						.isSpeaking())
					launchAudioTask(50, true, true, parent.isBlindMode);
			}

		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (process != null) {
			// A fresh single-thread executor runs this task apart from other AsyncTasks; calling
			// shutdown right after submission lets the thread end once the task finishes, without
			// cancelling it.
			ExecutorService executor = Executors.newSingleThreadExecutor();
			process.executeOnExecutor(executor, values);
			executor.shutdown();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Shows the normal loading text at once; the first-time text replaces it through a
		// progress update when the book must be mapped.
		setTextContent(
				parent.getResources().getStringArray(
						R.array.garleza_audioreader_loading_book)[0],
				parent.getResources().getStringArray(
						R.array.garleza_audioreader_loading_book)[1],
				UtilityBox.READ_MODE.PARAGRAPH);
		return v;
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		// The NO key cancels loading but still passes the event on to the base screen.
		if (event == FragmentKeyboard.KeyboardEventEnum.NO)
			handler.sendMessage(handler.obtainMessage(1));
		super.handleKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			handler.sendMessage(handler.obtainMessage(1));
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		// Cancels so that a background task finishing after destruction does not open the reader.
		handler.sendMessage(handler.obtainMessage(1));
		super.onDestroy();
	}
}
