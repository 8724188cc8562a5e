package com.garleza.mails;

// Resource identifiers for plurals, menus and layouts.
public final class R {
    public static final class menu {

        public static final int accounts_context = 0x7f100000;
        public static final int accounts_option = 0x7f100001;
        public static final int disabled_accounts_context = 0x7f100003;
        public static final int folder_context = 0x7f100004;
        public static final int folder_list_option = 0x7f100005;
        public static final int folder_select_option = 0x7f100006;
        public static final int manage_identities_context = 0x7f10000b;
        public static final int manage_identities_option = 0x7f10000c;
        public static final int message_compose_option = 0x7f10000d;
        public static final int message_list_context = 0x7f10000e;
        public static final int message_list_item_context = 0x7f10000f;
        public static final int message_list_option = 0x7f100010;
    }

    public static final class plurals {

        public static final int dialog_confirm_delete_messages = 0x7f090000;
        public static final int dialog_confirm_spam_message = 0x7f090001;
        public static final int settings_import_accounts = 0x7f090002;
        public static final int settings_import_server_passwords = 0x7f090003;
        public static final int settings_import_setting_passwords = 0x7f090004;
    }

    public static final class layout {

        public static final int accessible_email_content = 0x7f030018;
        public static final int account_list = 0x7f030019;
        public static final int account_setup_account_type = 0x7f03001a;
        public static final int account_setup_basics = 0x7f03001b;
        public static final int account_setup_check_settings = 0x7f03001c;
        public static final int account_setup_composition = 0x7f03001d;
        public static final int account_setup_incoming = 0x7f03001e;
        public static final int account_setup_names = 0x7f03001f;
        public static final int account_setup_options = 0x7f030020;
        public static final int account_setup_outgoing = 0x7f030021;
        public static final int accounts = 0x7f030022;
        public static final int accounts_folders_icons = 0x7f030023;
        public static final int accounts_item = 0x7f030024;
        public static final int accounts_password_prompt = 0x7f030025;
        public static final int actionbar_custom = 0x7f030027;
        public static final int actionbar_indeterminate_progress_actionview = 0x7f030028;
        public static final int choose_account_item = 0x7f03003a;
        public static final int choose_identity_item = 0x7f03003b;
        public static final int com_facebook_activity_layout = 0x7f03003d;
        public static final int com_facebook_login_fragment = 0x7f03003e;
        public static final int com_facebook_tooltip_bubble = 0x7f03003f;
        public static final int content_form_type = 0x7f030040;
        public static final int content_list_item = 0x7f030041;
        public static final int content_mail_list_item = 0x7f030042;
        public static final int date_settings_item = 0x7f030044;
        public static final int edit_identity = 0x7f030048;
        public static final int email_address_list = 0x7f030049;
        public static final int email_address_list_item = 0x7f03004a;
        public static final int empty_message_view = 0x7f03004b;
        public static final int folder_list = 0x7f03004f;
        public static final int folder_list_item = 0x7f030050;
        public static final int fragment_display_html_mail = 0x7f030052;
        public static final int fragment_expo_image = 0x7f030053;
        public static final int fragment_native_camera = 0x7f030054;
        public static final int layout_list_item = 0x7f03007d;
        public static final int layout_list_item_multiline = 0x7f03007e;
        public static final int layout_topbar = 0x7f03007f;
        public static final int layout_topbar_large = 0x7f030080;
        public static final int layout_topbar_large_item = 0x7f030081;
        public static final int list_content_simple = 0x7f030082;
        public static final int message = 0x7f03008c;
        public static final int message_compose = 0x7f03008d;
        public static final int message_compose_attachment = 0x7f03008e;
        public static final int message_list = 0x7f03008f;
        public static final int message_list_fragment = 0x7f030090;
        public static final int message_list_item = 0x7f030091;
        public static final int message_list_item_footer = 0x7f030092;
        public static final int message_view_attachment = 0x7f030093;
        public static final int message_view_crypto_layout = 0x7f030094;
        public static final int message_view_header = 0x7f030095;
        public static final int message_view_openpgp_layout = 0x7f030096;
        public static final int messenger_button_send_blue_large = 0x7f030097;
        public static final int messenger_button_send_blue_round = 0x7f030098;
        public static final int messenger_button_send_blue_small = 0x7f030099;
        public static final int messenger_button_send_white_large = 0x7f03009a;
        public static final int messenger_button_send_white_round = 0x7f03009b;
        public static final int messenger_button_send_white_small = 0x7f03009c;
        public static final int playstore_subs_item_layout = 0x7f0300bd;
        public static final int recipient_dropdown_item = 0x7f0300c6;
        public static final int slider_preference_dialog = 0x7f0300e3;
        public static final int split_message_list = 0x7f0300e4;
        public static final int tcv_layout_zoomkeyboard = 0x7f030102;
        public static final int garleza_main_container = 0x7f030125;
        public static final int garleza_softkeyboard = 0x7f030140;
        public static final int unread_widget_layout = 0x7f030149;
        public static final int upgrade_databases = 0x7f03014a;
        public static final int welcome_message = 0x7f03014d;
        public static final int wizard_cancel = 0x7f03014e;
        public static final int wizard_done = 0x7f03014f;
        public static final int wizard_next = 0x7f030150;
        public static final int wizard_setup = 0x7f030151;
        public static final int wizard_welcome = 0x7f030152;
    }
}
