package com.garleza.photo.fragments.qrcode.result;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.photo.R;
import com.garleza.photo.database.DBPhoto2;
import com.garleza.photo.fragments.qrcode.menu.FragmentQRCodeMenu;
import com.garleza.photo.fragments.qrcode.utils.FragmentPlayMemo;
import com.garleza.photo.util.DBSingleton;
import com.garleza.utilities.UtilityBox;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Résultat de la lecture d'un code
 */
public class FragmentQRCodeResult extends FragmentScreenScrollTextView {

    private static final String TAG = FragmentQRCodeResult.class.getSimpleName();

    /**
     * Text of QR code
     */
    private String text = null;

    /**
     * QR code result
     */
    private com.google.zxing.Result qrCode = null;

    /**
     * Mode du code barre
     */
    private int mode = -1;

    /**
     * Item courant
     */
    private DBPhoto2.ItemDBPhoto currentItem = null;
    
    /**
     * Flux à lire
     */
    private String content = null;

    /**
     * Lecteur du mémo
     */
    private MediaPlayer mediaPlayer = null;

    /**
     * Constructeur de la classe
     * @deprecated Do not re-use
     */
    @Deprecated
    public FragmentQRCodeResult() {
        this.mode = 105;
        this.qrCode = null;
        this.text = "plop";
    }
    /**
     * Constructeur de la classe
     */
    public FragmentQRCodeResult(com.google.zxing.Result rawResult) {

        // 105 marks a QR code and 106 any other barcode format. onResume, codeAction and
        // getGlobalMenuScreen all branch on these two values.
        this.mode = 105;

        this.qrCode = rawResult;
        // rawResult must not be null, since its text is the database key for this code.
        this.text = qrCode.getText();

        //Tester si c'est un code barre
        if (rawResult.getBarcodeFormat() != BarcodeFormat.QR_CODE)     {
            this.mode = 106;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Initialiser la vue parent
        View v = super.onCreateView(inflater, container, savedInstanceState);

            
        return v;        
    }
    
    @Override
    public void onPause() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // The item is fetched again on every resume, so changes made from the menu show up on
        // return.
        super.onResume();

        //Inialiser le contexte
        content = null;

        //Récupérer le code
        currentItem = DBSingleton.DB_SINGLETON.getDB2().getItem(text.trim());

        //Retourner la description
        content = "";

        //Tester si c'est un code barre
        if(mode == 106) {

            //Retourner 
            content += formatTextForBarcode();           
        }
        //Tester s'il s'agit d'une URL
        else if(isURL(text)) {

            //Retourner 
            content += formatURLCodes();
        }
        //Tester si c'est une vCard
        else if(isCard(text)) {

            //Vérifier la présence d'une description existante
            //Retourner 
            content += formatVCard();
        }
        //Sinon
        else {
            // The order matters: barcode mode wins whatever the text is, then the URL prefix test,
            // then the vCard test, and anything else is plain text.
            content += formatOthers();
        }

        //Indiquer s'il faut lancer le service de vocal
        boolean checkAudio = false;

        //Récupérer éventuellement le mémo associé
        if(currentItem.pathAudio != null && !currentItem.pathAudio.equals("")) {

            //Si le fichier existe
            File file = new File(currentItem.pathAudio);
            // A memo is only played when its file is on disk. checkAudio then suppresses the
            // spoken reading so the two never overlap.
            if(file.exists()) {



                //Indique l'existence d'un mémo
                checkAudio = true;

                //Réinitialiser la lecture média
                mediaPlayer = new MediaPlayer();
                // On a playback failure the player is released and the text is spoken
                // instead.
                try {


                    //Fixer le chemin de la lecture
                    mediaPlayer.setDataSource(currentItem.pathAudio);

                    //Préparer la lecture
                    mediaPlayer.prepare();

                    //Démarrer la lecture
                    mediaPlayer.start();
                }
                //Exception
                catch (Exception e) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    checkAudio = false;
                }
            }
        }

        //Fixer le texte à lire
        setTextContent(content, "", UtilityBox.READ_MODE.LETTER);

        //Si l'audio n'est pas lu
        if(!checkAudio) {

            //Lancer la lecture vocale du texte
            launchAudioTask(52, content, true);
        }
    }
    
    /**
     * Formater le texte pour un code barre
     * @return
     */
    private String formatTextForBarcode() {
        
        StringBuilder sb = new StringBuilder();
        
        //Ajouter le début
        sb.append(getResources().getString(R.string.garleza_photo_qr_code_helper_barcode_search));
        // With text "3017620422003" this gives the search helper string followed by "
        // (3017620422003)".
        sb.append(" (").append(text).append(")");

            return sb.toString();
    }
   /**
     * Formater le texte pour les autres
     * @return
     */
    private String formatOthers() {
        
        StringBuilder sb = new StringBuilder();
        
            // A description written by the user replaces the raw code text.
            if(currentItem != null && currentItem.descriptionByUser != null && !currentItem.descriptionByUser.equals("")) {
                sb.append(currentItem.descriptionByUser);
            }
            else {
                sb.append(text);
            }

            return sb.toString();
    }

    private static final String [] PREFIX_URLS = new String [] {"http://", "https://", "ftp://","ftps://", "ssh://"};

    /**
     * Formater le texte pour une vCard
     * @return
     */
    private String formatVCard() {

        StringBuilder sb = new StringBuilder();

        //Si une description existe
        if (currentItem != null && currentItem.descriptionByUser != null && !currentItem.descriptionByUser.equals("")) {

            sb.append(currentItem.descriptionByUser);
        }
        //Sinon
        else {

            // vCard type values that would only clutter the spoken summary.
            List<String> listIgnores = new ArrayList<String>();
            listIgnores.add("CELL");
            listIgnores.add("WORK");
            listIgnores.add("HOME");
            listIgnores.add("INTERNET");
            listIgnores.add("VOICE");


            // On a parse error the summary keeps whatever was appended so far, possibly nothing.
            try {

                //Utiliser la librairie ezVCard
                VCard card = Ezvcard.parse(text).first();
                // first() returns null when the text holds no card.
                if(card != null) {

                    //Intiliaser le Parser XML Pull
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    // The xCard XML written by ez-vcard uses a namespace.
                    factory.setNamespaceAware(true);
                    XmlPullParser xpp = factory.newPullParser();

                    //Fixer l'entrée
                    xpp.setInput( new StringReader(card.writeXml()));

                    //Types de balises
                    int text_element = XmlPullParser.TEXT;

                    //Pratiques
                    int eventType = xpp.getEventType();
                    String txt = null;

                    //Tant que la lecture n'est pas terminée
                    while (eventType != XmlPullParser.END_DOCUMENT) {

                        //Tester s'il s'agit d'un texte
                        if (eventType == text_element) {

                            //Intercepter le texte
                            txt = xpp.getText();
                        }

                        //Tester si le texte est non nul et non vide
                        if (txt != null && !txt.equals("") && !txt.startsWith("\n") && !txt.startsWith("ez-vcard ")
                                && !listIgnores.contains(txt)) {

                            //Ajouter le texte suivi d'un retour à la ligne
                            sb.append(txt).append("\n");
                        }

                        //Prendre l'élément suivant
                        eventType = xpp.next();
                        // txt is reset on every step, so only TEXT events append. Indentation text
                        // starting with a newline and the library's "ez-vcard " product text are
                        // skipped.
                        txt = null;
                    }
                }
                //Si la lecture est impossible
                else {
                    sb.append(getString(R.string.garleza_photo_impossible_read_vcard));
                }
            }
            //Erreur de lecture ignorée
            catch (Exception e) {
            }
        }

        return sb.toString();


    }
    /**
     * Formater le texte pour une URL
     * @return
     */
    private String formatURLCodes() {
        
        StringBuilder sb = new StringBuilder();
        
        //Ajouter le début
        sb.append(getResources().getString(R.string.garleza_photo_qr_code_helper_barcode_url));
        sb.append(" (").append(text).append(")");
        
        return sb.toString();
    }
    /**
     * Lancer le navigateur internet
     */
    private void launchBrowser(String url) {


        // Search URLs and URL-prefixed strings go through unchanged. Anything else becomes a
        // search query.
        Intent intent = new Intent("com.garleza.action.LAUNCH_BROWSER");

        //Si c'est déjà une recherche
        if(url.startsWith("https://www.google.com/search?q=")) {

            //Envoyer la chaine directement
            intent.putExtra("com.garleza.extra.URL", url);
        }
        //Sinon
        else if(isURL(url)) {

            //Envoyer un lien HTTP directement
            intent.putExtra("com.garleza.extra.URL", url);
        }
        //Sinon
        else {

            //Envoyer une requête à Google
            intent.putExtra("com.garleza.extra.URL", "https://www.google.com/search?q=" + url);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        try {
            startActivity(intent);
        } catch (Exception e) {
            makeToast(getString(R.string.garleza_photo_t2s_cannot_resolve_intent));
        }
    }

    private boolean isURL(String text) {
        //Déterminer s'il s'agit d'une URL
        for(String s : PREFIX_URLS) {
            if(text.startsWith(s)) return true;
        }

        return false;
    }

    /**
     * Action du menu
     */
    private void codeAction() {
        
        //Si le code est un code barre
        if(mode == 106) {
            
            //Lancer le navigateur internet
            launchBrowser("https://www.google.com/search?q=" + Uri.encode(text));
        }
        //Si c'est une URL
        else if(mode == 105 && isURL(text)) {

            // A QR URL opens directly. Barcodes were turned into searches above, and all other QR
            // content plays the memo.
            launchBrowser(text);
        }
        //Sinon
        else {
            
            //Lancer un mémo
            launchMemo();
        }
    }

    /**
     * Lancer le mémo vocal
     */
    private void launchMemo() {
        //Traiter le cas d'un mémo
        boolean exist = false;
        
        // Unlike onResume, the memo also needs its file on disk before the player opens.
        if(currentItem.pathAudio != null && !currentItem.pathAudio.equals("")) {

            File file = new File(currentItem.pathAudio);
            exist = file.exists();
        }

        //Si le mémo est existant
        if(currentItem.pathAudio != null && !currentItem.pathAudio.equals("")
                    && exist) {

            //Lancer la lecture du mémo
            launchNewFragment( SkeletonActivity.FragmentScreenType.SCREEN,
                    new FragmentPlayMemo(currentItem, true), true);
        }
        //Sinon
        else {

            //Afficher un éventuel toast
            makeToast(getResources().getString(R.string.garleza_photo_menu_qr_code_play_memo_not_exist));
        }
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum eventType) {
        switch (eventType) {
            case YES: codeAction();
            break;
            case MENU: openMenu(); break;
            default: break;
        }

        // Every key except DEL is passed on to the parent, so DEL does nothing on this screen.
        if(eventType != FragmentKeyboard.KeyboardEventEnum.DEL )
            super.handleKeyEvent(eventType);
    }

    private void openMenu() {
        FragmentScreen menuScreen = getGlobalMenuScreen();

        if (menuScreen != null) {
            launchContextualMenuScreen(menuScreen);
        }
    }

    /**
     * The menu is launched from here and null is returned to the caller.
     */
    @Override
    public FragmentScreen getGlobalMenuScreen() {


        // Whether a description is stored picks between the existing-item and new-item operation
        // lists.
        boolean isSavedItem = DBSingleton.DB_SINGLETON.getDB2().isDescriptionExist(text);
        if (mode != 106 && !isURL(text)) {

            if (isCard(text)) {
                if (isSavedItem) {
                    // For a vCard, the raw text goes in as contact text and the spoken summary as
                    // parsed text.
                    launchContextualMenuScreen(new FragmentQRCodeMenu(currentItem, text, content, mode, R.array.garleza_photo_qrcode_exist_operation, true));
                } else {
                    launchContextualMenuScreen(new FragmentQRCodeMenu(currentItem, text, content, mode, R.array.garleza_photo_qrcode_new_operation, false));
                }
            } else if (mode == 105) {
                if (isSavedItem) {
                    launchContextualMenuScreen(new FragmentQRCodeMenu(currentItem, text, mode, R.array.garleza_photo_qrcode_exist_operation, true));
                } else {
                    launchContextualMenuScreen(new FragmentQRCodeMenu(currentItem, text, mode, R.array.garleza_photo_qrcode_new_operation, false));
                }
            }
        }
        else {
            // Barcodes and URLs get the browser variants of the operation lists.
            if (isSavedItem) {
                launchContextualMenuScreen(new FragmentQRCodeMenu(currentItem, text, mode, R.array.garleza_photo_qrcode_exist_operation_browser, true));
            } else {
                launchContextualMenuScreen(new FragmentQRCodeMenu(currentItem, text, mode, R.array.garleza_photo_qrcode_new_operation_browser, false));
            }
        }
        return null;
    }

    private boolean isCard(String text) {
        // Both sides are lowercased, so "BEGIN:VCARD" and "begin:vcard" both match.
        return text.toLowerCase().startsWith("begin:vCard".toLowerCase());
    }

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        return new FragmentKeyboard.NavigationKeyboardBuilder()
                .addKey(FragmentKeyboard.KeyboardEventEnum.YES)
                .addKey(FragmentKeyboard.KeyboardEventEnum.GLOBAL_MENU)
                .addKey(FragmentKeyboard.KeyboardEventEnum.VOCALIZE)
                .buildAsList();
    }
}
