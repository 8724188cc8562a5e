package com.garleza.sms;

public final class R {
public static final class string {
	
	public final static int airplane_mode_on = 2131168692;
	
	public final static int app_rating_popup_enjoying_message_display = 2131165608;
	
	public final static int app_rating_popup_feedback_message_display = 2131165610;
	
	public final static int app_rating_popup_feedback_mail_address = 2131168702;
	
	public final static int app_rating_popup_feedback_mail_object = 2131165609;
	
	public final static int app_rating_popup_remindlater_message_display = 2131165611;
	
	public final static int app_rating_popup_review_message_display = 2131165612;
	
	public final static int auto_time = 2131168693;
	
	public final static int auto_time_zone = 2131168694;
	
	public final static int bcc_label = 2131165627;
	
	public final static int beginEditTextAudio = 2131165628;
	
	public final static int braille_topbar_battery_charging = 2131165630;
	
	public final static int braille_topbar_bluetooth = 2131165631;
	
	public final static int braille_topbar_gps = 2131165632;
	
	public final static int braille_topbar_network = 2131165633;
	
	public final static int braille_topbar_network_airplane = 2131165634;
	
	public final static int braille_topbar_network_nosim = 2131165635;
	
	public final static int braille_topbar_off = 2131165636;
	
	public final static int braille_topbar_on = 2131165637;
	
	public final static int braille_topbar_wifi = 2131165638;
	
	public final static int cannot_get_details = 2131165644;
	
	public static final int color_main_BlackWhite = 2131168763;
	
	public static final int color_main_WhiteBlack = 2131168764;
	
	public static final int color_main_YellowBlack = 2131168765;
	
	public static final int color_main_YellowBlue = 2131168766;
	
	public final static int com_facebook_image_download_unknown_error = 2131165235;
	public final static int com_facebook_internet_permission_error_message = 2131165236;
	public final static int com_facebook_internet_permission_error_title = 2131165237;
	public final static int com_facebook_like_button_liked = 2131165238;
	public final static int com_facebook_like_button_not_liked = 2131165239;
	public final static int com_facebook_loading = 2131165240;
	public final static int com_facebook_loginview_cancel_action = 2131165241;
	public final static int com_facebook_loginview_log_in_button = 2131165242;
	public final static int com_facebook_loginview_log_in_button_long = 2131165243;
	public final static int com_facebook_loginview_log_out_action = 2131165244;
	public final static int com_facebook_loginview_log_out_button = 2131165245;
	public final static int com_facebook_loginview_logged_in_as = 2131165246;
	public final static int com_facebook_loginview_logged_in_using_facebook = 2131165247;
	public final static int com_facebook_send_button_text = 2131165248;
	public final static int com_facebook_share_button_text = 2131165249;
	public final static int com_facebook_tooltip_default = 2131165250;
	
	public final static int common_google_play_services_enable_button = 2131165251;
	public final static int common_google_play_services_enable_text = 2131165252;
	public final static int common_google_play_services_enable_title = 2131165253;
	public final static int common_google_play_services_install_button = 2131165254;
	public final static int common_google_play_services_install_text_phone = 2131165255;
	public final static int common_google_play_services_install_text_tablet = 2131165256;
	public final static int common_google_play_services_install_title = 2131165257;
	public final static int common_google_play_services_notification_ticker = 2131165258;
	public final static int common_google_play_services_unknown_issue = 2131165259;
	public final static int common_google_play_services_unsupported_text = 2131165260;
	public final static int common_google_play_services_unsupported_title = 2131165261;
	public final static int common_google_play_services_update_button = 2131165262;
	public final static int common_google_play_services_update_text = 2131165263;
	public final static int common_google_play_services_update_title = 2131165264;
	public final static int common_google_play_services_updating_text = 2131165265;
	public final static int common_google_play_services_updating_title = 2131165266;
	public final static int common_google_play_services_wear_update_text = 2131165267;
	public final static int common_open_on_phone = 2131165268;
	public final static int common_signin_button_text = 2131165269;
	public final static int common_signin_button_text_long = 2131165270;
	
	public final static int confirm_delete_conversation = 2131165668;
	
	public final static int data_roaming = 2131168695;
	
	public final static int dateInformationDay_display = 2131165678;
	
	public final static int dateInformationDay_read = 2131165679;
	
	public final static int dateInformationHour_display = 2131165680;
	
	public final static int dateInformationHour_read = 2131165681;
	
	public final static int dateInformationMinute_display = 2131165682;
	
	public final static int dateInformationMinute_read = 2131165683;
	
	public final static int dateInformationMonth_display = 2131165684;
	
	public final static int dateInformationMonth_read = 2131165685;
	
	public final static int dateInformationSecond_display = 2131165686;
	
	public final static int dateInformationSecond_read = 2131165687;
	
	public final static int dateInformationYear_display = 2131165688;
	
	public final static int dateInformationYear_read = 2131165689;
	
	public final static int dateItemButtonValidation_display = 2131165690;
	
	public final static int dateItemButtonValidation_read = 2131165691;
	
	public final static int dateItemInvalidIntervalAnd_display = 2131165692;
	
	public final static int dateItemInvalidInterval_display = 2131165693;
	
	public final static int dateItemInvalidMonthDayOutOfBound1_display = 2131165694;
	
	public final static int dateItemInvalidMonthDayOutOfBound2_display = 2131165695;
	
	public final static int dateItemInvalidStart_display = 2131165696;
	
	public final static int dateItemSettingsTitle_display = 2131165697;
	
	public final static int dateMainSettingsTitle_display = 2131165698;
	
	public final static int dateMainSettingsTitle_read = 2131165699;
	
	public final static int delivered_label = 2131165716;
	
	public final static int download = 2131165732;
	
	public final static int downloading = 2131165733;
	
	public final static int editTextHiddenChar = 2131165735;
	
	public final static int emptyTextAudio = 2131165751;
	
	public final static int endEditTextAudio = 2131165753;
	
	public final static int error_code_label = 2131165756;
	
	public final static int exit_message_display = 2131165759;
	
	public final static int expire_on = 2131165760;
	
	public final static int from_label = 2131165829;
	
	public final static int genericListMenuPosition = 2131165833;
	
	public final static int generic_word_disabled = 2131165834;
	
	public final static int generic_word_enabled = 2131165835;
	
	public final static int generic_word_loading = 2131165836;
	
	public final static int generic_word_unread = 2131165837;
	
	public final static int hidden_sender_address = 2131165893;
	
	public final static int keyboard_del = 2131169007;
	
	public final static int keyboard_down = 2131169008;
	
	public final static int keyboard_eight = 2131169009;
	
	public final static int keyboard_eleven = 2131169010;
	
	public final static int keyboard_five = 2131169011;
	
	public final static int keyboard_four = 2131169012;
	
	public final static int keyboard_globalmenu = 2131169013;
	
	public final static int keyboard_infos = 2131169014;
	
	public final static int keyboard_menu = 2131169015;
	
	public final static int keyboard_mode = 2131169016;
	
	public final static int keyboard_nine = 2131169017;
	
	public final static int keyboard_no = 2131168652;
	
	public final static int keyboard_one = 2131169018;
	
	public final static int keyboard_picker_languages_da_action = 2131169019;
	
	public final static int keyboard_picker_languages_da_display = 2131165919;
	
	public final static int keyboard_picker_languages_de_action = 2131169020;
	
	public final static int keyboard_picker_languages_de_display = 2131165920;
	
	public final static int keyboard_picker_languages_en_action = 2131169021;
	
	public final static int keyboard_picker_languages_en_display = 2131165921;
	
	public final static int keyboard_picker_languages_es_action = 2131169022;
	
	public final static int keyboard_picker_languages_es_display = 2131165922;
	
	public final static int keyboard_picker_languages_fi_action = 2131169023;
	
	public final static int keyboard_picker_languages_fi_display = 2131165923;
	
	public final static int keyboard_picker_languages_fr_action = 2131169024;
	
	public final static int keyboard_picker_languages_fr_display = 2131165924;
	
	public final static int keyboard_picker_languages_it_action = 2131169025;
	
	public final static int keyboard_picker_languages_it_display = 2131165925;
	
	public final static int keyboard_picker_languages_nb_action = 2131169026;
	
	public final static int keyboard_picker_languages_nl_action = 2131169027;
	
	public final static int keyboard_picker_languages_nl_display = 2131165926;
	
	public final static int keyboard_picker_languages_no_display = 2131165927;
	
	public final static int keyboard_picker_languages_pt_action = 2131169028;
	
	public final static int keyboard_picker_languages_pt_display = 2131165928;
	
	public final static int keyboard_picker_languages_sv_action = 2131169029;
	
	public final static int keyboard_picker_languages_sv_display = 2131165929;
	
	public final static int keyboard_picker_languages_title_display = 2131165930;
	
	public final static int keyboard_picker_menu_abcdefkeyboard_action = 2131169030;
	
	public final static int keyboard_picker_menu_abcdefkeyboard_display = 2131165931;
	
	public final static int keyboard_picker_menu_chooselanguage_action = 2131169031;
	
	public final static int keyboard_picker_menu_chooselanguage_display = 2131165932;
	
	public final static int keyboard_picker_menu_classickeyboard_action = 2131169032;
	
	public final static int keyboard_picker_menu_classickeyboard_display = 2131165933;
	
	public final static int keyboard_picker_menu_softkeyboard_action = 2131169033;
	
	public final static int keyboard_picker_menu_softkeyboard_display = 2131165934;
	
	public final static int keyboard_picker_menu_suggestions_action = 2131169034;
	
	public final static int keyboard_picker_menu_suggestions_display = 2131165935;
	
	public final static int keyboard_picker_menu_title_display = 2131165936;
	
	public final static int keyboard_questionmark = 2131169035;
	
	public final static int keyboard_seven = 2131169036;
	
	public final static int keyboard_sharp = 2131169037;
	
	public final static int keyboard_six = 2131169038;
	
	public final static int keyboard_star = 2131169039;
	
	public final static int keyboard_ten = 2131169040;
	
	public final static int keyboard_three = 2131169041;
	
	public final static int keyboard_twelve = 2131169042;
	
	public final static int keyboard_two = 2131169043;
	
	public final static int keyboard_type_contextual = 2131165937;
	
	public final static int keyboard_type_dialer = 2131165938;
	
	public final static int keyboard_type_filter = 2131165939;
	
	public final static int keyboard_type_letter_lower = 2131165940;
	
	public final static int keyboard_type_letter_upper = 2131165941;
	
	public final static int keyboard_type_menu = 2131165942;
	
	public final static int keyboard_type_numeric = 2131165943;
	
	public final static int keyboard_type_numeric_hidden = 2131165944;
	
	public final static int keyboard_up = 2131169044;
	
	public final static int keyboard_vocalize = 2131169045;
	
	public final static int keyboard_vocalizeoff = 2131169046;
	
	public final static int keyboard_yes = 2131169047;
	
	public final static int keyboard_zero = 2131169048;
	
	public final static int kilobyte = 2131165945;
	
	public final static int let_s_talk_display = 2131165949;
	
	public final static int let_s_talk_read = 2131169052;
	
	public final static int licence_check_licence_banned_message_display = 2131165950;
	
	public final static int licence_check_licence_brief_connexion_error_message_display = 2131165951;
	
	public final static int licence_check_licence_host_unreachable_error_message_display = 2131165952;
	
	public final static int licence_check_licence_insufficient_message_display = 2131165953;
	
	public final static int licence_check_licence_invalid_message_display = 2131165954;
	
	public final static int licence_check_licence_success_message_display = 2131165955;
	
	public final static int licence_check_licence_unknown_error_message_display = 2131165956;
	
	public final static int licence_check_loading_message_display = 2131165957;
	
	public final static int licence_enter_licence_serial_title_display = 2131165958;
	
	public final static int licence_enter_licence_serial_title_read = 2131165959;
	
	public final static int licence_enter_licence_upgrade_serial_title_display = 2131165960;
	
	public final static int licence_enter_licence_upgrade_serial_title_read = 2131165961;
	
	public final static int licence_error_settings_not_installed_display = 2131165962;
	
	public final static int licence_error_settings_not_updated_display = 2131165963;
	
	public final static int list_item_selected_display = 2131169053;
	
	public final static int list_item_selected_read = 2131165964;
	
	public final static int listfilter_no_results = 2131165965;
	
	public final static int listmenu_no_results = 2131165966;
	
	public final static int listmenu_suffix_of = 2131165968;
	
	public final static int menu_conversation_options = 2131165990;
	
	public final static int menu_popup_yes_action = 2131169068;
	
	public final static int message_class_label = 2131165993;
	
	public final static int message_details_title = 2131166017;
	
	public final static int message_size_label = 2131166025;
	
	public final static int message_type_label = 2131166028;
	
	public final static int messenger_send_button_text = 2131165271;
	
	public final static int multimedia_message = 2131166056;
	
	public final static int multimedia_notification = 2131166057;
	
	public final static int no_mobile_network_available_display = 2131166062;
	
	public final static int no_network_airplane_mode_enabled_display = 2131166063;
	
	public final static int no_subject_view = 2131166065;
	
	public final static int playstore_license_freetrial_activated_display = 2131166111;

	public final static int playstore_license_freetrial_details_checkbox_label = 2131166112;

	public final static int playstore_license_freetrial_details_message_display = 2131166113;

	public final static int playstore_license_freetrial_details_title_display = 2131166114;

	public final static int playstore_license_freetrial_error_expired_display = 2131166115;

	public final static int playstore_license_freetrial_error_network_display = 2131166116;

	public final static int playstore_license_freetrial_error_nogoogleaccount_display = 2131166117;

	public final static int playstore_license_freetrial_error_outdatedgms_display = 2131166118;

	public final static int playstore_license_freetrial_error_timemismatch_display = 2131166119;

	public final static int playstore_license_freetrial_error_unknown_display = 2131166120;

	public final static int playstore_license_freetrial_loading_message_display = 2131166121;

	public final static int playstore_license_require_base_subscription_message_display = 2131166122;

	public final static int playstore_license_require_base_subscription_title_display = 2131166123;

	public final static int playstore_license_subscription_activate_freetrial_display = 2131166124;

	public final static int playstore_license_subscription_base_annually_details_display = 2131166125;

	public final static int playstore_license_subscription_base_annually_display = 2131166126;

	public final static int playstore_license_subscription_base_monthly_details_display = 2131166127;

	public final static int playstore_license_subscription_base_monthly_display = 2131166128;

	public final static int playstore_license_subscription_details_title_display = 2131166129;

	public final static int playstore_license_subscription_insertserial_display = 2131166130;

	public final static int playstore_license_subscription_moreinfos_details_display = 2131166131;

	public final static int playstore_license_subscription_moreinfos_display = 2131166132;

	public final static int playstore_license_subscription_moreinfos_title_display = 2131166133;

	public final static int playstore_license_subscription_title_display = 2131166134;
	
	public final static int pref_title_mms_auto_retrieval = 2131166135;
	
	public final static int pref_title_mms_retrieval_during_roaming = 2131166136;
	
	public final static int priority_high = 2131166141;
	
	public final static int priority_label = 2131166142;
	
	public final static int priority_low = 2131166143;
	
	public final static int priority_normal = 2131166144;
	
	public final static int received_label = 2131166163;
	
	public final static int saved_label = 2131166181;
	
	public final static int sending_message = 2131166198;
	
	public final static int sent_label = 2131166200;

	public final static int sim_absent = 2131166247;
	
	public final static int subject_label = 2131166297;

	public final static int t2s_topbar_airplane_mode_enabled = 2131166298;
	
	public final static int t2s_topbar_bluetooth_connected = 2131166299;

	public final static int t2s_topbar_charging_display = 2131166300;

	public final static int t2s_topbar_close_button = 2131166301;

	public final static int t2s_topbar_gps = 2131166302;

	public final static int t2s_topbar_network_strength = 2131166303;

	public final static int t2s_topbar_network_type_and_strength = 2131166304;

	public final static int t2s_topbar_percent = 2131166305;

	public final static int t2s_topbar_wifi = 2131166306;

	public final static int t2s_voicereco_audio_error_display = 2131166307;

	public final static int t2s_voicereco_cancel_display = 2131166308;

	public final static int t2s_voicereco_networkerror_display = 2131166309;

	public final static int t2s_voicereco_no_match_error_display = 2131166310;

	public final static int t2s_voicereco_server_error_display = 2131166311;

	public final static int t2s_voicereco_timeout_error_display = 2131166312;

	public final static int t2s_voicereco_unavailable_display = 2131166313;

	public final static int tcv_zoomkeyboard_spellcheck_error_shortmessage = 2131166315;

	public final static int tcv_zoomkeyboard_texttoread_accent_acute = 2131169349;

	public final static int tcv_zoomkeyboard_texttoread_accent_cedil = 2131169350;

	public final static int tcv_zoomkeyboard_texttoread_accent_circ = 2131169351;

	public final static int tcv_zoomkeyboard_texttoread_accent_grave = 2131169352;

	public final static int tcv_zoomkeyboard_texttoread_accent_ring = 2131169353;

	public final static int tcv_zoomkeyboard_texttoread_accent_slash = 2131169354;

	public final static int tcv_zoomkeyboard_texttoread_accent_template = 2131169355;

	public final static int tcv_zoomkeyboard_texttoread_accent_tilde = 2131169356;

	public final static int tcv_zoomkeyboard_texttoread_accent_uml = 2131169357;

	public final static int tcv_zoomkeyboard_texttoread_aelig = 2131169358;

	public final static int tcv_zoomkeyboard_texttoread_altnumber = 2131169359;

	public final static int tcv_zoomkeyboard_texttoread_altpunct = 2131169360;

	public final static int tcv_zoomkeyboard_texttoread_am = 2131169361;

	public final static int tcv_zoomkeyboard_texttoread_backslash = 2131169362;

	public final static int tcv_zoomkeyboard_texttoread_capital_template = 2131169363;

	public final static int tcv_zoomkeyboard_texttoread_cent = 2131169364;

	public final static int tcv_zoomkeyboard_texttoread_confirm = 2131169365;

	public final static int tcv_zoomkeyboard_texttoread_curren = 2131169366;

	public final static int tcv_zoomkeyboard_texttoread_delete = 2131169367;

	public final static int tcv_zoomkeyboard_texttoread_hellip = 2131169368;

	public final static int tcv_zoomkeyboard_texttoread_iexcl = 2131169369;

	public final static int tcv_zoomkeyboard_texttoread_iquest = 2131169370;

	public final static int tcv_zoomkeyboard_texttoread_laquo = 2131169371;

	public final static int tcv_zoomkeyboard_texttoread_mode = 2131169372;

	public final static int tcv_zoomkeyboard_texttoread_oelig = 2131169373;

	public final static int tcv_zoomkeyboard_texttoread_para = 2131169374;

	public final static int tcv_zoomkeyboard_texttoread_pm = 2131169375;

	public final static int tcv_zoomkeyboard_texttoread_raquo = 2131169376;

	public final static int tcv_zoomkeyboard_texttoread_return = 2131169377;

	public final static int tcv_zoomkeyboard_texttoread_sect = 2131169378;

	public final static int tcv_zoomkeyboard_texttoread_shift = 2131169379;

	public final static int tcv_zoomkeyboard_texttoread_space = 2131169380;

	public final static int tcv_zoomkeyboard_texttoread_szlig = 2131169381;

	public final static int tcv_zoomkeyboard_texttoread_vbar = 2131169382;

	public final static int tcv_zoomkeyboard_texttoread_voicetyping = 2131169383;

	public final static int tcv_zoomkeyboard_texttoread_yen = 2131169384;

	public final static int garleza_action_auto_retrieval = 2131169388;
	
	public final static int garleza_action_auto_retrieval_during_roaming = 2131169389;

	public final static int garleza_camera_tts_flash_automatic = 2131166768;

	public final static int garleza_camera_tts_flash_off = 2131166769;

	public final static int garleza_camera_tts_flash_on = 2131166770;

	public final static int garleza_sms_app_name = 2131168358;
	
	public final static int garleza_sms_app_display_attachments_title_display = 2131168357;
	
	public final static int garleza_sms_broadcast_import_failure_display = 2131168359;
	
	public final static int garleza_sms_broadcast_import_successful_display = 2131168360;
	
	public final static int garleza_sms_composer_choose_recipient_type_group = 2131168361;
	
	public final static int garleza_sms_composer_choose_recipient_type_group_action = 2131169929;
	
	public final static int garleza_sms_confirm_suppress_mms_display = 2131168362;
	
	public final static int garleza_sms_conversation_mode_notification_message_display = 2131168363;
	
	public final static int garleza_sms_conversation_string = 2131168364;
	
	public final static int garleza_sms_copy_to_sdcard_fail_display = 2131168365;
	
	public final static int garleza_sms_copy_to_sdcard_success_display = 2131168366;
	
	public final static int garleza_sms_display_urls_title_display = 2131168367;
	
	public final static int garleza_sms_dl_failure_notification = 2131168368;
	
	public final static int garleza_sms_download_later = 2131168369;
	
	public final static int garleza_sms_error_no_message_to_delete_display = 2131168370;
	
	public final static int garleza_sms_exceed_message_size_limitation_display = 2131168371;
	
	public final static int garleza_sms_failed_to_add_media_display = 2131168372;
	
	public final static int garleza_sms_failed_to_add_vcard_display = 2131168373;
	
	public final static int garleza_sms_failed_to_resize_image_display = 2131168374;
	
	public final static int garleza_sms_goto_mms_display = 2131168375;
	
	public final static int garleza_sms_goto_sms_display = 2131168376;
	
	public final static int garleza_sms_invalid_destination = 2131168377;
	
	public final static int garleza_sms_menu_display_details = 2131169930;
	
	public final static int garleza_sms_menu_sms_box_draftbox_display = 2131168378;
	
	public final static int garleza_sms_menu_sms_box_draftbox_action = 2131169931;
	
	public final static int garleza_sms_menu_sms_box_inbox_display = 2131168379;
	
	public final static int garleza_sms_menu_sms_box_inbox_action = 2131169932;
	
	public final static int garleza_sms_menu_sms_box_outbox_display = 2131168380;
	
	public final static int garleza_sms_menu_sms_box_outbox_action = 2131169933;
	
	public final static int garleza_sms_menu_sms_box_remove_display = 2131168381;
	
	public final static int garleza_sms_menu_sms_box_remove_action = 2131169934;
	
	public final static int garleza_sms_menu_sms_box_sendingbox_display = 2131168382;
	
	public final static int garleza_sms_menu_sms_box_sendingbox_action = 2131169935;
	
	public final static int garleza_sms_menu_sms_box_title_display = 2131168383;
	
	public final static int garleza_sms_menu_sms_box_write_display = 2131168384;
	
	public final static int garleza_sms_menu_sms_box_write_action = 2131169936;
	
	public final static int garleza_sms_menu_sms_contextual_title_display = 2131168385;
	
	public final static int garleza_sms_menu_sms_delete_all_msg_display = 2131168386;
	
	public final static int garleza_sms_menu_sms_delete_all = 2131169937;
	
	public final static int garleza_sms_menu_sms_detail_add_to_contacts_display = 2131168387;
	
	public final static int garleza_sms_menu_sms_detail_add_to_contacts_action = 2131169938;
	
	public final static int garleza_sms_menu_sms_detail_call_display = 2131168388;
	
	public final static int garleza_sms_menu_sms_detail_call_action = 2131169939;
	
	public final static int garleza_sms_menu_sms_detail_displaylinks_display = 2131168389;
	
	public final static int garleza_sms_menu_sms_detail_displaylinks_action = 2131169940;
	
	public final static int garleza_sms_menu_sms_detail_forward_display = 2131168390;
	
	public final static int garleza_sms_menu_sms_detail_forward_action = 2131169941;
	
	public final static int garleza_sms_menu_sms_detail_remove_display = 2131168391;
	
	public final static int garleza_sms_menu_sms_detail_remove_action = 2131169942;
	
	public final static int garleza_sms_menu_sms_detail_reply_display = 2131168392;
	
	public final static int garleza_sms_menu_sms_detail_reply_action = 2131169943;
	
	public final static int garleza_sms_menu_sms_goto = 2131169944;
	
	public final static int garleza_sms_menu_sms_parameters_display = 2131168393;
	
	public final static int garleza_sms_menu_sms_parameters_action = 2131169945;
	
	public final static int garleza_sms_message_bad_contact_version_display = 2131168394;
	
	public final static int garleza_sms_message_bad_photo_version_display = 2131168395;
	
	public final static int garleza_sms_message_bad_settings_version_display = 2131168668;
	
	public final static int garleza_sms_message_bad_settings_version_read = 2131168669;
	
	public final static int garleza_sms_message_queued = 2131168396;
	
	public final static int garleza_sms_messagelist_sender_self = 2131168397;
	
	public final static int garleza_sms_mms_draft_title_display = 2131168398;
	
	public final static int garleza_sms_mms_inbox_title_display = 2131168399;
	
	public final static int garleza_sms_mms_mainbox_title_display = 2131168400;
	
	public final static int garleza_sms_mms_outbox_title_display = 2131168401;
	
	public final static int garleza_sms_mms_picture_action_save_display = 2131168402;
	
	public final static int garleza_sms_mms_picture_action_save_action = 2131169946;
	
	public final static int garleza_sms_mms_picture_action_title_display = 2131168403;
	
	public final static int garleza_sms_mms_picture_action_view_display = 2131168404;
	
	public final static int garleza_sms_mms_picture_action_view_action = 2131169947;
	
	public final static int garleza_sms_mms_sending_title_display = 2131168405;
	
	public final static int garleza_sms_mms_string = 2131168406;
	
	public final static int garleza_sms_msg_attachments_removing_success_display = 2131168407;
	
	public final static int garleza_sms_new_notification_mms = 2131168408;
	
	public final static int garleza_sms_no_apn_found_display = 2131168409;
	
	public final static int garleza_sms_no_attachment_display = 2131168410;
	
	public final static int garleza_sms_no_data_mobile = 2131168411;
	
	public final static int garleza_sms_no_recipients_display = 2131168412;
	
	public final static int garleza_sms_no_subject = 2131168413;
	
	public final static int garleza_sms_no_urls_found_display = 2131168414;
	
	public final static int garleza_sms_playstore_license_require_base_subscription_message_prefix = 2131168415;
	
	public final static int garleza_sms_replace_attachment_message_display = 2131168416;
	
	public final static int garleza_sms_save_attachments_display = 2131168417;
	
	public final static int garleza_sms_save_attachments = 2131169948;
	
	public final static int garleza_sms_send_msg_to = 2131168418;
	
	public final static int garleza_sms_send_msg_to_all_recipients = 2131168419;
	
	public final static int garleza_sms_service_message_not_found = 2131168420;
	
	public final static int garleza_sms_service_network_problem = 2131168421;
	
	public final static int garleza_sms_service_not_activated = 2131168422;
	
	public final static int garleza_sms_settings_sounds_notifringtone_title_display = 2131168423;
	
	public final static int garleza_sms_settings_sounds_notifringtone_title_read = 2131168424;
	
	public final static int garleza_sms_settings_sounds_ringtone_title_display = 2131168425;
	
	public final static int garleza_sms_settings_sounds_ringtone_title_read = 2131168426;
	
	public final static int garleza_sms_sms_add_contact_display = 2131168427;
	
	public final static int garleza_sms_sms_add_contact = 2131169949;
	
	public final static int garleza_sms_sms_add_image_display = 2131168428;
	
	public final static int garleza_sms_sms_add_image = 2131169950;
	
	public final static int garleza_sms_sms_attachment_list_type_title_display = 2131168429;
	
	public final static int garleza_sms_sms_change_delivery_report_display = 2131168430;
	
	public final static int garleza_sms_sms_change_notification_sound_display = 2131168431;
	
	public final static int garleza_sms_sms_change_notification_state_display = 2131168432;
	
	public final static int garleza_sms_sms_change_vibrate_display = 2131168433;

	public final static int garleza_sms_sms_choose_mms_display_preference_display = 2131168434;
	
	public final static int garleza_sms_sms_choose_mms_display_preference = 2131169951;
	
	public final static int garleza_sms_sms_compose_new_display = 2131168435;
	
	public final static int garleza_sms_sms_compose_new_read = 2131168436;
	
	public final static int garleza_sms_sms_composer_address_title_display = 2131168437;
	
	public final static int garleza_sms_sms_composer_address_title_read = 2131168438;
	
	public final static int garleza_sms_sms_composer_choose_recipient_multi_title_display = 2131168439;
	
	public final static int garleza_sms_sms_composer_choose_recipient_type_compose_display = 2131168440;
	
	public final static int garleza_sms_sms_composer_choose_recipient_type_compose_action = 2131169952;
	
	public final static int garleza_sms_sms_composer_choose_recipient_type_contact_display = 2131168441;
	
	public final static int garleza_sms_sms_composer_choose_recipient_type_contact_action = 2131169953;
	
	public final static int garleza_sms_sms_composer_choose_recipient_type_title_display = 2131168442;
	
	public final static int garleza_sms_sms_composer_choose_recipient_type_voiceinput_display = 2131168443;
	
	public final static int garleza_sms_sms_composer_choose_recipient_type_voiceinput_action = 2131169954;
	
	public final static int garleza_sms_sms_composer_message_title_display = 2131168444;
	
	public final static int garleza_sms_sms_composer_message_title_read = 2131168445;
	
	public final static int garleza_sms_sms_composer_multi_section_display = 2131168446;
	
	public final static int garleza_sms_sms_composer_multi_section = 2131169955;
	
	public final static int garleza_sms_sms_composer_multi_section_write_message_display = 2131168447;
	
	public final static int garleza_sms_sms_composer_multi_section_write_message = 2131169956;
	
	public final static int garleza_sms_sms_conversation_mode_confirm_disable_display = 2131168448;
	
	public final static int garleza_sms_sms_conversation_mode_confirm_enable_display = 2131168449;
	
	public final static int garleza_sms_sms_conversation_mode_display = 2131168450;
	
	public final static int garleza_sms_sms_conversation_mode = 2131169957;
	
	public final static int garleza_sms_sms_draft_title_display = 2131168451;
	
	public final static int garleza_sms_sms_inbox_title_display = 2131168452;
	
	public final static int garleza_sms_sms_mainbox_title_display = 2131168453;
	
	public final static int garleza_sms_sms_multi_composer_add_attachment_display = 2131168454;
	
	public final static int garleza_sms_sms_multi_composer_add_attachment = 2131169958;
	
	public final static int garleza_sms_sms_multi_composer_add_recipient_display = 2131168455;
	
	public final static int garleza_sms_sms_multi_composer_add_recipients = 2131169959;
	
	public final static int garleza_sms_sms_multi_composer_cancel_display = 2131168456;
	
	public final static int garleza_sms_sms_multi_composer_cancel = 2131169960;
	
	public final static int garleza_sms_sms_multi_composer_cancel_message_display = 2131168457;
	
	public final static int garleza_sms_sms_multi_composer_delete_attachment_display = 2131168458;
	
	public final static int garleza_sms_sms_multi_composer_delete_attachment = 2131169961;
	
	public final static int garleza_sms_sms_multi_composer_display_attachments_display = 2131168459;
	
	public final static int garleza_sms_sms_multi_composer_display_attachments = 2131169962;
	
	public final static int garleza_sms_sms_multi_composer_display_recipients_display = 2131168460;
	
	public final static int garleza_sms_sms_multi_composer_display_recipients = 2131169963;
	
	public final static int garleza_sms_sms_multi_composer_display_recipients_title_display = 2131168461;
	
	public final static int garleza_sms_sms_multi_composer_list_recipient_message_display = 2131168462;
	
	public final static int garleza_sms_sms_multi_composer_multi_send_error_display = 2131168463;
	
	public final static int garleza_sms_sms_multi_composer_submit_display = 2131168464;
	
	public final static int garleza_sms_sms_multi_composer_submit_read = 2131168465;
	
	public final static int garleza_sms_sms_multi_composer_submit = 2131169964;
	
	public final static int garleza_sms_sms_multi_composer_title_display = 2131168466;
	
	public final static int garleza_sms_sms_outbox_title_display = 2131168467;
	
	public final static int garleza_sms_sms_parameters_title_display = 2131168468;
	
	public final static int garleza_sms_sms_parameters_vibrate = 2131169968;
	
	public final static int garleza_sms_sms_parameters_deliveryreport = 2131169965;
	
	public final static int garleza_sms_sms_parameters_notif_sound = 2131169966;
	
	public final static int garleza_sms_sms_parameters_notif_state = 2131169967;
	
	public final static int garleza_sms_sms_read_no = 2131168469;
	
	public final static int garleza_sms_sms_sending_title_display = 2131168470;
	
	public final static int garleza_sms_string_delivered = 2131168471;
	
	public final static int garleza_sms_string_draft = 2131168473;
	
	public final static int garleza_sms_string_failed = 2131168475;
	
	public final static int garleza_sms_string_others = 2131168476;
	
	public final static int garleza_sms_string_disabled_display = 2131168472;
	
	public final static int garleza_sms_string_enabled_display = 2131168474;
	
	public final static int garleza_sms_string_unknown_display = 2131168477;
	
	public final static int garleza_sms_thread_list = 2131168478;
	
	public final static int garleza_sms_too_many_recipients_display = 2131168479;
	
	public final static int garleza_sms_type_image_display = 2131168480;
	
	public final static int garleza_sms_type_vcard_display = 2131168481;
	
	public final static int garleza_sms_unknow_address = 2131168482;
	
	public final static int garleza_sms_unknown_sender = 2131168483;
	
	public final static int garleza_sms_unsupported_media_format_display = 2131168484;
	
	public final static int garleza_sms_warning_delete_step_1_display = 2131168485;
	
	public final static int garleza_sms_warning_import_contact_display = 2131168486;
	
	public final static int garleza_sms_warning_not_default_sms_app_display = 2131168487;
	
	public final static int garleza_sms_warning_notification_disabled_display = 2131168488;
	
	public final static int garleza_sms_warning_save_draft_display = 2131168489;
	
	public final static int garleza_softkeyboard_texttoread_accent_acute = 2131168646;
	
	public final static int garleza_softkeyboard_texttoread_accent_cedil = 2131168670;
	
	public final static int garleza_softkeyboard_texttoread_accent_circ = 2131168671;
	
	public final static int garleza_softkeyboard_texttoread_accent_grave = 2131168672;
	
	public final static int garleza_softkeyboard_texttoread_accent_ring = 2131168673;
	
	public final static int garleza_softkeyboard_texttoread_accent_slash = 2131168674;
	
	public final static int garleza_softkeyboard_texttoread_accent_template = 2131168490;
	
	public final static int garleza_softkeyboard_texttoread_accent_tilde = 2131168647;
	
	public final static int garleza_softkeyboard_texttoread_accent_uml = 2131168641;
	
	public final static int garleza_softkeyboard_texttoread_aelig = 2131168675;
	
	public final static int garleza_softkeyboard_texttoread_altnumber = 2131168491;
	
	public final static int garleza_softkeyboard_texttoread_altpunct = 2131168676;
	
	public final static int garleza_softkeyboard_texttoread_am = 2131169969;
	
	public final static int garleza_softkeyboard_texttoread_backslash = 2131168677;
	
	public final static int garleza_softkeyboard_texttoread_capital_template = 2131168492;
	
	public final static int garleza_softkeyboard_texttoread_cent = 2131168678;
	
	public final static int garleza_softkeyboard_texttoread_confirm = 2131168679;
	
	public final static int garleza_softkeyboard_texttoread_curren = 2131168680;
	
	public final static int garleza_softkeyboard_texttoread_delete = 2131168681;
	
	public final static int garleza_softkeyboard_texttoread_hellip = 2131168682;
	
	public final static int garleza_softkeyboard_texttoread_iexcl = 2131168648;
	
	public final static int garleza_softkeyboard_texttoread_iquest = 2131168649;
	
	public final static int garleza_softkeyboard_texttoread_laquo = 2131168683;
	
	public final static int garleza_softkeyboard_texttoread_mode = 2131168684;
	
	public final static int garleza_softkeyboard_texttoread_oelig = 2131168685;
	
	public final static int garleza_softkeyboard_texttoread_para = 2131168686;
	
	public final static int garleza_softkeyboard_texttoread_pm = 2131169970;
	
	public final static int garleza_softkeyboard_texttoread_raquo = 2131168687;
	
	public final static int garleza_softkeyboard_texttoread_return = 2131168493;
	
	public final static int garleza_softkeyboard_texttoread_sect = 2131168650;
	
	public final static int garleza_softkeyboard_texttoread_shift = 2131168688;
	
	public final static int garleza_softkeyboard_texttoread_space = 2131168494;
	
	public final static int garleza_softkeyboard_texttoread_szlig = 2131168642;
	
	public final static int garleza_softkeyboard_texttoread_vbar = 2131168643;
	
	public final static int garleza_softkeyboard_texttoread_voicetyping = 2131168689;
	
	public final static int garleza_softkeyboard_texttoread_yen = 2131168495;
	
	public final static int text_message = 2131168561;
	
	public final static int to_address_label = 2131168565;
	
	public final static int topbar_networktype_2g_display = 2131169984;
	
	public final static int topbar_networktype_3g_display = 2131169985;
	
	public final static int topbar_networktype_3gplus_display = 2131169986;
	
	public final static int topbar_networktype_4g_display = 2131169987;
	
	public final static int topbar_networktype_cdma_display = 2131169988;
	
	public final static int topbar_networktype_edge_display = 2131169989;
	
	public final static int topbar_networktype_gprs_display = 2131169990;
	
	public final static int topbar_networktype_hspa_display = 2131169991;
	
	public final static int topbar_networktype_iden_display = 2131169992;
	
	public final static int topbar_networktype_none_display = 2131169993;
	
	public final static int topbar_networktype_none_read = 2131168570;
	
	public final static int tts_zoom_state_take_picture_fragment = 2131168691;
	
	public final static int tts_zoom_states_take_picture_fragment = 2131168572;
	
	public final static int view_message_details = 2131168583;
	
	public final static int zoomkeyboard_suggestions_error_message = 2131170009;
	}
public static final class raw {
	
	public final static int camera_click = 2131099657;
	
	public final static int tcv_zoomkeyboard_theme_gradient_blackwhite = 2131099685;
	public final static int tcv_zoomkeyboard_theme_gradient_whiteblack = 2131099686;
	public final static int tcv_zoomkeyboard_theme_gradient_yellowblack = 2131099687;
	public final static int tcv_zoomkeyboard_theme_gradient_yellowblue = 2131099688;
	public final static int tcv_zoomkeyboard_theme_plain_blackwhite = 2131099689;
	public final static int tcv_zoomkeyboard_theme_plain_whiteblack = 2131099690;
	public final static int tcv_zoomkeyboard_theme_plain_yellowblack = 2131099691;
	public final static int tcv_zoomkeyboard_theme_plain_yellowblue = 2131099692;
	
	public final static int garleza_classic_blackwhite = 2131099701;
	public final static int garleza_classic_whiteblack = 2131099702;
	public final static int garleza_classic_yellowblack = 2131099703;
	public final static int garleza_classic_yellowblue = 2131099704;
	
	public final static int garleza_keyboard_font = 2131099714;
	
	public final static int garleza_main_blackwhite = 2131099723;
	public final static int garleza_main_whiteblack = 2131099724;
	public final static int garleza_main_yellowblack = 2131099725;
	public final static int garleza_main_yellowblue = 2131099726;
	
	public final static int garleza_sms_binarizedicon = 2131099752;
	public final static int garleza_sms_fail = 2131099753;
	public final static int garleza_sms_volumeincremental = 2131099754;
	
	public final static int garleza_softkeyboard_classic_blackwhite = 2131099755;
	public final static int garleza_softkeyboard_classic_whiteblack = 2131099756;
	public final static int garleza_softkeyboard_classic_yellowblack = 2131099757;
	public final static int garleza_softkeyboard_classic_yellowblue = 2131099758;
	
	public final static int garleza_softkeyboard_font = 2131099759;
	
	public final static int garleza_softkeyboard_main_blackwhite = 2131099760;
	public final static int garleza_softkeyboard_main_whiteblack = 2131099761;
	public final static int garleza_softkeyboard_main_yellowblack = 2131099762;
	public final static int garleza_softkeyboard_main_yellowblue = 2131099763;
	
	public final static int gtm_analytics = 2131099670;
	
	public final static int effect_tick = 2131099667;
	}
public static final class drawable {
	
	public final static int airplane = 2130837579;
	public final static int battery_level_0 = 2130837609;
	public final static int battery_level_100 = 2130837610;
	public final static int battery_level_25 = 2130837611;
	public final static int battery_level_50 = 2130837612;
	public final static int battery_level_75 = 2130837613;
	public final static int battery_level_charging_0 = 2130837614;
	public final static int battery_level_charging_100 = 2130837615;
	public final static int battery_level_charging_25 = 2130837616;
	public final static int battery_level_charging_50 = 2130837617;
	public final static int battery_level_charging_75 = 2130837618;
	public final static int bluetooth_on = 2130837629;
	public final static int clock = 2130837706;
	public final static int com_facebook_button_background = 2130837713;
	public final static int com_facebook_button_icon = 2130837714;
	public final static int com_facebook_button_like_background = 2130837715;
	public final static int com_facebook_button_like_icon_selected = 2130837716;
	public final static int com_facebook_button_login_silver_background = 2130837717;
	public final static int com_facebook_button_send_background = 2130837718;
	public final static int com_facebook_button_send_icon = 2130837719;
	public final static int com_facebook_close = 2130837720;
	public final static int com_facebook_profile_picture_blank_portrait = 2130837721;
	public final static int com_facebook_profile_picture_blank_square = 2130837722;
	public final static int com_facebook_tooltip_black_background = 2130837723;
	public final static int com_facebook_tooltip_black_bottomnub = 2130837724;
	public final static int com_facebook_tooltip_black_topnub = 2130837725;
	public final static int com_facebook_tooltip_black_xout = 2130837726;
	public final static int com_facebook_tooltip_blue_background = 2130837727;
	public final static int com_facebook_tooltip_blue_bottomnub = 2130837728;
	public final static int com_facebook_tooltip_blue_topnub = 2130837729;
	public final static int com_facebook_tooltip_blue_xout = 2130837730;
	public final static int common_full_open_on_phone = 2130837731;
	public final static int common_google_signin_btn_icon_dark = 2130837732;
	public final static int common_google_signin_btn_icon_dark_disabled = 2130837733;
	public final static int common_google_signin_btn_icon_dark_focused = 2130837734;
	public final static int common_google_signin_btn_icon_dark_normal = 2130837735;
	public final static int common_google_signin_btn_icon_dark_pressed = 2130837736;
	public final static int common_google_signin_btn_icon_light = 2130837737;
	public final static int common_google_signin_btn_icon_light_disabled = 2130837738;
	public final static int common_google_signin_btn_icon_light_focused = 2130837739;
	public final static int common_google_signin_btn_icon_light_normal = 2130837740;
	public final static int common_google_signin_btn_icon_light_pressed = 2130837741;
	public final static int common_google_signin_btn_text_dark = 2130837742;
	public final static int common_google_signin_btn_text_dark_disabled = 2130837743;
	public final static int common_google_signin_btn_text_dark_focused = 2130837744;
	public final static int common_google_signin_btn_text_dark_normal = 2130837745;
	public final static int common_google_signin_btn_text_dark_pressed = 2130837746;
	public final static int common_google_signin_btn_text_light = 2130837747;
	public final static int common_google_signin_btn_text_light_disabled = 2130837748;
	public final static int common_google_signin_btn_text_light_focused = 2130837749;
	public final static int common_google_signin_btn_text_light_normal = 2130837750;
	public final static int common_google_signin_btn_text_light_pressed = 2130837751;
	public final static int common_ic_googleplayservices = 2130837752;
	public final static int common_plus_signin_btn_icon_dark = 2130837753;
	public final static int common_plus_signin_btn_icon_dark_disabled = 2130837754;
	public final static int common_plus_signin_btn_icon_dark_focused = 2130837755;
	public final static int common_plus_signin_btn_icon_dark_normal = 2130837756;
	public final static int common_plus_signin_btn_icon_dark_pressed = 2130837757;
	public final static int common_plus_signin_btn_icon_light = 2130837758;
	public final static int common_plus_signin_btn_icon_light_disabled = 2130837759;
	public final static int common_plus_signin_btn_icon_light_focused = 2130837760;
	public final static int common_plus_signin_btn_icon_light_normal = 2130837761;
	public final static int common_plus_signin_btn_icon_light_pressed = 2130837762;
	public final static int common_plus_signin_btn_text_dark = 2130837763;
	public final static int common_plus_signin_btn_text_dark_disabled = 2130837764;
	public final static int common_plus_signin_btn_text_dark_focused = 2130837765;
	public final static int common_plus_signin_btn_text_dark_normal = 2130837766;
	public final static int common_plus_signin_btn_text_dark_pressed = 2130837767;
	public final static int common_plus_signin_btn_text_light = 2130837768;
	public final static int common_plus_signin_btn_text_light_disabled = 2130837769;
	public final static int common_plus_signin_btn_text_light_focused = 2130837770;
	public final static int common_plus_signin_btn_text_light_normal = 2130837771;
	public final static int common_plus_signin_btn_text_light_pressed = 2130837772;
	public final static int custom_scrollbar_black = 2130837775;
	public final static int custom_scrollbar_white = 2130837776;
	public final static int custom_scrollbar_yellow = 2130837777;
	public final static int divider_black = 2130837788;
	public final static int divider_white = 2130837792;
	public final static int divider_yellow = 2130837793;
	public final static int gps_on = 2130837836;
	public final static int images0 = 2130838001;
	public final static int images1 = 2130838002;
	public final static int images2 = 2130838003;
	public final static int images3 = 2130838004;
	public final static int images4 = 2130838005;
	public final static int images5 = 2130838006;
	public final static int messenger_bubble_large_blue = 2130838033;
	public final static int messenger_bubble_large_white = 2130838034;
	public final static int messenger_bubble_small_blue = 2130838035;
	public final static int messenger_bubble_small_white = 2130838036;
	public final static int messenger_button_blue_bg_round = 2130838037;
	public final static int messenger_button_blue_bg_selector = 2130838038;
	public final static int messenger_button_send_round_shadow = 2130838039;
	public final static int messenger_button_white_bg_round = 2130838040;
	public final static int messenger_button_white_bg_selector = 2130838041;
	public final static int no_sim = 2130838074;
	public final static int refreshicon = 2130838150;
	public final static int silent = 2130838168;
	public final static int speaker = 2130838171;
	public final static int garleza_sms = 2130838278;
	public final static int garleza_sms_ic_missing_thumbnail_picture = 2130838279;
	public final static int garleza_sms_ic_missing_thumbnail_video = 2130838280;
	public final static int garleza_softkeyboard_noshape = 2130838281;
	public final static int transparent_pixel = 2130838301;
	public final static int vibrate = 2130838320;
	public final static int voiceshareicon = 2130838321;
	public final static int wifi_0 = 2130838332;
	public final static int wifi_1 = 2130838333;
	public final static int wifi_2 = 2130838334;
	public final static int wifi_3 = 2130838335;
	public final static int wifi_4 = 2130838336;
	}
public static final class array {
	
	public final static int app_rating_popup_enjoying_message = 2131230806;
	
	public final static int app_rating_popup_feedback_message = 2131230807;
	
	public final static int app_rating_popup_remindlater_message = 2131230808;
	
	public final static int app_rating_popup_review_message = 2131230809;
	
	public final static int content_yes = 2131230815;
	
	public final static int dateInformationDay = 2131230816;
	
	public final static int dateInformationHour = 2131230817;
	
	public final static int dateInformationMinute = 2131230818;
	
	public final static int dateInformationMonth = 2131230819;
	
	public final static int dateInformationSecond = 2131230820;
	
	public final static int dateInformationYear = 2131230821;
	
	public final static int dateItemButtonValidation = 2131230822;
	
	public final static int dateItemInvalidInterval = 2131230823;
	
	public final static int dateItemInvalidIntervalAnd = 2131230824;
	
	public final static int dateItemInvalidMonthDayOutOfBound1 = 2131230825;
	
	public final static int dateItemInvalidMonthDayOutOfBound2 = 2131230826;
	
	public final static int dateItemInvalidStart = 2131230827;
	
	public final static int dateItemSettingsTitle = 2131230828;
	
	public final static int dateMainSettingsTitle = 2131230829;
	
	public final static int empty_subject_strings = 2131230720;
	
	public final static int empty_title = 2131230831;
	
	public final static int exit_message = 2131230832;
	
	public final static int keyboard_picker_languages_da = 2131230849;
	
	public final static int keyboard_picker_languages_de = 2131230850;
	
	public final static int keyboard_picker_languages_en = 2131230851;
	
	public final static int keyboard_picker_languages_es = 2131230852;
	
	public final static int keyboard_picker_languages_fi = 2131230853;
	
	public final static int keyboard_picker_languages_fr = 2131230854;
	
	public final static int keyboard_picker_languages_it = 2131230855;
	
	public final static int keyboard_picker_languages_menu = 2131230856;
	
	public final static int keyboard_picker_languages_nb = 2131230857;
	
	public final static int keyboard_picker_languages_nl = 2131230858;
	
	public final static int keyboard_picker_languages_pt = 2131230859;
	
	public final static int keyboard_picker_languages_sv = 2131230860;
	
	public final static int keyboard_picker_languages_title = 2131230861;
	
	public final static int keyboard_picker_menu = 2131230862;
	
	public final static int keyboard_picker_menu_abcdefkeyboard = 2131230863;
	
	public final static int keyboard_picker_menu_chooselanguage = 2131230864;
	
	public final static int keyboard_picker_menu_classickeyboard = 2131230865;
	
	public final static int keyboard_picker_menu_ime_settings = 2131230866;
	
	public final static int keyboard_picker_menu_no_language = 2131230867;
	
	public final static int keyboard_picker_menu_softkeyboard = 2131230868;
	
	public final static int keyboard_picker_menu_suggestions = 2131230869;
	
	public final static int keyboard_picker_menu_title = 2131230870;
	
	public final static int let_s_talk = 2131230871;
	
	public final static int licence_check_licence_banned_message = 2131230872;
	
	public final static int licence_check_licence_brief_connexion_error_message = 2131230873;
	
	public final static int licence_check_licence_host_unreachable_error_message = 2131230874;
	
	public final static int licence_check_licence_insufficient_message = 2131230875;
	
	public final static int licence_check_licence_invalid_message = 2131230876;
	
	public final static int licence_check_licence_success_message = 2131230877;
	
	public final static int licence_check_licence_unknown_error_message = 2131230878;
	
	public final static int licence_check_loading_message = 2131230879;
	
	public final static int licence_enter_licence_serial_title = 2131230880;
	
	public final static int licence_enter_licence_upgrade_serial_title = 2131230881;
	
	public final static int licence_error_settings_not_installed = 2131230882;
	
	public final static int licence_error_settings_not_updated = 2131230883;
	
	public final static int list_item_selected = 2131230884;
	
	public final static int menu_yes = 2131230886;
	
	public final static int no_mobile_network_available = 2131230887;
	
	public final static int no_network_airplane_mode_enabled = 2131230888;
	
	public final static int playstore_license_freetrial_activated = 2131230889;
	public final static int playstore_license_freetrial_details_message = 2131230890;
	public final static int playstore_license_freetrial_details_title = 2131230891;
	public final static int playstore_license_freetrial_error_expired = 2131230892;
	public final static int playstore_license_freetrial_error_network = 2131230893;
	public final static int playstore_license_freetrial_error_nogoogleaccount = 2131230894;
	public final static int playstore_license_freetrial_error_outdatedgms = 2131230895;
	public final static int playstore_license_freetrial_error_timemismatch = 2131230896;
	public final static int playstore_license_freetrial_error_unknown = 2131230897;
	public final static int playstore_license_freetrial_loading_message = 2131230898;
	public final static int playstore_license_require_base_subscription_message = 2131230899;
	public final static int playstore_license_require_base_subscription_title = 2131230900;
	public final static int playstore_license_subscription_activate_freetrial = 2131230901;
	public final static int playstore_license_subscription_base_annually = 2131230902;
	public final static int playstore_license_subscription_base_annually_details = 2131230903;
	public final static int playstore_license_subscription_base_monthly = 2131230904;
	public final static int playstore_license_subscription_base_monthly_details = 2131230905;
	public final static int playstore_license_subscription_details_title = 2131230906;
	public final static int playstore_license_subscription_dev = 2131230907;
	public final static int playstore_license_subscription_dev_details = 2131230908;
	public final static int playstore_license_subscription_insertserial = 2131230909;
	public final static int playstore_license_subscription_moreinfos = 2131230910;
	public final static int playstore_license_subscription_moreinfos_details = 2131230911;
	public final static int playstore_license_subscription_moreinfos_title = 2131230912;
	public final static int playstore_license_subscription_title = 2131230913;
	
	public final static int rom_access_get_airplane_mode_on = 2131230763;
	
	public final static int rom_access_get_auto_time = 2131230764;
	
	public final static int rom_access_get_auto_time_zone = 2131230765;
	
	public final static int rom_access_put_airplane_mode_on = 2131230766;
	
	public final static int rom_access_put_auto_time = 2131230767;
	
	public final static int rom_access_put_auto_time_zone = 2131230768;
	
	public final static int rom_access_get_data_roaming = 2131230769;
	
	public final static int rom_access_put_data_roaming = 2131230770;
	
	public final static int t2s_del = 2131230722;
	public final static int t2s_letter = 2131230723;
	public final static int t2s_paragraph = 2131230724;
	public final static int t2s_sentence = 2131230725;
	public final static int t2s_topbar_charging = 2131230948;
	public final static int t2s_uppercase = 2131230726;
	public final static int t2s_voicereco_audio_error = 2131230949;
	public final static int t2s_voicereco_cancel = 2131230950;
	public final static int t2s_voicereco_networkerror = 2131230951;
	public final static int t2s_voicereco_no_match_error = 2131230952;
	public final static int t2s_voicereco_server_error = 2131230953;
	public final static int t2s_voicereco_timeout_error = 2131230954;
	public final static int t2s_word = 2131230727;

	public final static int garleza_sms_app_display_attachments_menu = 2131232578;
	
	public final static int garleza_sms_app_display_attachments_menu_light = 2131232579;
	
	public final static int garleza_sms_app_display_attachments_menu_with_add = 2131232580;
	
	public final static int garleza_sms_app_display_attachments_menu_with_add_light = 2131232581;
	
	public final static int garleza_sms_app_display_attachments_title = 2131232582;
	
	public final static int garleza_sms_auto_retrieval = 2131232583;
	
	public final static int garleza_sms_auto_retrieval_during_roaming = 2131232584;
	
	public final static int garleza_sms_broadcast_import_failure = 2131232585;
	
	public final static int garleza_sms_broadcast_import_successful = 2131232586;
	
	public final static int garleza_sms_confirm_suppress_mms = 2131232587;
	
	public final static int garleza_sms_copy_to_sdcard_fail = 2131232588;
	
	public final static int garleza_sms_copy_to_sdcard_success = 2131232589;
	
	public final static int garleza_sms_display_urls_title = 2131232590;
	
	public final static int garleza_sms_error_no_message_to_delete = 2131232591;
	
	public final static int garleza_sms_exceed_message_size_limitation = 2131232592;
	
	public final static int garleza_sms_failed_to_add_media = 2131232593;
	
	public final static int garleza_sms_failed_to_add_vcard = 2131232594;
	
	public final static int garleza_sms_failed_to_resize_image = 2131232595;
	
	public final static int garleza_sms_goto_mms = 2131232596;
	
	public final static int garleza_sms_goto_sms = 2131232597;
	
	public final static int garleza_sms_menu_conversations_list = 2131232598;
	
	public final static int garleza_sms_menu_conversations_list_threads_title = 2131232599;
	
	public final static int garleza_sms_menu_display_advanced_details = 2131232600;
	
	public final static int garleza_sms_menu_display_details_title = 2131232601;
	
	public final static int garleza_sms_menu_sms_box = 2131232602;
	
	public final static int garleza_sms_menu_sms_box_contextual = 2131232603;
	
	public final static int garleza_sms_menu_sms_box_draftbox = 2131232604;
	
	public final static int garleza_sms_menu_sms_box_global = 2131232605;
	
	public final static int garleza_sms_menu_sms_box_inbox = 2131232606;
	
	public final static int garleza_sms_menu_sms_box_outbox = 2131232607;
	
	public final static int garleza_sms_menu_sms_box_remove = 2131232608;
	
	public final static int garleza_sms_menu_sms_box_sendingbox = 2131232609;
	
	public final static int garleza_sms_menu_sms_box_title = 2131232610;
	
	public final static int garleza_sms_menu_sms_box_write = 2131232611;
	
	public final static int garleza_sms_menu_sms_contextual_title = 2131232612;
	
	public final static int garleza_sms_menu_sms_delete_all_msg = 2131232613;
	
	public final static int garleza_sms_menu_sms_detail = 2131232614;
	
	public final static int garleza_sms_menu_sms_detail_add_to_contacts = 2131232615;
	
	public final static int garleza_sms_menu_sms_detail_call = 2131232616;
	
	public final static int garleza_sms_menu_sms_detail_displaylinks = 2131232617;
	
	public final static int garleza_sms_menu_sms_detail_forward = 2131232618;
	
	public final static int garleza_sms_menu_sms_detail_light = 2131232619;
	
	public final static int garleza_sms_menu_sms_detail_remove = 2131232620;
	
	public final static int garleza_sms_menu_sms_detail_reply = 2131232621;
	
	public final static int garleza_sms_menu_sms_detail_with_add = 2131232622;
	
	public final static int garleza_sms_menu_sms_detail_with_add_light = 2131232623;
	
	public final static int garleza_sms_menu_sms_goto = 2131232624;
	
	public final static int garleza_sms_menu_sms_parameters = 2131232625;
	
	public final static int garleza_sms_message_bad_contact_version = 2131232626;
	
	public final static int garleza_sms_message_bad_photo_version = 2131232627;
	
	public final static int garleza_sms_message_bad_settings_version = 2131232628;
	
	public final static int garleza_sms_mms_draft_title = 2131232629;
	
	public final static int garleza_sms_mms_inbox_title = 2131232630;
	
	public final static int garleza_sms_mms_mainbox_title = 2131232631;
	
	public final static int garleza_sms_mms_outbox_title = 2131232632;
	
	public final static int garleza_sms_mms_picture_action_menu = 2131232633;
	
	public final static int garleza_sms_mms_picture_action_save = 2131232634;

	public final static int garleza_sms_mms_picture_action_title = 2131232635;
	
	public final static int garleza_sms_mms_picture_action_view = 2131232636;
	
	public final static int garleza_sms_mms_sending_title = 2131232637;
	
	public final static int garleza_sms_msg_attachments_removing_success = 2131232638;
	
	public final static int garleza_sms_name_box_display = 2131230759;
	public final static int garleza_sms_name_box_read = 2131230760;
	
	public final static int garleza_sms_no_apn_found = 2131232639;
	
	public final static int garleza_sms_no_attachment = 2131232640;
	
	public final static int garleza_sms_no_recipients = 2131232641;
	
	public final static int garleza_sms_no_urls_found = 2131232642;
	
	public final static int garleza_sms_replace_attachment_message = 2131232643;
	
	public final static int garleza_sms_save_attachments = 2131232644;
	
	public final static int garleza_sms_settings_sounds_notifringtone_title = 2131232645;
	
	public final static int garleza_sms_settings_sounds_ringtone_title = 2131232646;
	
	public final static int garleza_sms_sms_add_contact = 2131232647;
	
	public final static int garleza_sms_sms_add_image = 2131232648;
	
	public final static int garleza_sms_sms_attachment_list_type_menu = 2131232649;
	
	public final static int garleza_sms_sms_attachment_list_type_title = 2131232650;
	
	public final static int garleza_sms_sms_change_delivery_report = 2131232651;
	
	public final static int garleza_sms_sms_change_notification_sound = 2131232652;
	
	public final static int garleza_sms_sms_change_notification_state = 2131232653;
	
	public final static int garleza_sms_sms_change_vibrate = 2131232654;
	
	public final static int garleza_sms_sms_choose_mms_display_preference = 2131232655;
	
	public final static int garleza_sms_sms_compose_new = 2131232656;
	
	public final static int garleza_sms_sms_composer_address_title = 2131232657;
	
	public final static int garleza_sms_sms_composer_choose_recipient_multi_title = 2131232658;
	
	public final static int garleza_sms_sms_composer_choose_recipient_type_compose = 2131232659;
	
	public final static int garleza_sms_sms_composer_choose_recipient_type_contact = 2131232660;
	
	public final static int garleza_sms_sms_composer_choose_recipient_type_group = 2131232661;
	
	public final static int garleza_sms_sms_composer_choose_recipient_type_menu_main = 2131232662;
	
	public final static int garleza_sms_sms_composer_choose_recipient_type_menu_multi = 2131232663;
	
	public final static int garleza_sms_sms_composer_choose_recipient_type_title = 2131232664;
	
	public final static int garleza_sms_sms_composer_choose_recipient_type_voiceinput = 2131232665;
	
	public final static int garleza_sms_sms_composer_message_title = 2131232666;
	
	public final static int garleza_sms_sms_composer_multi_section = 2131232667;
	
	public final static int garleza_sms_sms_composer_multi_section_write_message = 2131232668;
	
	public final static int garleza_sms_sms_conversation_mode = 2131232669;
	
	public final static int garleza_sms_sms_draft_title = 2131232670;
	
	public final static int garleza_sms_sms_inbox_title = 2131232671;
	
	public final static int garleza_sms_sms_mainbox_title = 2131232672;
	
	public final static int garleza_sms_sms_multi_composer_add_attachment = 2131232673;
	
	public final static int garleza_sms_sms_multi_composer_add_recipient = 2131232674;
	
	public final static int garleza_sms_sms_multi_composer_cancel = 2131232675;
	
	public final static int garleza_sms_sms_multi_composer_cancel_message = 2131232676;
	
	public final static int garleza_sms_sms_multi_composer_delete_attachment = 2131232677;
	
	public final static int garleza_sms_sms_multi_composer_display_attachments = 2131232678;
	
	public final static int garleza_sms_sms_multi_composer_display_recipients = 2131232679;
	
	public final static int garleza_sms_sms_multi_composer_display_recipients_title = 2131232680;
	
	public final static int garleza_sms_sms_multi_composer_list_recipient_message = 2131232681;
	
	public final static int garleza_sms_sms_multi_composer_menu = 2131232682;
	
	public final static int garleza_sms_sms_multi_composer_multi_send_error = 2131232683;
	
	public final static int garleza_sms_sms_multi_composer_submit = 2131232684;
	
	public final static int garleza_sms_sms_multi_composer_title = 2131232685;
	
	public final static int garleza_sms_sms_outbox_title = 2131232686;
	
	public final static int garleza_sms_sms_parameters_conversation_menu = 2131232687;
	
	public final static int garleza_sms_sms_parameters_menu = 2131232688;
	
	public final static int garleza_sms_sms_parameters_title = 2131232689;
	
	public final static int garleza_sms_sms_sending_title = 2131232690;
	
	public final static int garleza_sms_string_disabled = 2131232691;
	
	public final static int garleza_sms_string_enabled = 2131232692;
	
	public final static int garleza_sms_string_unknown = 2131232693;
	
	public final static int garleza_sms_threads_list_title = 2131232694;
	
	public final static int garleza_sms_too_many_recipients = 2131232695;
	
	public final static int garleza_sms_type_image = 2131232696;
	
	public final static int garleza_sms_type_vcard = 2131232697;
	
	public final static int garleza_sms_unsupported_media_format = 2131232698;
	
	public final static int garleza_sms_warning_delete_step_1 = 2131232699;
	
	public final static int garleza_sms_warning_import_contact = 2131232700;
	
	public final static int garleza_sms_warning_not_default_sms_app = 2131232701;
	
	public final static int garleza_sms_warning_notification_disabled = 2131232702;
	
	public final static int garleza_sms_warning_save_draft = 2131232703;
	
	public final static int topbar_networktype_none = 2131232782;
	
	public final static int topbar_networktype_2g = 2131232773;
	
	public final static int topbar_networktype_3g = 2131232774;
	
	public final static int topbar_networktype_3gplus = 2131232775;
	
	public final static int topbar_networktype_4g = 2131232776;
	
	public final static int topbar_networktype_cdma = 2131232777;
	
	public final static int topbar_networktype_edge = 2131232778;
	
	public final static int topbar_networktype_gprs = 2131232779;
	
	public final static int topbar_networktype_hspa = 2131232780;
	
	public final static int topbar_networktype_iden = 2131232781;
	}
public static final class id {

	public final static int lib_topbar_large_container = 2131689499;
	
	public final static int lib_topbar_large_close_button = 2131689498;
	
	public final static int lib_topbar_large_listview = 2131689503;
	
	public final static int lib_topbar_large_img1 = 2131689500;
	
	public final static int lib_topbar_large_txt = 2131689504;
	
	public final static int lib_topbar_large_img2 = 2131689501;
	
	public final static int lib_topbar_large_img3 = 2131689502;
	
	public final static int lib_topbar_small_container = 2131689509;
	
	public final static int lib_topbar_small_clock = 2131689508;
	
	public final static int lib_topbar_small_alarm = 2131689505;
	
	public final static int lib_topbar_small_battery = 2131689506;
	
	public final static int lib_topbar_small_bluetooth = 2131689507;
	
	public final static int lib_topbar_small_gps = 2131689510;
	
	public final static int lib_topbar_small_network = 2131689511;
	
	public final static int lib_topbar_small_networkicon = 2131689512;
	
	public final static int lib_topbar_small_ringermode = 2131689513;
	
	public final static int lib_topbar_small_signal = 2131689514;
	
	public final static int lib_topscreen_separator = 2131689515;
	
	public final static int lib_titleview = 2131689497;
	
	public final static int tcv_zoomkeyboard_view = 2131689530;
	
	public final static int box_count = 2131689713;
	
	public final static int button = 2131689714;
	
	public final static int open_graph = 2131689710;
	
	public final static int page = 2131689711;
	
	public final static int unknown = 2131689712;
	
	public final static int left = 2131689719;
	
	public final static int right = 2131689720;
	
	public final static int bottom = 2131689715;
	
	public final static int top = 2131689717;
	
	public final static int center = 2131689718;
	
	public final static int inline = 2131689716;
	
	public final static int large = 2131689724;
	
	public final static int small = 2131689725;
	
	public final static int auto = 2131689679;
	
	public final static int automatic = 2131689721;
	
	public final static int wide = 2131689678;
	
	public final static int standard = 2131689677;
	
	public final static int icon_only = 2131689676;
	
	public final static int adjust_height = 2131689656;
	
	public final static int adjust_width = 2131689657;
	
	public final static int fragment_expo_image_imageview = 2131689962;
	
	public final static int camera_preview = 2131689963;
	
	public final static int progressbar_preview = 2131689964;
	
	public final static int progressBar_zoom = 2131689965;
	
	public final static int date_item_information = 2131689490;
	
	public final static int date_item_value = 2131689491;
	
	public final static int display_always = 2131689722;
	
	public final static int normal = 2131689621;
	
	public final static int none = 2131689625;
	
	public final static int listScreenItem = 2131690047;
	
	public final static int messenger_send_button = 2131690153;
	
	public final static int never_display = 2131689723;
	
	public final static int dark = 2131689636;
	
	public final static int light = 2131689637;
	
	public final static int viewContainer = 2131689616;
	
	public final static int viewContainerTopbar = 2131689619;
	
	public final static int viewContainerScreen = 2131689618;
	
	public final static int viewContainerKeyboard = 2131689617;
	
	public final static int garleza_softkeyboard = 2131690404;

	public final static int sms_content_container = 2131689523;

	public final static int sms_left_icon_container = 2131689525;

	public final static int sms_left_icon = 2131689524;

	public final static int sms_right_icon_container = 2131689527;

	public final static int sms_right_icon = 2131689526;

	public final static int sms_main_container = 2131690399;

	public final static int garleza_sms_content_list_header = 2131690401;

	public final static int garleza_sms_content_list_body = 2131690402;

	public final static int garleza_sms_text = 2131690396;

	public final static int garleza_sms_vcard = 2131690397;

	public final static int garleza_sms_image = 2131690398;

	public final static int sms_left_icon_space = 2131690400;

	public final static int sms_right_icon_space = 2131690403;

	public final static int com_facebook_fragment_container = 2131689902;

	public final static int com_facebook_login_activity_progress_bar = 2131689903;
	
	public final static int com_facebook_body_frame = 2131689904;
	
	public final static int com_facebook_tooltip_bubble_view_top_pointer = 2131689905;
	
	public final static int com_facebook_button_xout = 2131689906;
	
	public final static int com_facebook_tooltip_bubble_view_text_body = 2131689907;
	
	public final static int com_facebook_tooltip_bubble_view_bottom_pointer = 2131689908;
	
	public final static int playstore_subs_item_textview = 2131690206;

	public final static int content_list_overlap_container = 2131690205;
}
public static final class layout {

	public final static int layout_topbar = 2130903167;
	
	public final static int layout_topbar_large = 2130903168;
	
	public final static int layout_topbar_large_item = 2130903169;

	public final static int tcv_layout_zoomkeyboard = 2130903298;
	
	public final static int fragment_expo_image = 2130903123;
	
	public final static int fragment_native_camera = 2130903124;
	
	public final static int date_settings_item = 2130903108;
	
	public final static int com_facebook_activity_layout = 2130903101;
	public final static int com_facebook_login_fragment = 2130903102;
	public final static int com_facebook_tooltip_bubble = 2130903103;

	public final static int messenger_button_send_blue_large = 2130903191;
	public final static int messenger_button_send_blue_round = 2130903192;
	public final static int messenger_button_send_blue_small = 2130903193;
	public final static int messenger_button_send_white_large = 2130903194;
	public final static int messenger_button_send_white_round = 2130903195;
	public final static int messenger_button_send_white_small = 2130903196;

	public final static int garleza_main_container = 2130903333;

	public final static int garleza_sms_content_list_item = 2130903358;
	
	public final static int garleza_sms_content_list_attachments = 2130903357;
	
	public final static int garleza_sms_content_list_item_simple = 2130903359;
	
	public final static int garleza_softkeyboard = 2130903360;
	
	public final static int playstore_subs_item_layout = 2130903229;
	
	public final static int layout_list_item_multiline = 2130903166;

	public final static int layout_list_item = 2130903165;
	}
public static final class xml {

	public final static int tcv_zoomkeyboard_layout_abcdef_da = 2131034175;
	
	public final static int tcv_zoomkeyboard_layout_abcdef_de = 2131034176;

	public final static int tcv_zoomkeyboard_layout_abcdef_en = 2131034177;

	public final static int tcv_zoomkeyboard_layout_abcdef_es = 2131034178;

	public final static int tcv_zoomkeyboard_layout_abcdef_fi = 2131034179;

	public final static int tcv_zoomkeyboard_layout_abcdef_fr = 2131034180;

	public final static int tcv_zoomkeyboard_layout_abcdef_it = 2131034181;
	
	public final static int tcv_zoomkeyboard_layout_abcdef_nb = 2131034182;

	public final static int tcv_zoomkeyboard_layout_abcdef_nl = 2131034183;

	public final static int tcv_zoomkeyboard_layout_abcdef_pt = 2131034184;

	public final static int tcv_zoomkeyboard_layout_abcdef_sv = 2131034185;
	
	public final static int tcv_zoomkeyboard_layout_advpunct_en = 2131034186;
	
	public final static int tcv_zoomkeyboard_layout_alpha_da = 2131034187;

	public final static int tcv_zoomkeyboard_layout_alpha_de = 2131034188;

	public final static int tcv_zoomkeyboard_layout_alpha_en = 2131034189;

	public final static int tcv_zoomkeyboard_layout_alpha_es = 2131034190;

	public final static int tcv_zoomkeyboard_layout_alpha_fi = 2131034191;

	public final static int tcv_zoomkeyboard_layout_alpha_fr = 2131034192;

	public final static int tcv_zoomkeyboard_layout_alpha_it = 2131034193;
	
	public final static int tcv_zoomkeyboard_layout_alpha_nb = 2131034194;

	public final static int tcv_zoomkeyboard_layout_alpha_nl = 2131034195;

	public final static int tcv_zoomkeyboard_layout_alpha_pt = 2131034196;

	public final static int tcv_zoomkeyboard_layout_alpha_sv = 2131034197;
	
	public final static int tcv_zoomkeyboard_layout_compose_number = 2131034198;

	public final static int tcv_zoomkeyboard_layout_dialer = 2131034199;
	
	public final static int tcv_zoomkeyboard_layout_numeric = 2131034200;
	
	public final static int tcv_zoomkeyboard_layout_numpunct_en = 2131034201;

	public final static int softkeyboard_layout_dialer = 2131034167;

	public final static int softkeyboard_layout_numeric = 2131034168;

	public final static int softkeyboard_layout_alpha_en = 2131034155;

	public final static int softkeyboard_layout_alpha_fr = 2131034158;

	public final static int softkeyboard_layout_alpha_it = 2131034159;
	
	public final static int softkeyboard_layout_alpha_da = 2131034153;
	
	public final static int softkeyboard_layout_alpha_nb = 2131034160;
	
	public final static int softkeyboard_layout_alpha_de = 2131034154;
	
	public final static int softkeyboard_layout_alpha_es = 2131034156;
	
	public final static int softkeyboard_layout_alpha_fi = 2131034157;

	public final static int softkeyboard_layout_alpha_nl = 2131034161;
	
	public final static int softkeyboard_layout_alpha_pt = 2131034162;
	
	public final static int softkeyboard_layout_alpha_sv = 2131034163;
	
	public final static int softkeyboard_layout_advpunct_en = 2131034152;
	
	public final static int softkeyboard_layout_compose_number = 2131034166;
	
	public final static int softkeyboard_layout_numpunct_en = 2131034169;

	public final static int softkeyboard_layout_time = 2131034170;

	public final static int softkeyboard_layout_time_am_pm = 2131034171;
	
	public final static int softkeyboard_layout_abcdef_en = 2131034143;

	public final static int softkeyboard_layout_abcdef_fr = 2131034146;

	public final static int softkeyboard_layout_abcdef_it = 2131034147;
	
	public final static int softkeyboard_layout_abcdef_da = 2131034141;
	
	public final static int softkeyboard_layout_abcdef_nb = 2131034148;
	
	public final static int softkeyboard_layout_abcdef_de = 2131034142;
	
	public final static int softkeyboard_layout_abcdef_es = 2131034144;
	
	public final static int softkeyboard_layout_abcdef_fi = 2131034145;

	public final static int softkeyboard_layout_abcdef_nl = 2131034149;
	
	public final static int softkeyboard_layout_abcdef_pt = 2131034150;
	
	public final static int softkeyboard_layout_abcdef_sv = 2131034151;

	public final static int mms_config = 2131034124;
	}
}
