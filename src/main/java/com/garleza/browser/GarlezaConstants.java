/*
 * Message and type codes passed as the int MESSAGE and TYPE extras between the browser activity
 * and the components that send it intents, each value taken from an Android resource constant.
 */
package com.garleza.browser;

public interface GarlezaConstants {

    /**
     * MESSAGE_EXIT is the only message for which the activity leaves the tab list unchanged.
     */
    public final static int MESSAGE_EXIT = R.id.garlezaMessageExit;

    public final static int MESSAGE_SHOW_EDIT_TEXT = R.id.garlezaMessageShowEditText;

    /**
     * These five SHOW_EDIT_TEXT_PARAMETER_TYPE values arrive in the TYPE extra of a
     * MESSAGE_SHOW_EDIT_TEXT intent; the activity acts on area, address, search and
     * search-in-page.
     */
    public final static int SHOW_EDIT_TEXT_PARAMETER_TYPE_AREA = R.id.garlezaShowEditTextTypeArea;

    public final static int SHOW_EDIT_TEXT_PARAMETER_TYPE_ADDRESS = R.id.garlezaShowEditTextTypeAddress;

    public final static int SHOW_EDIT_TEXT_PARAMETER_TYPE_SEARCH = R.id.garlezaShowEditTextTypeSearch;

    public final static int SHOW_EDIT_TEXT_PARAMETER_TYPE_PROMPT = R.id.garlezaShowEditTextTypePrompt;

    public final static int SHOW_EDIT_TEXT_PARAMETER_TYPE_SEARCH_IN_PAGE = R.id.garlezaShowEditSearchInCurrentPage;

    public final static int SHOW_TAB_HISTORY = R.id.garlezaShowTabHistory;

    public final static int MESSAGE_SHOW_MAIN_MENU = R.id.garlezaMessageShowMainMenu;

    /**
     * Taken from R.string, unlike the other codes, so its number comes from a different resource
     * table than the R.id values.
     */
    public final static int MESSAGE_SHOW_TABS_LIST = R.string.garlezaMainMenuShowTabs;

    public final static int MESSAGE_SHOW_TEXT = R.id.garlezaMessageShowText;

    public final static int MESSAGE_BACK = R.id.garlezaMessageBack;

    public final static int MESSAGE_LOAD_URL = R.id.garlezaMessageLoadURL;

    public final static int MESSAGE_RELOAD = R.id.garlezaMessageReload;

    public final static int MESSAGE_DIALOG = R.id.garlezaMessageDialog;

    public final static int MESSAGE_YES_NO = R.id.garlezaMessageYesNo;

    /**
     * DIALOG_TYPE values arrive as TYPE with MESSAGE_DIALOG and are passed unchanged to
     * dialogResponse.
     */
    public final static int DIALOG_TYPE_TOAST = R.id.garlezaMessageDialogTypeToast;

    public final static int DIALOG_TYPE_ALERT = R.id.garlezaMessageDialogTypeAlert;

    public final static int DIALOG_TYPE_CONFIRM = R.id.garlezaMessageDialogTypeConfirm;

    public final static int DIALOG_TYPE_PROMPT = R.id.garlezaMessageDialogTypePrompt;

    public final static int DIALOG_TYPE_URL = R.id.garlezaMessageDialogTypeURL;

    public final static int DIALOG_TYPE_TEXT = R.id.garlezaMessageDialogTypeText;

    public final static int DIALOG_TYPE_YES_NO = R.id.garlezaMessageDialogYesNo;

    public final static int MESSAGE_CHOOSE_CATEGORY = R.id.garlezaMessageChooseCategory;

    public final static int MESSAGE_ALERT_NETWORK = R.id.garlezaMessageAlertNetwork;

    public final static int MESSAGE_ALLOW_ROAMING = R.id.garlezaMessageAllowRoaming;

    public final static int MESSAGE_DOWNLOAD = R.id.garlezaMessageDownload;

    public final static int MESSAGE_GENERIC_PROMPT = R.id.garlezaMessageGenericPrompt;

    public final static int MESSAGE_NAVIGATE = R.id.garlezaMessageNavigate;

}
