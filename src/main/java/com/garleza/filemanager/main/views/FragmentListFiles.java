/*
 * Shows a directory's files as a spoken list screen and moves between folders, sdcard roots and
 * files as the user picks items by touch or keyboard. A click or the YES key reaches launchAction.
 * It either changes the adapter's directory and then refreshes the title, selection and speech, or
 * hands a file to retrieveIntent. In a pick mode the chosen path is returned to the calling
 * activity. Otherwise tryToOpen routes the file by extension to a photo action, a parsing screen,
 * a music-launching task or an APK screen. savedDirectory and oldPosition are written after each
 * action and on pause, and onResume reads them back; FilesHelper.BASE_DIRECTORY is static state
 * this screen both reads and resets.
 */
package com.garleza.filemanager.main.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.filemanager.R;
import com.garleza.filemanager.main.controllers.AdapterFragmentListFiles;
import com.garleza.filemanager.main.utils.FilesHelper;
import com.garleza.filemanager.main.utils.ListFileSingleton;
import com.garleza.filemanager.main.utils.PickMode;
import com.garleza.filemanager.reader.fragments.FragmentParsing;

import java.io.File;

import me.corentin.android.tools.ActivityTools;
import me.corentin.android.tools.FileUtils;
import me.corentin.android.tools.TaskCorentin;

public class FragmentListFiles extends FragmentScreenListDynamic {

	private static final String TAG = FragmentListFiles.class.getSimpleName();
	
	// Class properties
	private int oldPosition = 0;
	/**
	 * Null until the first folder change or pause; onResume treats null as the screen being shown
	 * for the first time.
	 */
	private String savedDirectory = null;
	private String titleText = null;
	private String titleAudio = null;
	/**
	 * Directory that was current before the last folder change, used to put the cursor back on the
	 * folder just left.
	 */
	private String oldPath = null;
	/**
	 * Set by launchAudioTaskScroll and cleared at every key event; while set, launchAction skips
	 * its own announcement so the same item is not read twice.
	 */
	private boolean isLaunchAudioOk = false;
	
	/**
	 * Guards refreshUiWithSpanables so it runs once per instance even if the view is created
	 * again.
	 */
	private boolean ui = false;

	/**
	 * Set after a folder change so the next scroll announcement also reads the title;
	 * launchAudioTaskScroll clears it once used.
	 */
	private boolean prio;
	
	// Class constructor
	public FragmentListFiles(AdapterFragmentListFiles adapterFragmentListFiles) {
		// Defaults to PickMode.NO, plain browsing with files opened on selection.
		this(adapterFragmentListFiles,PickMode.NO);
	}
	
	/**
	 * Fixed at construction: NO browses and opens files, FILE and FOLDER return a chosen path to
	 * the caller.
	 */
	private final PickMode pickMode;

	/**
	 * Last music task started, kept so a new audio open is refused while it is still active.
	 */
	private LaunchMusicIntentAsync launchMusicIntentAsync=null;
	
	public FragmentListFiles(AdapterFragmentListFiles adapterFragmentListFiles,
			PickMode pickMode) {
		super(adapterFragmentListFiles,
				R.array.garleza_filemanager_title_files_explorer);
		this.pickMode = pickMode;
	}

	// Class methods
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The pick mode is pushed into the adapter after the superclass has built the view.
		this.getAdapter().setPickMode(pickMode);
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// In blind mode touch clicks are ignored and selection goes through handleKeyEvent
		// instead.
		if (!parent.isBlindMode) {
			vibrate();
			launchAction(position);
		}
	}
	
	@Override
	public boolean setDividerVisible() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG,"onCreate : ");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG,"onResume : "+FilesHelper.BASE_DIRECTORY);
		// Three cases: with both cards present and nothing saved, the adapter lists the two cards
		// to choose from. With one card, the internal card root becomes BASE_DIRECTORY and the
		// adapter's path is reloaded, or the root is loaded if it has none. When a directory was
		// saved, it and the cursor position are restored.
		if (savedDirectory == null 
				&& ListFileSingleton.getInstance().getSdCard()!=null
				&& ListFileSingleton.getInstance().getExternalSdCard()!=null)  {
			getAdapter().setChoicesFor2SdCards(ListFileSingleton.getInstance().getSdCard(),ListFileSingleton.getInstance().getExternalSdCard());
		} else if (savedDirectory == null) {/*FIRST TIME*/
			FilesHelper.BASE_DIRECTORY = ListFileSingleton.getInstance().getSdCard().getAbsolutePath();
			if (getAdapter().getCurrentPath()==null) {
				getAdapter().setDirectory(FilesHelper.BASE_DIRECTORY);
			} else {
				/*Change sdcard*/
				getAdapter().setDirectory(getAdapter().getCurrentPath());
			}
		} else {
			getAdapter().setDirectory(savedDirectory);
			listViewMenu.setSelection(oldPosition);
		}
		String folderName = null;
		// Example: "/sdcard/Music" gives "/Music" here, and the next step drops the slash to leave
		// "Music" as the title.
		if (getAdapter().getCurrentPath()!=null)
			folderName = getAdapter().getCurrentPath().substring(getAdapter().getCurrentPath().lastIndexOf("/"));
		if (folderName != null) {
			folderName = folderName.substring(1);
		}
		setCurrentTitle(folderName, folderName,getAdapter().getCurrentPath());
		playT2s(true);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (!ui) {
			getAdapter().refreshUiWithSpanables();
			ui = true;
		}
	}
	

	// Main methods
	private void launchAction(int position) {
		boolean isOK = false;
		Log.d(TAG,"launchAction : "+position+" "+getIndexCursor()+" old = " +oldPosition);
		// In FOLDER pick mode the list holds an entry named like the choose-folder string; picking
		// it returns the current directory itself.
		if (pickMode == PickMode.FOLDER && getAdapter().getList().get(position).getName().equals(getString(R.string.garleza_filemanager_utilChooseFolder))) {
			retrieveIntent(new File(getAdapter().getCurrentPath()));
		} else {
			// With two cards, entry 0 at the root of the current card leads back to the card
			// choice instead of to the card's parent directory.
			if (position==0 && ListFileSingleton.getInstance().getNbOfSdCards()==2 && getAdapter().isDirectory(position) && !getAdapter().isParentsFolders() 
					&& FilesHelper.BASE_DIRECTORY != null && getAdapter().getCurrentPath().equals(FilesHelper.BASE_DIRECTORY)) {
				getAdapter().setChoicesFor2SdCards();
			} else if (position<getAdapter().getList().size() && position >= -1 && getAdapter().isDirectory(position)) {
				boolean isParentsFolder = getAdapter().isParentsFolders();
				if (isParentsFolder) {
					getAdapter().getCurrentPath();
				}
				// Recorded before the directory changes so the selection logic below can find the
				// folder just left.
				oldPath = getAdapter().getCurrentPath();
				// True only when the directory actually changed, which keeps the file branch below
				// from running.
				isOK = getAdapter().setDirectory(position);
				prio = true;
				savedDirectory = getAdapter().getCurrentPath();
				// When leaving the card-choice list, the chosen card's root becomes
				// BASE_DIRECTORY, which the entry-0 check above compares against.
				if (isParentsFolder) {
					Log.d(TAG,"launchAction : new path = "+getAdapter().getCurrentPath());
					FilesHelper.BASE_DIRECTORY = getAdapter().getCurrentPath();
				}
			}
			
			// Reached when no directory change happened; a regular file is opened or returned,
			// anything else just refreshes title, cursor and speech.
			if (!isOK && getAdapter().getFile(position)!=null && getAdapter().getFile(position).isFile()) {
				retrieveIntent(getAdapter().getFile(position));
			} else {
				
				String folderName = null;
				if (getAdapter().getCurrentPath()!=null)
					folderName = getAdapter().getCurrentPath().substring(getAdapter().getCurrentPath().lastIndexOf("/"));
				
				Log.d(TAG,"launchAction : A = "+getAdapter().getCurrentPath());
				
				if (folderName!=null) {
					folderName = folderName.substring(1);
				}
				
				setCurrentTitle(folderName, folderName,getAdapter().getCurrentPath());
				
				Log.d(TAG,"launchAction :  size = "+getAdapter().getRealCount());
				// Example: going up from /sdcard/Music to /sdcard puts the cursor on the Music
				// row. Going down from /sdcard to /sdcard/Music contains the old path, so pos
				// becomes -1 and the cursor lands on row 1, just after row 0, which the NO key
				// uses to go up.
				if (getAdapter().isParentsFolders() || getAdapter().getRealCount()==1) {
					listViewMenu.setSelection(0);
				} else if (getAdapter().getRealCount()>=2) {
					
					int pos = getAdapter().getFolderPositionByFolderName(oldPath);
					if (oldPath != null && getAdapter().getCurrentPath().contains(oldPath)) {
						pos = -1;
					}
					Log.d(TAG,"launchAction : "+pos);
					Log.d(TAG,"launchAction : oldPath = "+oldPath);
					Log.d(TAG,"launchAction : new = "+getAdapter().getCurrentPath());
					if (pos>=0) {
						listViewMenu.setSelection(pos);
					} else {
						listViewMenu.setSelection(1);
					}
				}
				
				
				if (!isLaunchAudioOk)
					playT2s(true);
			}
			// Stored after every action so onResume can restore folder and cursor.
			savedDirectory = getAdapter().getCurrentPath();
			oldPosition = getIndexCursor();
		}
	}

	@Override
	protected void launchAudioTaskScroll() {
		// Called on scroll; prio is consumed once, so only the first announcement after a folder
		// change includes the title.
		Log.d(TAG,"launchAudioTaskScroll : prio = "+prio);
		if (prio) {
			playT2s(true);
			prio = false;
		} else
			playT2s(false);
		isLaunchAudioOk = true;
	}
	
	/**
	 * Builds "title, item, n" followed by the listmenu_suffix_of string and the total; for
	 * example, cursor 2 of 10 items reads item 3 of 10, with the number being the index plus one.
	 */
	private void playT2s(boolean withTitle) {
		StringBuilder builder = new StringBuilder();
		Log.d(TAG,"playT2s : withTitle = "+withTitle);
		if (withTitle) {
			builder.append(audioTitle);
			builder.append(", ");
		}
		builder.append((String) (getAdapter().getItem(getIndexCursor())));
		builder.append(", ");
		builder.append(getIndexCursor() + 1);
		builder.append(getString(R.string.listmenu_suffix_of));
		builder.append(getAdapter().getRealCount());

		if (builder.toString() != null && builder.toString().length() > 0) {
			// Current speech is stopped so the new line is heard at once.
			if (parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking())
				parent.getGarlezaT2SWrapper().getGarlezaText2Speech().stop();
			launchAudioTask(52, builder.toString(), Boolean.valueOf(true));
		}
	}
	
	/**
	 * The card-choice list, the internal card root and the external card root take their names
	 * from two-entry resource arrays, with index 0 as displayed text and index 1 as spoken text.
	 * Any other path uses the given folder name for both.
	 */
	private void setCurrentTitle(String text, String audio,String path) {
		Log.d(TAG,"setCurrentTitle : text = "+text);
		Log.d(TAG,"setCurrentTitle : audio = "+audio);
		if (getAdapter().isParentsFolders()) {
			titleText = getResources().getStringArray(R.array.garleza_filemanager_sdcards_list)[0];
			titleAudio = getResources().getStringArray(R.array.garleza_filemanager_sdcards_list)[1];
		} else if (path!=null && path.equals(ListFileSingleton.getInstance().getSdCard().getAbsolutePath())) {
			titleText = getResources().getStringArray(R.array.garleza_filemanager_internal_sdcard_name)[0];
			titleAudio = getResources().getStringArray(R.array.garleza_filemanager_internal_sdcard_name)[1];
		} else if (path!=null && ListFileSingleton.getInstance().getExternalSdCard()!=null && path.equals(ListFileSingleton.getInstance().getExternalSdCard().getAbsolutePath())) {
			titleText = getResources().getStringArray(R.array.garleza_filemanager_external_sdcard_name)[0];
			titleAudio = getResources().getStringArray(R.array.garleza_filemanager_external_sdcard_name)[1];
		} else {
			titleText = text;
			titleAudio = audio;
		}
		setTitle(titleText, titleAudio, true);
	}

	private void retrieveIntent(File f) {
		Log.d(TAG,"retrieveIntent : "+f.getAbsolutePath());

		if (pickMode == PickMode.FILE || pickMode == PickMode.FOLDER) {
			Intent intent = new Intent();
			if (pickMode == PickMode.FILE) {
				intent.putExtra("com.garleza.extra.FILE_URI",
						"file://" + f.getAbsolutePath());
			} else if (pickMode == PickMode.FOLDER) {
				intent.putExtra("com.garleza.extra.FILE_URI",
						f.getAbsolutePath());
			}
			parent.setResult(Activity.RESULT_OK, intent);
			parent.finish();
		} else if (pickMode == PickMode.NO) {
			tryToOpen(f);
		}
	}
	/**
	 * Files with no extension get the error toast at once. mimeType may stay null when MimeTypeMap
	 * does not know the extension, and is passed on as is to FragmentParsing.
	 */
	private void tryToOpen(File f) {
		Log.d(TAG, "tryToOpen : " + f.getName());
		String ext = null;
		String fileName = f.getName();
		if (fileName != null && fileName.length() > 0) {
			ext = FileUtils.retrieveExtension(fileName);
		}
		Log.d(TAG, "tryToOpen : " + ext);

		if (ext == null || ext.length() == 0) {
			Log.d(TAG, "tryToOpen : Extension invalide");
			makeToast(getResources().getStringArray(
					R.array.garleza_filemanager_error_intent)[0],
					getResources().getStringArray(
							R.array.garleza_filemanager_error_intent)[1]);
		} else {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			String mimeType = null;
			ext = ext.toLowerCase();
			if (mime != null)
				mimeType = mime.getMimeTypeFromExtension(ext);

			Log.d(TAG, "tryToOpen : mimeType = " + mimeType);
			try {
				// Lower-cased first so upper-case extensions match too. The lists are tested in
				// this order against whole entries of the pipe-joined text, so the first list
				// containing ext decides how the file opens.
				if (isListedExtension(".jpg|.jpeg|.png|.mp4", ext)) {
					Log.d(TAG, "tryToOpen : intent photo");
					String action="com.garleza.action.LAUNCH_PHOTO";
					Intent intent = new Intent(action);
					intent.putExtra("com.garleza.extra.IMAGE_FILEPATH",
							f.getAbsolutePath());
					parent.startActivity(intent);
				} else if (isListedExtension(".txt|.doc|.docx|.xls|.ppt|.pdf|.rtf|.txt",
						ext)) {
					/* Text */
					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
							new FragmentParsing(
									f.getAbsolutePath(), mimeType,
									parent.getResources()), true);
				} else if (isListedExtension(".mp3|.ogg|.m4a", ext)) {
					/* Audio */
					launchMusicIntent(f);
				} else if (isListedExtension(".apk", ext)) {
					/* Apk */
					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
							new FragmentInstalAPK(f), true);

				}  else {
					/* Unsupported type */
					Log.d(TAG, "tryToOpen : Fichier non lisible");
					makeToast(getResources().getStringArray(
							R.array.garleza_filemanager_error_intent)[0],
							getResources().getStringArray(
									R.array.garleza_filemanager_error_intent)[1]);
				}
			} catch (Exception e) {
				// Also reached when startActivity finds no handler for the action; it shows the
				// same error toast as an unsupported type.
				e.printStackTrace();
				makeToast(getResources().getStringArray(
						R.array.garleza_filemanager_error_intent)[0],
						getResources().getStringArray(
								R.array.garleza_filemanager_error_intent)[1]);
			}
		}
	}
	
	/**
	 * Both sides are wrapped in pipes so only whole entries match, with or without a leading dot.
	 * Example: "jpg" becomes "|.jpg|", found in "|.jpg|.jpeg|.png|.mp4|", while "pe" becomes
	 * "|.pe|" and matches nothing even though ".jpeg" contains it.
	 */
	private static boolean isListedExtension(String list, String ext) {
		String dotted = ext.startsWith(".") ? ext : "." + ext;
		return ("|" + list + "|").contains("|" + dotted + "|");
	}

	/**
	 * Only one task runs at a time; a request made while it is active is only logged, not queued.
	 * isActive is set before execute so a quick second call already sees it.
	 */
	private void launchMusicIntent(File f) {
		if (launchMusicIntentAsync != null && launchMusicIntentAsync.isActive) {
			Log.d(TAG,"launchMusicIntent : wait!!!");
		} else {
			launchMusicIntentAsync=new LaunchMusicIntentAsync(f);
			launchMusicIntentAsync.isActive = true;
			launchMusicIntentAsync.execute(new String[0]);
		}
	}
	
	/**
	 * Looks up the file's media id from the media scanner helper and launches the player action by
	 * id, asking for the scanner-loading screen when no id comes back.
	 */
	private class LaunchMusicIntentAsync extends TaskCorentin<String, Boolean, String> {

		private final File currentFile;
		private boolean isActive = false;

		public LaunchMusicIntentAsync(File f) {
			currentFile = f;
		}
		
		@Override
		protected Boolean doBackground(String... param) {
			isActive = true;
			boolean toIntent = false;
			long id = ListFileSingleton.getInstance()
					.getMediaScannerUtils().getFileId(
							currentFile);
			Log.d(TAG, "launchMusicIntent : isExist = " + id);

			// When no activity answers the action, progress is published to show the error toast
			// and true is returned, so no scanner screen follows. An id of -1 returns false, and a
			// failed start also toasts and returns true.
			if (!ActivityTools.isCallable("com.garleza.action.LAUNCH_MP3_ON_FILE_ID",parent.getApplicationContext())) {
				toIntent = true;
				publishProgress((String) null);
			} else {
				if (id != -1) {
					try {
						String action="com.garleza.action.LAUNCH_MP3_ON_FILE_ID";
						Intent intent = new Intent(action);
						intent.putExtra(
								"com.garleza.extra.EXTRA_FILE_ID",
								id);
						parent.startActivity(intent);
						toIntent = true;
					} catch (Exception e) {
						publishProgress((String) null);
						toIntent = true;
					}
				} else
					toIntent = false;
			}
			return toIntent;
		}

		@Override
		protected void onProgress(String progress) {
			// The published value is ignored; progress serves only as a signal to show the error
			// toast.
			makeToast(getResources().getStringArray(
					R.array.garleza_filemanager_error_intent)[0],
					getResources().getStringArray(
							R.array.garleza_filemanager_error_intent)[1]);
		}

		@Override
		protected void onAfterTask(Boolean toIntent) {
			// Cleared here so the next audio open can start a new task.
			isActive = false;
			if (!toIntent) {
				// File not yet known to the media scanner
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
						new FragmentMediaScannerLoading(currentFile), true);
			}
		}
	}

	@Override
	public AdapterFragmentListFiles getAdapter() {
		// The cast holds because both constructors hand an AdapterFragmentListFiles to the
		// superclass.
		return (AdapterFragmentListFiles) super.getAdapter();
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		// Reset so launchAction announces the result of this key press itself.
		isLaunchAudioOk = false;
		// NO is kept from the superclass here because its handling depends on the press-back
		// preference below.
		if (event!= FragmentKeyboard.KeyboardEventEnum.NO) {
			super.handleKeyEvent(event);
		}
		switch (event) {
		case YES:
			launchAction(getIndexCursor());
			break;
		case NO:
			if (ListFileSingleton.getInstance().getPreferenceNavigationByPressBack()) {
				vibrate();
				// With press-back navigation on, NO closes the screen at the card-choice list or
				// at the root with a single card; otherwise it goes up through entry 0.
				if (getAdapter().isParentsFolders() || (ListFileSingleton.getInstance().getNbOfSdCards() == 1 && getAdapter().isRootDirectory())) {
					parent.finishCurrentFragment();
				} else {
					launchAction(0);
				}
			} else {
				super.handleKeyEvent(event);
			}
			break;
		case MENU:
			// The file menu is only offered while browsing, not while picking.
			if (pickMode == PickMode.NO) {
				retrieveCopyPaste();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing; this screen speaks from onResume through playT2s instead.
	 */
	@Override
	public void playAtResume(int cpt) {
	}

	/**
	 * The current path is passed as the paste target only while a copy or cut is pending,
	 * otherwise null.
	 */
	private void retrieveCopyPaste() {
		File file = getAdapter().getFile(getIndexCursor());
		String newPath = getAdapter().getCurrentPath();
		FragmentListFilesMenu frag = null;
		if (ListFileSingleton.getInstance().getFileToCopy() != null
				|| ListFileSingleton.getInstance().getFileToCut() != null) {
			frag = new FragmentListFilesMenu(file, newPath,
					getAdapter().getCurrentPath(), false);
		} else {
			frag = new FragmentListFilesMenu(file, null,
					getAdapter().getCurrentPath(), false);
		}
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, frag, true);
	}

	@Override
	public FragmentScreen getGlobalMenuScreen() {
		// Pick modes get no menus. Here the file argument is null because the menu applies to the
		// folder, not to an item.
		if (pickMode != PickMode.NO) {
			return null;
		}
		String newPath = getAdapter().getCurrentPath();
		if (ListFileSingleton.getInstance().getFileToCopy() != null
				|| ListFileSingleton.getInstance().getFileToCut() != null) {
			return new FragmentListFilesMenu(null, newPath,
					getAdapter().getCurrentPath(), false);
		} else {
			return new FragmentListFilesMenu(null, null,
					getAdapter().getCurrentPath(), false);

		}
	}

	@Override
	public FragmentScreen getContextualMenuScreen(int index) {
		if (pickMode != PickMode.NO) {
			return null;
		}
		File file = getAdapter().getFile(index);
		String newPath = getAdapter().getCurrentPath();
		FragmentListFilesMenu menu = null;

		// The ".." entry gets no contextual menu, so null is returned for it.
		if (!file.getName().equals("..")) {
			if (ListFileSingleton.getInstance().getFileToCopy() == null
					&& ListFileSingleton.getInstance().getFileToCut() == null) {
				menu = new FragmentListFilesMenu(file, null,
						getAdapter().getCurrentPath(), true);
			} else {
				menu = new FragmentListFilesMenu(file, newPath,
						getAdapter().getCurrentPath(), true);
			}
		}
		return menu;

	}

	@Override
	public void onPause() {
		Log.d(TAG,"onPause : ");
		// Saved before the superclass pause so onResume restores exactly this folder and cursor.
		savedDirectory = getAdapter().getCurrentPath();
		oldPosition = getIndexCursor();
		super.onPause();
	}
	@Override
	public void onDestroy() {
		Log.d(TAG,"onDestroy : ");
		super.onDestroy();
	}
	
	@Override
	public int handleLongKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum, int keyBoardLongTouchCount) {
		switch (keyboardEventEnum) {
        case YES : 
            break;
        case NO : 
            // A long NO closes the whole activity only when the count is 0; the event still goes
            // on to the superclass afterwards.
            if (keyBoardLongTouchCount==0) {
                        parent.finish();
            }
            break;
			default:break;
		}
		return super.handleLongKeyEvent(keyboardEventEnum, keyBoardLongTouchCount);
	}
}
