/*
 * Downloads one mail attachment into the shared Download directory, then asks an outside document
 * viewer to open it, showing and speaking status text along the way. onCreate works out the file
 * name and calls saveFile, which asks ModelMail to load the attachment. The listener callbacks
 * post numbered messages to ViewHandler, whose cases chain together writing the file, checking its
 * extension and launching the viewer. The forceClose flag is checked before every handler case, so
 * all messages are ignored once the viewer has been launched. The YES key and the viewer's return
 * both end the fragment.
 */
package com.garleza.mails.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import com.fsck.k9.Account;
import com.fsck.k9.K9;
import com.fsck.k9.GarlezaK9ProvidersHelper;
import com.fsck.k9.controller.MessagingListener;
import com.fsck.k9.helper.Utility;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.Part;
import com.fsck.k9.mail.internet.MimeUtility;
import com.fsck.k9.mail.store.LocalStore;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.mails.R;
import com.garleza.utilities.UtilityBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

// TODO - Manage events so the user cannot do anything during the download !
public class FragmentDownloadAttachment extends FragmentScreenScrollTextView {
    
    private static final String TAG = FragmentDownloadAttachment.class.getSimpleName();
    
    private ViewHandler mHandler = null;
    
    /**
     * The attachment to download. The constructor casts the given Part, so it must be a
     * LocalStore.LocalAttachmentBodyPart or construction throws ClassCastException.
     */
    public LocalStore.LocalAttachmentBodyPart part;
    private Message message = null;
    private ModelMail model = null;
    /**
     * Set in onCreate; used as the save name in writeFile and as the fallback path when case 5
     * receives no name.
     */
    private String name = null;
    /**
     * While true, ViewHandler drops every message. It is set just before the viewer is launched
     * and cleared again if launching throws.
     */
    private boolean forceClose = false;
    
    /**
     * Extensions accepted by isCorrectExtension, compared without regard to case.
     */
    private static final String[] EXT_ALL = new String[]{"txt", "pdf", "doc", "xls", "docx", "rtf", "ppt"};
    /**
     * Computed once when the class loads, so it keeps the storage path that existed at that
     * moment.
     */
    private static final String SAVED_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/";
    
    /**
     * Message codes: 0 writes the file, 1 reports a network error, 3 forwards a saved file name to
     * 5, 4 reports a failed save, 5 checks and opens the saved file, and 6 closes the fragment.
     * Other codes are ignored.
     */
    public class ViewHandler extends Handler {
        public void handleMessage(android.os.Message msg) {
            if(!forceClose) {
                switch (msg.what) {    
                    case 0 :
                    {
                    	writeFile();
                    	break;
                    }
                    case 1 :
                    {
                        setTextContent(parent.getString(R.string.status_network_error));
                        launchAudioTask(50, true);
                        break;
                    }
                    // Re-sends the saved file name as code 5 instead of opening it here, so the
                    // opening runs as a separate handler message.
                    case 3:{
                        //Si on a bien réussi le téléchargement de l'attachement
                        mHandler.sendMessage(mHandler.obtainMessage(5,msg.obj));
                        break;
                    }
                    case 4:{
                        //Si on a pas pu sauvegarder l'attachement
                        setTextContent(parent.getString(R.string.message_view_status_attachment_not_saved));
                        launchAudioTask(50, true);
                        break;
                    }
                    case 5:{
                        //On vérifie que le fichier téléchargé est correct et l'ouvrir
                        String s = (String) msg.obj;
                        // The name sent by writeFile is preferred, because it is the name of the
                        // file actually created. The sanitized attachment name is only the
                        // fallback.
                        String path;
                        if (!TextUtils.isEmpty(s)) {
                            path = s;
                        
                        } else {
                            path = Utility.sanitizeFilename(name);
                        }
                        final PackageManager pm      = parent.getPackageManager();
                        if(isCorrectExtension(path)) {
                            try {
    	                        // Outside this variant, getPackageInfo throws when the file
    	                        // manager package is absent, which lands in the catch below and
    	                        // shows the not-installed message.
    	                        if (!UtilityBox.isClariaZoomPlaystore(parent)) {
    	                            //verification that GarlezaFileManager is installed
    	                            pm.getPackageInfo("com.garleza.filemanager", PackageManager.GET_ACTIVITIES);
    	                        }
                                //On ouvre le bon fichier
                                File f = new File(SAVED_DIRECTORY + path);
                                // The MIME type comes from the lowercased extension; Locale.US
                                // keeps the lowercasing independent of the device language. For
                                // "Report.PDF", the extension "PDF" becomes "pdf".
                                Intent intent1 = new Intent();
                                intent1.setAction("com.garleza.action.GARLEZA_OPEN_DOCUMENT");
                                intent1.setDataAndType(Uri.fromFile(f), MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(path).toLowerCase(Locale.US)));
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            						// Set before the activity starts so that later handler
            						// messages, including a YES close, are ignored while the
            						// viewer is open; onActivityResult then finishes the fragment.
            						forceClose = true;
            						startActivityForResult(intent1, 0);
                            	
                            } catch (Exception e) {

                                //Si GarlezaFileManager n'est pas installé on affiche un message
                                Log.e("GarlezaMail", "Package not found");
                                // Cleared again so that YES can still close the fragment after the
                                // error message.
                                forceClose = false;
                                setTextContent(parent.getResources().getStringArray(R.array.garleza_mails_reader_attachment_not_installed)[0],
                                               parent.getResources().getStringArray(R.array.garleza_mails_reader_attachment_not_installed)[1],
                                               UtilityBox.READ_MODE.SENTENCE);
                                
                                launchAudioTask(50, true);
                            }
                        } else {
                            // Reached when isCorrectExtension returned false, after that method
                            // has already shown its own paragraph-mode version of this text.
                            setTextContent(parent.getResources().getStringArray(R.array.garleza_mails_extension_file_not_compatible)[0],
                                           parent.getResources().getStringArray(R.array.garleza_mails_extension_file_not_compatible)[1],
                                           UtilityBox.READ_MODE.SENTENCE);
                            launchAudioTask(50, true);
                        }
                        break;
                    }
                    case 6:{
                    	parent.finishCurrentFragment();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }  

    /**
     * Leaves part, message and model unset. onCreate reads part, so the four-argument constructor
     * is the one that prepares a usable fragment.
     */
    public FragmentDownloadAttachment() {
    
    }
    
    public FragmentDownloadAttachment(int anId, Part aPart, Message aMessage, ModelMail aModel) {
        super(anId);
        
        this.part = (LocalStore.LocalAttachmentBodyPart) aPart;
        message = aMessage;
        model = aModel;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Created on the thread running onCreate, so its messages are handled on that thread's
        // looper. It has to exist before saveFile below, because every callback posts to it.
        mHandler = new ViewHandler();

        String contentType;
        String contentDisposition;
        try {
            contentType = MimeUtility.unfoldAndDecode(part.getContentType());
            contentDisposition = MimeUtility.unfoldAndDecode(part.getDisposition());
            
            // Name lookup order: the Content-Type "name" parameter, then the Content-Disposition
            // "filename", then "noname" plus an extension from the MIME type, e.g. "noname.pdf"
            // when the type maps to "pdf".
            name = MimeUtility.getHeaderParameter(contentType, "name");

            if (name == null) {
                name = MimeUtility.getHeaderParameter(contentDisposition, "filename");
            }
            
            if (name == null) {
                String fileName = "noname";
                String extension = MimeUtility.getExtensionByMimeType(contentType);
                if (extension != null) {
                    fileName += "." + extension;
                }
                name = fileName;
            }
        } catch (MessagingException e) {
            // A header that cannot be decoded gives the bare name "noname".
            name = "noname";
        }
        // Starts the load immediately; results arrive later through the handler.
        saveFile();

    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shows and speaks the download-in-progress text as soon as the view exists; a later
        // handler case replaces it.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        
        //To read when creating the fragment
        setTextContent(parent.getResources().getStringArray(R.array.garleza_mails_download_in_progress)[0],
                       parent.getResources().getStringArray(R.array.garleza_mails_download_in_progress)[1],
                       UtilityBox.READ_MODE.SENTENCE);
        
        return v;
    }
    
    public void saveFile() {
        
        // Nothing is requested unless external storage is mounted and a message was given. In that
        // case no handler message follows and the progress text stays.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && message != null) {
            
            // The first tag element, true, is what loadAttachmentFinished reads to decide whether
            // to write the file. Each callback only posts to mHandler, so the work continues on
            // the handler's thread.
            model.loadAttachment(message, part, new Object[] { true, this }, new MessagingListener() {
                
                @Override
                public void loadAttachmentStarted(
                        final Account account, 
                        final Message msg, 
                        final Part part,
                        Object tag, 
                        final boolean requiresDownload) {

                    Log.e("GarlezaMail", "loadAttachmentStarted");
                        
                    // Compared by reference, so callbacks for any other Message object are
                    // ignored.
                    if (message == msg) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                    if (requiresDownload) {
                                        mHandler.sendMessage(mHandler.obtainMessage(2));
                                    }
                            }
                        });
                    }
                }
                

                @Override
                public void loadAttachmentFinished(Account account, Message msg, Part part, final Object tag) {
                    
                    Log.e("GarlezaMail", "loadAttachmentFinished");

                    if (msg == message) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                // Unpacks the tag that was passed to loadAttachment; the cast
                                // assumes an Object[] whose first element is a Boolean.
                                final Object[] objArray = (Object[]) tag;
                                final boolean download = (Boolean) objArray[0];
                                
                                if (download) {
                                	mHandler.sendMessage(mHandler.obtainMessage(0));
                                }
                            }
                        });
                    }
                }

                @Override
                public void loadAttachmentFailed(Account account, Message msg, Part part, Object tag, String reason) {
                    
                    Log.e("GarlezaMail", "loadAttachmentFailed");

                    if (msg == message) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                // Code 1 shows the network error text; the reason string is only
                                // received, not shown.
                                mHandler.sendMessage(mHandler.obtainMessage(1));
                            }
                        });
                    }
                }
                
            });
        }
    }
    
    /**
     * Runs from handler case 0. It copies the stored attachment from the content provider into a
     * new file under SAVED_DIRECTORY, then sends code 3 with the file name, or code 4 on an I/O
     * error.
     */
    public void writeFile() {
    	
    	File f = new File(SAVED_DIRECTORY);
        if (!f.exists()) {
        	f.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            String filename = Utility.sanitizeFilename(name);
            // The name of the File returned here, not filename, is what case 5 later opens.
            File file = Utility.createUniqueFile(f, filename);
            // Reads the attachment through the provider URI built from the current account and the
            // part's attachment id, rather than from the Part body.
            Uri uri = GarlezaK9ProvidersHelper.getAttachmentUri(
                    parent, 
                    model.getCurrentAccount(),
                    part.getAttachmentId());
            in = parent.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
        
            IOUtils.copy(in, out);
            // Streams are closed here on success and again by closeQuietly in finally, which
            // ignores nulls and streams that are already closed.
            out.flush();
            out.close();
            in.close();
            mHandler.sendMessage(mHandler.obtainMessage(3,file.getName()));
            //Cette ligne déclenche l'appel de handleMessage(android.os.Message msg) de mHandler
        
        } catch (IOException ioe) {
            if (K9.DEBUG) {
                Log.e("k9", "Error saving attachment", ioe);
            }
            // Only an IOException is reported as code 4.
            mHandler.sendMessage(mHandler.obtainMessage(4));
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }
    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum aKeyboardEventEnum) {
        // YES posts code 6, so closing goes through the handler and is skipped while forceClose is
        // set. Every key, YES included, still reaches the parent handler.
        switch(aKeyboardEventEnum) {
        
            case YES:
            {
                mHandler.sendMessage(mHandler.obtainMessage(6));
                break;
            }
            default:
                break;
        }
        
        super.handleKeyEvent(aKeyboardEventEnum);
    }

	/**
	 * Returns true when the extension matches an EXT_ALL entry ignoring case, e.g. "Notes.DOCX".
	 * Otherwise, including when there is no extension, it shows the not-compatible text, starts
	 * the audio task and returns false.
	 */
	private boolean isCorrectExtension(String aFilename) {
		boolean retour = true;
		String tmp = null;
		tmp = getExtension(aFilename);
		if(tmp != null){
			for (String string : EXT_ALL) {
				if(tmp.equalsIgnoreCase(string)) {
					return retour;
				}
			}
		}
		setTextContent(parent.getResources().getStringArray(R.array.garleza_mails_extension_file_not_compatible)[0],
                       parent.getResources().getStringArray(R.array.garleza_mails_extension_file_not_compatible)[1],
                       UtilityBox.READ_MODE.PARAGRAPH);
		launchAudioTask(50, true);
		return false;
	}
	    
	/**
	 * Returns the text after the last dot, or null when the name is empty, starts with its only
	 * dot, or ends with a dot. For "report.pdf" the dot is at index 6 of 10 characters, giving
	 * "pdf"; ".bashrc" and "file." both give null.
	 */
	private String getExtension(String aFilename) {
		String ext = null;
		if(!TextUtils.isEmpty(aFilename)) {
			int i = aFilename.lastIndexOf('.');
			if(i > 0 && i < aFilename.length() - 1) {
				ext = aFilename.substring(i + 1);
			}
		}
		return ext;
	}

	/**
	 * Called when the viewer started with request code 0 returns; the fragment closes whatever the
	 * result code is.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		parent.finishCurrentFragment();
	}
	
	/**
	 * Offers the INFOS, YES and VOCALIZE keys; YES is the close key handled above.
	 */
	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
	    return FragmentKeyboard.NavigationKeyboardBuilder.buildAsList(
	        new FragmentKeyboard.NavigationKeyboardBuilder()
	            .addKey(FragmentKeyboard.KeyboardEventEnum.INFOS)
	            .addKey(FragmentKeyboard.KeyboardEventEnum.YES)
	            .addKey(FragmentKeyboard.KeyboardEventEnum.VOCALIZE)
	            .build()
	    );
	}

}
