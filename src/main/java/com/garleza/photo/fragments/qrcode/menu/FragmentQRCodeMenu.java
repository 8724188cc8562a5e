package com.garleza.photo.fragments.qrcode.menu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.photo.R;
import com.garleza.photo.database.DBPhoto2;
import com.garleza.photo.fragments.qrcode.utils.FragmentEditTitle;
import com.garleza.photo.fragments.qrcode.utils.FragmentPlayMemo;
import com.garleza.photo.fragments.qrcode.utils.FragmentSaveMemo2;
import com.garleza.photo.fragments.utils.FragmentDeleteImage;
import com.garleza.photo.util.DBSingleton;
import com.garleza.photo.util.IEditTextResult;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Map;

/**
 * Menu QR code
 */
public class FragmentQRCodeMenu extends FragmentScreenListContextual implements IEditTextResult {

    /**
     * Mode actuel
     */
    private int mode = -1;

    /**
     * Tag
     */
    private static final String TAG = FragmentQRCodeMenu.class.getSimpleName();

    /**
     * Edit text
     */
    private String editText = "";

    /**
     * Mode du fragment
     */
    private int fragmentMode = -1;

    /**
     * Mode modifié
     */
    private boolean modifiedMode = false;

    /**
     * Item courant
     */
    private DBPhoto2.ItemDBPhoto currentItem = null;

    /**
     * Item existe
     */
    private boolean itemExist = false;

    /**
     * Texte original ajouté au contact
     */
    private String textPlusContact = null;

    /**
     * Texte parsed
     */
    private String textParsed;

    /**
     * Constructeur de la classe
     * @param currentItem item courant
     * @param s texte parsé
     * @param mode mode du code
     * @param title titre du menu
     * @param exist indique si cet item existe en base de données
     */
    public FragmentQRCodeMenu(DBPhoto2.ItemDBPhoto currentItem,  String s, int mode, int title, boolean exist) {

        //Constructeur parent
        super(title, R.layout.layout_list_item, R.array.garleza_photo_qrcode_operation_title_2);
        
        //Texte parsé
        this.textParsed = s;
        
        //Mode
        this.mode = mode;
        this.title = title;
        
        //Indication item existant en base de donnée
        this.itemExist = exist;
        
        //Item courant
        this.currentItem = currentItem;
    }
    /**
     * Constructeur de la classe
     * @param currentItem item courant
     * @param text texte original du contact
     * @param s texte parsé
     * @param mode mode du code
     * @param title titre du menu
     * @param exist indique si cet item existe en base de données
     */
    public FragmentQRCodeMenu(DBPhoto2.ItemDBPhoto currentItem, String text, String s,  int mode, int title, boolean exist) {

        //Constructeur parent
        super(title, R.layout.layout_list_item, R.array.garleza_photo_qrcode_operation_title_2);

        //Texte parsé
        this.textParsed = s;
        
        //Mode
        this.mode = mode;
        this.title = title;

        //Indication item existant en base de donnée
        this.itemExist = exist;
        
        //Cas du contact
        if(text != null) {
            // A null text leaves textPlusContact null, so the note and memo actions fall back to
            // textParsed.
            this.textPlusContact = text;
        }
        
        //Item courant
        this.currentItem = currentItem;
    }
    

    @Override
    public void onResume() {
        super.onResume();
        
        // Memo labels are only computed for items already in the database. Both button texts get
        // the same string.
        if(itemExist) {

            String[] textMemo = parent.getResources().getStringArray(R.array.garleza_photo_menu_qr_code_play_memo);
            
            //Tester l'existence d'un mémo
            if(currentItem.pathAudio == null || currentItem.pathAudio.equals("")) {

                //Indiquer que le mémo est inexistant
                textMemo[0] = parent.getResources().getString(R.string.garleza_photo_menu_qr_code_play_memo_not_exist);
            }
            else {

                //Indiquer que le mémo est existant
                textMemo[0] = parent.getResources().getString(R.string.garleza_photo_menu_qr_code_play_memo_exist);
            }
            //Remplacer la valeur du second boutton
            textMemo[1] = textMemo[0];
            
            //Fixer le texte des boutton
            setExtra(R.array.garleza_photo_menu_qr_code_play_memo,
                        textMemo[0],
                        textMemo[1]);
        }
        
        //Fixer le titre du menu
        this.setTitle(getResources().getStringArray(R.array.garleza_photo_qrcode_operation_title_2)[0],
                getResources().getStringArray(R.array.garleza_photo_qrcode_operation_title_2)[1], true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Vue parent
        View v = super.onCreateView(inflater, container, savedInstanceState);
        
        return v;
    }

    /**
     * On top of the parent's routes, DEL leads back to a SCREEN.
     */
    @Override
    public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {

        // Liste de redirection
        Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> mDestinationsTypes = super.getDestinationTypesList();

        // Ajout des items de redirection propres à ce menu
        mDestinationsTypes.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);

        return mDestinationsTypes;
    }

    /**
     * Sauvegarder dans Garleza note
     */
    public void saveToGarlezaNote() {
        // Mode 13 makes the next actionOK write a file under this folder instead of touching the
        // database.
        mode = 13;
        //Lancer la pop-up
        launchNewFragment( SkeletonActivity.FragmentScreenType.SCREEN, new FragmentEditTitle(
                Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/ClariaNote/", this), true);
    }

    /**
     * Sauvegarder dans Garleza book
     */
    public void saveToGarlezaBook() {
        // Same file-writing mode as saveToGarlezaNote, but under the book folder, so writeToFile
        // adds no title line.
        mode = 13;
        
        //Lancer la pop-up
        launchNewFragment( SkeletonActivity.FragmentScreenType.SCREEN, new FragmentEditTitle(
                Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/ClariaBook/", this), true);
    }
    
    

    /**
     * Créer une nouvelle note
     */
    public void createNewNote() {
        fragmentMode  = 101;
        
        // Only a known item with an empty user description gets a default one. An existing
        // description is kept and offered for editing.
        if(itemExist) {
            
            if(currentItem.descriptionByUser == null || currentItem.descriptionByUser.equals("")) {
                // The stored text is used only when it neither starts with BEGIN:VCARD nor ends
                // with END:VCARD. Raw contact text is tried before parsed text, and
                // descriptionOriginal is the last fallback.
                if(textPlusContact != null && !textPlusContact.startsWith("BEGIN:VCARD") && !textPlusContact.endsWith("END:VCARD")) {

                    currentItem.descriptionByUser = textPlusContact;
                }
                else if(textParsed != null && !textParsed.startsWith("BEGIN:VCARD") && !textParsed.endsWith("END:VCARD")) {

                    currentItem.descriptionByUser = textParsed;
                }
                else {

                    currentItem.descriptionByUser = currentItem.descriptionOriginal;
                }

            }

            //Lancer la pop-up
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentEditTitle(
                    currentItem.descriptionOriginal, currentItem.descriptionByUser,this), true);
        }
        else {
            // With raw contact text, the pop-up shows it as the original and the parsed text as
            // the editable value.
            if(textPlusContact != null) {

                //Lancer la pop-up
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentEditTitle(
                        textPlusContact, textParsed, this), true);
            }
            else {

                //Lancer la pop-up
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentEditTitle(
                        textParsed, textParsed, this), true);
            }
        }
    }
    /**
     * Créer un nouveau mémo
     */
    public void createNewMemo() {

        // This overwrites descriptionOriginal on the shared item before the memo pop-up receives
        // it. Raw contact text wins over parsed text.
        if(textPlusContact != null) {
            
            currentItem.descriptionOriginal = textPlusContact;
        }
        else {
            currentItem.descriptionOriginal = textParsed;
        }

        //Lancer une pop-up demandant de choisir le mémo
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentSaveMemo2(currentItem,  modifiedMode), true);


    }
    /**
     * Lire le mémo
     */
    public void readMemo() {


        // An empty or null path counts as no memo and only shows a toast.
        if(currentItem.pathAudio != null && !currentItem.pathAudio.equals("")) {

            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentPlayMemo(currentItem), true);
        }
        //Si le mémo est inexistant
        else {

            //Afficher un éventuel toast
            makeToast(getResources().getString(R.string.garleza_photo_menu_qr_code_play_memo_not_exist));
        }
    }
    /**
     * Naviguer
     */
    public void openBrowser() {
        Intent intent = new Intent("com.garleza.action.LAUNCH_BROWSER");

        //Si c'est déjà une recherche
        if(textParsed.startsWith("https://www.google.com/search?q=")) {

            //Envoyer la chaine directement
            intent.putExtra("com.garleza.extra.URL", textParsed);
        }
        //Sinon
        else {

            //Envoyer une recherche dans le navigateur
            intent.putExtra("com.garleza.extra.URL", "https://www.google.com/search?q=" + Uri.encode(textParsed));
        }

        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // If no activity handles the custom action, startActivity throws and a toast is shown
        // instead.
        try {
            startActivity(intent);
        } catch (Exception e) {

            //Notifier qu'il est impossible d'ouvrir l'activity
            makeToast(getString(R.string.garleza_photo_t2s_cannot_resolve_intent));
        }
    }

    /**
     * Sauver le VCard
     */
    public void saveVCard()
    {
        // The contacts app reads no card from its start intent: the raw card goes to the vCard
        // import service as a file.
        try {
            final java.io.File file = new java.io.File(parent.getCacheDir(), "qrcode.vcf");
            final OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(textPlusContact != null ? textPlusContact : textParsed);
            writer.close();
            parent.startService(new Intent("com.garleza.action.IMPORT_VCARD").setPackage(parent.getPackageName())
                    .putExtra("com.garleza.extra.EXTRA_PATH", file.getAbsolutePath()));
        } catch (Exception e) {

            makeToast(getResources().getStringArray(R.array.garleza_photo_menu_gallery_media_resolve_intent_fail)[0],
                    getResources().getStringArray(R.array.garleza_photo_menu_gallery_media_resolve_intent_fail)[1]);
        }
    }
    /**
     * Supprimer le mémo
     */
    public void deleteMemo() {

        //Si le mémo est existant
        if(currentItem.pathAudio != null && !currentItem.pathAudio.equals("")) {

            //Lancer une pop-up pour supprimer l'item
            launchNewFragment( SkeletonActivity.FragmentScreenType.SCREEN,
                    new FragmentDeleteImage(null,false,
                            104, false,
                            currentItem, 1, false, false ), true);
        }
        //Sinon
        else {

            //Afficher un éventuel toast
            makeToast(getResources().getString(R.string.garleza_photo_menu_qr_code_play_memo_not_exist));
        }
    }

    @Override
    public boolean isAutoFillList() {
        return true;
    }

    /**
     * Result of the FragmentEditTitle pop-up. Mode 13 writes a file; any other mode stores the
     * description in the database.
     */
    @Override
    public void actionOK(String original, String savedByUser) {

        //Si c'est pour écrire dans un fichier
        if(mode == 13) {
            // The two strings joined form the target path, and writeToFile appends ".txt" to it.
            writeToFile(original + savedByUser);
        }
        //Sinon c'est pour réaliser en base de donnée
        else {
            //S'il n'y a pas d'enregistrement en base de donnée
            if (!DBSingleton.DB_SINGLETON.getDB2().isSaved(original)) {

                //Insérer
                if ((DBSingleton.DB_SINGLETON.getDB2().insert(original, savedByUser, null, -1)) != -1) {
                    //Logguer le succès
                    Log.d(TAG, "actionOK : enregistrement OK");

                }
            }
            //Sinon
            else {

                //Mettre à jour
                if ((DBSingleton.DB_SINGLETON.getDB2().updateDescriptionByUser(savedByUser, currentItem.id)) > 0) {


                }
            }

            //Fermer l'activité
            parent.finishCurrentFragment();
        }
    }

    /**
     * Ecrire dans le fichier
     * @param text chemin du fichier, sans extension
     */
    private void writeToFile(final String text) {

        //Pratique
        FileOutputStream fOut = null;

        //Indiquer une écriture réussie ou non
        boolean OK = false;

        // Only note paths get a title line. The file name is the text after the note folder
        // prefix: for root + "/ClariaNote/Shopping", "Shopping" becomes the first line and the
        // file is root + "/ClariaNote/Shopping.txt".
        try {

            //Tester si c'est une note
            if(text.startsWith(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/ClariaNote/")) {

                //Intercepter le nom du fichier qui se trouve à la fin d'un texte
                int index = (Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/ClariaNote/").length();

                // textParsed itself is overwritten here, so the title line stays in the field
                // after this call.
                String ext = text.substring(index);

                //Mettre le nom au dessus du contenu
                textParsed = ext + "\n" + textParsed;
            }


            //Créer le dossier cible s'il manque
            new File(text).getParentFile().mkdirs();

            //Ouvrir la chaine de caractère
            fOut = new FileOutputStream(text + ".txt");
            // No charset is given, so the platform default encoding is used.
            OutputStreamWriter osw = new OutputStreamWriter(fOut);
            BufferedWriter out = new BufferedWriter(osw);

            //Ecrire le fichier
            out.write(textParsed);

            //Forcer la synchronisation
            out.flush();

            OK = true;

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            // Close errors are only logged. The fragment is finished whether or not the write
            // succeeded; a failed write is told first.
            try {

                //Fermer le fichier
                fOut.close();

            } catch (Exception e) {

                Log.d(TAG, "writeToFile : Enregistrement raté", e);
            }
        }

        //Signaler l'échec
        if(!OK) {
            makeToast(parent.getString(R.string.garleza_photo_t2s_error_generic));
        }

        //Fermer l'activité
        parent.finishCurrentFragment();
    }

    
}
