package com.garleza.photo;

public final class R {
    public static final class array {
        public static final int app_rating_popup_enjoying_message = 2131230806;
        public static final int app_rating_popup_feedback_message = 2131230807;
        public static final int app_rating_popup_remindlater_message = 2131230808;
        public static final int app_rating_popup_review_message = 2131230809;
        public static final int content_yes = 2131230815;
        public static final int dateInformationDay = 2131230816;
        public static final int dateInformationHour = 2131230817;
        public static final int dateInformationMinute = 2131230818;
        public static final int dateInformationMonth = 2131230819;
        public static final int dateInformationSecond = 2131230820;
        public static final int dateInformationYear = 2131230821;
        public static final int dateItemButtonValidation = 2131230822;
        public static final int dateItemInvalidInterval = 2131230823;
        public static final int dateItemInvalidIntervalAnd = 2131230824;
        public static final int dateItemInvalidMonthDayOutOfBound1 = 2131230825;
        public static final int dateItemInvalidMonthDayOutOfBound2 = 2131230826;
        public static final int dateItemInvalidStart = 2131230827;
        public static final int dateItemSettingsTitle = 2131230828;
        public static final int dateMainSettingsTitle = 2131230829;
        public static final int empty_title = 2131230831;
        public static final int exit_message = 2131230832;
        public static final int keyboard_picker_languages_da = 2131230849;
        public static final int keyboard_picker_languages_de = 2131230850;
        public static final int keyboard_picker_languages_en = 2131230851;
        public static final int keyboard_picker_languages_es = 2131230852;
        public static final int keyboard_picker_languages_fi = 2131230853;
        public static final int keyboard_picker_languages_fr = 2131230854;
        public static final int keyboard_picker_languages_it = 2131230855;
        public static final int keyboard_picker_languages_menu = 2131230856;
        public static final int keyboard_picker_languages_nb = 2131230857;
        public static final int keyboard_picker_languages_nl = 2131230858;
        public static final int keyboard_picker_languages_pt = 2131230859;
        public static final int keyboard_picker_languages_sv = 2131230860;
        public static final int keyboard_picker_languages_title = 2131230861;
        public static final int keyboard_picker_menu = 2131230862;
        public static final int keyboard_picker_menu_abcdefkeyboard = 2131230863;
        public static final int keyboard_picker_menu_chooselanguage = 2131230864;
        public static final int keyboard_picker_menu_classickeyboard = 2131230865;
        public static final int keyboard_picker_menu_ime_settings = 2131230866;
        public static final int keyboard_picker_menu_no_language = 2131230867;
        public static final int keyboard_picker_menu_softkeyboard = 2131230868;
        public static final int keyboard_picker_menu_suggestions = 2131230869;
        public static final int keyboard_picker_menu_title = 2131230870;
        public static final int let_s_talk = 2131230871;
        public static final int licence_check_licence_banned_message = 2131230872;
        public static final int licence_check_licence_brief_connexion_error_message = 2131230873;
        public static final int licence_check_licence_host_unreachable_error_message = 2131230874;
        public static final int licence_check_licence_insufficient_message = 2131230875;
        public static final int licence_check_licence_invalid_message = 2131230876;
        public static final int licence_check_licence_success_message = 2131230877;
        public static final int licence_check_licence_unknown_error_message = 2131230878;
        public static final int licence_check_loading_message = 2131230879;
        public static final int licence_enter_licence_serial_title = 2131230880;
        public static final int licence_enter_licence_upgrade_serial_title = 2131230881;
        public static final int licence_error_settings_not_installed = 2131230882;
        public static final int licence_error_settings_not_updated = 2131230883;
        public static final int list_item_selected = 2131230884;
        public static final int menu_yes = 2131230886;
        public static final int no_mobile_network_available = 2131230887;
        public static final int no_network_airplane_mode_enabled = 2131230888;
        public static final int playstore_license_freetrial_activated = 2131230889;
        public static final int playstore_license_freetrial_details_message = 2131230890;
        public static final int playstore_license_freetrial_details_title = 2131230891;
        public static final int playstore_license_freetrial_error_expired = 2131230892;
        public static final int playstore_license_freetrial_error_network = 2131230893;
        public static final int playstore_license_freetrial_error_nogoogleaccount = 2131230894;
        public static final int playstore_license_freetrial_error_outdatedgms = 2131230895;
        public static final int playstore_license_freetrial_error_timemismatch = 2131230896;
        public static final int playstore_license_freetrial_error_unknown = 2131230897;
        public static final int playstore_license_freetrial_loading_message = 2131230898;
        public static final int playstore_license_require_base_subscription_message = 2131230899;
        public static final int playstore_license_require_base_subscription_title = 2131230900;
        public static final int playstore_license_subscription_activate_freetrial = 2131230901;
        public static final int playstore_license_subscription_base_annually = 2131230902;
        public static final int playstore_license_subscription_base_annually_details = 2131230903;
        public static final int playstore_license_subscription_base_monthly = 2131230904;
        public static final int playstore_license_subscription_base_monthly_details = 2131230905;
        public static final int playstore_license_subscription_details_title = 2131230906;
        public static final int playstore_license_subscription_dev = 2131230907;
        public static final int playstore_license_subscription_dev_details = 2131230908;
        public static final int playstore_license_subscription_insertserial = 2131230909;
        public static final int playstore_license_subscription_moreinfos = 2131230910;
        public static final int playstore_license_subscription_moreinfos_details = 2131230911;
        public static final int playstore_license_subscription_moreinfos_title = 2131230912;
        public static final int playstore_license_subscription_title = 2131230913;
        public static final int rom_access_get_airplane_mode_on = 2131230763;
        public static final int rom_access_get_auto_time = 2131230764;
        public static final int rom_access_get_auto_time_zone = 2131230765;
        public static final int rom_access_get_data_roaming = 2131230769;
        public static final int rom_access_put_airplane_mode_on = 2131230766;
        public static final int rom_access_put_auto_time = 2131230767;
        public static final int rom_access_put_auto_time_zone = 2131230768;
        public static final int rom_access_put_data_roaming = 2131230770;
        public static final int t2s_del = 2131230722;
        public static final int t2s_letter = 2131230723;
        public static final int t2s_paragraph = 2131230724;
        public static final int t2s_sentence = 2131230725;
        public static final int t2s_topbar_charging = 2131230948;
        public static final int t2s_uppercase = 2131230726;
        public static final int t2s_voicereco_audio_error = 2131230949;
        public static final int t2s_voicereco_cancel = 2131230950;
        public static final int t2s_voicereco_networkerror = 2131230951;
        public static final int t2s_voicereco_no_match_error = 2131230952;
        public static final int t2s_voicereco_server_error = 2131230953;
        public static final int t2s_voicereco_timeout_error = 2131230954;
        public static final int t2s_word = 2131230727;
        public static final int garleza_photo_apptelorion_metadata_info = 2131230747;
        public static final int garleza_photo_blind_modify = 2131231814;
        public static final int garleza_photo_blind_operation = 2131231815;
        public static final int garleza_photo_blind_operation_title = 2131231816;
        public static final int garleza_photo_blind_return = 2131231817;
        public static final int garleza_photo_camera_error = 2131231818;
        public static final int garleza_photo_camera_error2 = 2131231819;
        public static final int garleza_photo_custom_desc_title = 2131231820;
        public static final int garleza_photo_delete_description = 2131231821;
        public static final int garleza_photo_delete_in_progress = 2131231822;
        public static final int garleza_photo_delete_media = 2131231823;
        public static final int garleza_photo_delete_something_ko = 2131231824;
        public static final int garleza_photo_delete_something_ok = 2131231825;
        public static final int garleza_photo_error_set_focus = 2131231826;
        public static final int garleza_photo_gallery_details_flash = 2131230748;
        public static final int garleza_photo_gallery_details_item = 2131230749;
        public static final int garleza_photo_gallery_details_whites_balance = 2131230750;
        public static final int garleza_photo_gallery_edit_ko = 2131231827;
        public static final int garleza_photo_gallery_edit_ok = 2131231828;
        public static final int garleza_photo_gallery_folder_empty = 2131231829;
        public static final int garleza_photo_gallery_loading_files = 2131231830;
        public static final int garleza_photo_image_operation = 2131231831;
        public static final int garleza_photo_info_tag_deleted = 2131231832;
        public static final int garleza_photo_info_tag_memo_saved = 2131231833;
        public static final int garleza_photo_info_tag_saved_failed = 2131231834;
        public static final int garleza_photo_info_tag_text_saved = 2131231835;
        public static final int garleza_photo_list_video_title = 2131231836;
        public static final int garleza_photo_menu_camera_parameters = 2131231837;
        public static final int garleza_photo_menu_camera_parameters_2_cameras = 2131231838;
        public static final int garleza_photo_menu_camera_parameters_camera = 2131231839;
        public static final int garleza_photo_menu_camera_parameters_facial_recognition = 2131231840;
        public static final int garleza_photo_menu_camera_parameters_flash_photo = 2131231841;
        public static final int garleza_photo_menu_camera_parameters_flash_scanner = 2131231842;
        public static final int garleza_photo_menu_camera_parameters_flash_video = 2131231843;
        public static final int garleza_photo_menu_camera_parameters_focus_scanner = 2131231844;
        public static final int garleza_photo_menu_camera_parameters_size_photo = 2131231845;
        public static final int garleza_photo_menu_camera_parameters_size_video = 2131231846;
        public static final int garleza_photo_menu_edit_tag = 2131231847;
        public static final int garleza_photo_menu_edit_tag_delete = 2131231848;
        public static final int garleza_photo_menu_gallery_media_create_description = 2131231849;
        public static final int garleza_photo_menu_gallery_media_delete_description = 2131231850;
        public static final int garleza_photo_menu_gallery_media_delete_photo = 2131231851;
        public static final int garleza_photo_menu_gallery_media_delete_video = 2131231852;
        public static final int garleza_photo_menu_gallery_media_error_file_name = 2131231853;
        public static final int garleza_photo_menu_gallery_media_file_details = 2131231854;
        public static final int garleza_photo_menu_gallery_media_modify_description = 2131231855;
        public static final int garleza_photo_menu_gallery_media_resolve_intent_fail = 2131231856;
        public static final int garleza_photo_menu_gallery_media_send_email = 2131231857;
        public static final int garleza_photo_menu_gallery_media_send_mms = 2131231858;
        public static final int garleza_photo_menu_gallery_media_send_ocr = 2131231859;
        public static final int garleza_photo_menu_gallery_media_text_delete_description = 2131231860;
        public static final int garleza_photo_menu_gallery_media_text_delete_photo = 2131231861;
        public static final int garleza_photo_menu_gallery_media_text_delete_video = 2131231862;
        public static final int garleza_photo_menu_gallery_media_title = 2131231863;
        public static final int garleza_photo_menu_gallery_media_unknow = 2131231864;
        public static final int garleza_photo_menu_gallery_qr_code_delete_memo = 2131231865;
        public static final int garleza_photo_menu_operation = 2131231866;
        public static final int garleza_photo_menu_operation_title = 2131231867;
        public static final int garleza_photo_menu_operation_zoom = 2131231868;
        public static final int garleza_photo_menu_qr_code_delete_memo = 2131231869;
        public static final int garleza_photo_menu_qr_code_modify_memo = 2131231870;
        public static final int garleza_photo_menu_qr_code_modify_note = 2131231871;
        public static final int garleza_photo_menu_qr_code_play_memo = 2131231872;
        public static final int garleza_photo_menu_qr_code_save_memo = 2131231873;
        public static final int garleza_photo_menu_qr_code_save_note = 2131231874;
        public static final int garleza_photo_menu_replay_tag = 2131231875;
        public static final int garleza_photo_menu_save_tag = 2131231876;
        public static final int garleza_photo_menu_save_tag_edit_title = 2131231877;
        public static final int garleza_photo_menu_save_tag_memo = 2131231878;
        public static final int garleza_photo_menu_save_tag_note = 2131231879;
        public static final int garleza_photo_menu_save_tag_title = 2131231880;
        public static final int garleza_photo_menu_take_facial_recognition = 2131230751;
        public static final int garleza_photo_menu_take_movie = 2131231881;
        public static final int garleza_photo_menu_take_movie_flash = 2131231882;
        public static final int garleza_photo_menu_take_movie_flash_modes = 2131230752;
        public static final int garleza_photo_menu_take_movie_movie_size = 2131231883;
        public static final int garleza_photo_menu_take_movie_title = 2131231884;
        public static final int garleza_photo_menu_take_picture = 2131231885;
        public static final int garleza_photo_menu_take_picture_autofocus = 2131231886;
        public static final int garleza_photo_menu_take_picture_flash = 2131231887;
        public static final int garleza_photo_menu_take_picture_flash_modes = 2131230753;
        public static final int garleza_photo_menu_take_picture_picture_size = 2131231888;
        public static final int garleza_photo_menu_take_picture_title = 2131231889;
        public static final int garleza_photo_modify_description = 2131231890;
        public static final int garleza_photo_mp3_delete = 2131231891;
        public static final int garleza_photo_mp3_operation = 2131231892;
        public static final int garleza_photo_mp3_operation_title = 2131231893;
        public static final int garleza_photo_mp3_re_save = 2131231894;
        public static final int garleza_photo_mp3_return = 2131231895;
        public static final int garleza_photo_operation_active_flash = 2131231896;
        public static final int garleza_photo_operation_gallery_photo = 2131231897;
        public static final int garleza_photo_operation_magnifier = 2131231898;
        public static final int garleza_photo_operation_menu_parameters = 2131231899;
        public static final int garleza_photo_operation_ocr = 2131231900;
        public static final int garleza_photo_operation_parse_qrcode = 2131231901;
        public static final int garleza_photo_operation_take_photo = 2131231902;
        public static final int garleza_photo_operation_take_video = 2131231903;
        public static final int garleza_photo_play_memo_error = 2131231904;
        public static final int garleza_photo_play_memo_is_playing = 2131231905;
        public static final int garleza_photo_play_memo_re_start_playing = 2131231906;
        public static final int garleza_photo_play_memo_start_completed = 2131231907;
        public static final int garleza_photo_play_memo_start_playing = 2131231908;
        public static final int garleza_photo_qrcode_exist_operation = 2131231909;
        public static final int garleza_photo_qrcode_exist_operation_browser = 2131231910;
        public static final int garleza_photo_qrcode_exist_operation_vcard = 2131231911;
        public static final int garleza_photo_qrcode_new_operation = 2131231912;
        public static final int garleza_photo_qrcode_new_operation_browser = 2131231913;
        public static final int garleza_photo_qrcode_new_operation_vcard = 2131231914;
        public static final int garleza_photo_qrcode_open_browser = 2131231915;
        public static final int garleza_photo_qrcode_operation = 2131231916;
        public static final int garleza_photo_qrcode_operation_title_2 = 2131231917;
        public static final int garleza_photo_qrcode_to_memo = 2131231918;
        public static final int garleza_photo_qrcode_to_note = 2131231919;
        public static final int garleza_photo_recognition_not_supported = 2131231920;
        public static final int garleza_photo_save_movie_failed = 2131231921;
        public static final int garleza_photo_scanner_focus_mode = 2131230754;
        public static final int garleza_photo_simple_loading = 2131231922;
        public static final int garleza_photo_tag_re_listen = 2131231923;
        public static final int garleza_photo_take_movie_jack_connected = 2131231924;
        public static final int garleza_photo_video_player_error_message = 2131231925;
        public static final int garleza_photo_video_player_error_message_io = 2131231926;
        public static final int garleza_photo_video_player_error_message_unsupported = 2131231927;
        public static final int garleza_photo_video_player_loading = 2131231928;
        public static final int garleza_photo_voiceye_choose_language_title = 2131231929;
        public static final int garleza_photo_voiceye_menu = 2131231930;
        public static final int garleza_photo_voiceye_menu_to_garleza_book = 2131231931;
        public static final int garleza_photo_voiceye_menu_to_garleza_note = 2131231932;
        public static final int topbar_networktype_2g = 2131232773;
        public static final int topbar_networktype_3g = 2131232774;
        public static final int topbar_networktype_3gplus = 2131232775;
        public static final int topbar_networktype_4g = 2131232776;
        public static final int topbar_networktype_cdma = 2131232777;
        public static final int topbar_networktype_edge = 2131232778;
        public static final int topbar_networktype_gprs = 2131232779;
        public static final int topbar_networktype_hspa = 2131232780;
        public static final int topbar_networktype_iden = 2131232781;
        public static final int topbar_networktype_none = 2131232782;
    }
    
    public static final class layout {
    	public static final int com_facebook_activity_layout = 2130903101;
        public static final int com_facebook_login_fragment = 2130903102;
        public static final int com_facebook_tooltip_bubble = 2130903103;
        public static final int date_settings_item = 2130903108;
        public static final int fragment_expo_image = 2130903123;
        public static final int fragment_native_camera = 2130903124;
        public static final int layout_list_item = 2130903165;
        public static final int layout_list_item_multiline = 2130903166;
        public static final int layout_topbar = 2130903167;
        public static final int layout_topbar_large = 2130903168;
        public static final int layout_topbar_large_item = 2130903169;
        public static final int messenger_button_send_blue_large = 2130903191;
        public static final int messenger_button_send_blue_round = 2130903192;
        public static final int messenger_button_send_blue_small = 2130903193;
        public static final int messenger_button_send_white_large = 2130903194;
        public static final int messenger_button_send_white_round = 2130903195;
        public static final int messenger_button_send_white_small = 2130903196;
        public static final int playstore_subs_item_layout = 2130903229;
        public static final int tcv_layout_zoomkeyboard = 2130903298;
        public static final int garleza_main_container = 2130903333;
        public static final int garleza_photo_content_list_gallery = 2130903343;
        public static final int garleza_photo_content_list_gallery2 = 2130903344;
        public static final int garleza_photo_content_list_item = 2130903345;
        public static final int garleza_photo_fragment_take_picture = 2130903346;
        public static final int garleza_photo_fragment_take_video = 2130903347;
        public static final int garleza_photo_fragment_video_player = 2130903348;
        public static final int garleza_photo_gallery_grid = 2130903349;
        public static final int garleza_photo_gallery_grid_item = 2130903350;
        public static final int garleza_photo_video_player = 2130903351;
        public static final int garleza_softkeyboard = 2130903360;
    }
    
    public static final class id {
        public static final int adjust_height = 2131689656;
        public static final int adjust_width = 2131689657;
        public static final int auto = 2131689679;
        public static final int automatic = 2131689721;
        public static final int bottom = 2131689715;
        public static final int box_count = 2131689713;
        public static final int button = 2131689714;
        public static final int camera_preview = 2131689963;
        public static final int center = 2131689718;
        public static final int com_facebook_body_frame = 2131689904;
        public static final int com_facebook_button_xout = 2131689906;
        public static final int com_facebook_fragment_container = 2131689902;
        public static final int com_facebook_login_activity_progress_bar = 2131689903;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131689908;
        public static final int com_facebook_tooltip_bubble_view_text_body = 2131689907;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131689905;

        public static final int content_list_overlap_container = 2131690205;
        
        public static final int dark = 2131689636;
        public static final int date_item_information = 2131689490;
        public static final int date_item_value = 2131689491;
        public static final int display_always = 2131689722;
        public static final int fragment_expo_image_imageview = 2131689962;
        public static final int icon_only = 2131689676;
        public static final int inline = 2131689716;
        public static final int large = 2131689724;
        public static final int left = 2131689719;
        public static final int lib_titleview = 2131689497;
        public static final int lib_topbar_large_close_button = 2131689498;
        public static final int lib_topbar_large_container = 2131689499;
        public static final int lib_topbar_large_img1 = 2131689500;
        public static final int lib_topbar_large_img2 = 2131689501;
        public static final int lib_topbar_large_img3 = 2131689502;
        public static final int lib_topbar_large_listview = 2131689503;
        public static final int lib_topbar_large_txt = 2131689504;
        public static final int lib_topbar_small_alarm = 2131689505;
        public static final int lib_topbar_small_battery = 2131689506;
        public static final int lib_topbar_small_bluetooth = 2131689507;
        public static final int lib_topbar_small_clock = 2131689508;
        public static final int lib_topbar_small_container = 2131689509;
        public static final int lib_topbar_small_gps = 2131689510;
        public static final int lib_topbar_small_network = 2131689511;
        public static final int lib_topbar_small_networkicon = 2131689512;
        public static final int lib_topbar_small_ringermode = 2131689513;
        public static final int lib_topbar_small_signal = 2131689514;
        public static final int lib_topscreen_separator = 2131689515;
        public static final int light = 2131689637;
        
        public static final int listScreenItem = 2131690047;
        
        public static final int messenger_send_button = 2131690153;
        public static final int never_display = 2131689723;
        public static final int none = 2131689625;
        public static final int normal = 2131689621;
        public static final int open_graph = 2131689710;
        public static final int page = 2131689711;
        public static final int playstore_subs_item_textview = 2131690206;
        public static final int progressBar_zoom = 2131689965;
        public static final int progressbar_preview = 2131689964;
        public static final int right = 2131689720;
        public static final int small = 2131689725;
        public static final int standard = 2131689677;
        public static final int tcv_zoomkeyboard_view = 2131689530;
        public static final int garleza_photo_content_list_body = 2131690381;
        public static final int garleza_photo_gallery_grid_gridview = 2131689606;
        public static final int garleza_photo_gallery_grid_gridview_imageview = 2131690385;
        public static final int garleza_photo_gallery_grid_progressbar = 2131689607;
        public static final int garleza_photo_gallery_grid_titleview = 2131689608;
        public static final int garleza_photo_image = 2131690378;
        public static final int garleza_photo_image_description = 2131690380;
        public static final int garleza_photo_image_name = 2131690379;
        public static final int garleza_photo_photoPreview = 2131690383;
        public static final int garleza_photo_photoPreviewLayout = 2131690382;
        public static final int garleza_photo_video_player_imageview = 2131690387;
        public static final int garleza_photo_video_player_videoview = 2131690386;
        public static final int garleza_photo_videoview = 2131690384;
        public static final int garleza_photo_zxinglib_auto_focus = 2131689609;
        public static final int garleza_photo_zxinglib_decode = 2131689610;
        public static final int garleza_photo_zxinglib_decode_failed = 2131689611;
        public static final int garleza_photo_zxinglib_decode_succeeded = 2131689612;
        public static final int garleza_photo_zxinglib_quit = 2131689613;
        public static final int garleza_photo_zxinglib_return_scan_result = 2131689614;
        public static final int garleza_softkeyboard = 2131690404;
        public static final int top = 2131689717;
        public static final int unknown = 2131689712;
        public static final int viewContainer = 2131689616;
        public static final int viewContainerKeyboard = 2131689617;
        public static final int viewContainerScreen = 2131689618;
        public static final int viewContainerTopbar = 2131689619;
        public static final int wide = 2131689678;        
    }
    
    public static final class drawable {
    	public static final int airplane = 2130837579;
        public static final int battery_level_0 = 2130837609;
        public static final int battery_level_100 = 2130837610;
        public static final int battery_level_25 = 2130837611;
        public static final int battery_level_50 = 2130837612;
        public static final int battery_level_75 = 2130837613;
        public static final int battery_level_charging_0 = 2130837614;
        public static final int battery_level_charging_100 = 2130837615;
        public static final int battery_level_charging_25 = 2130837616;
        public static final int battery_level_charging_50 = 2130837617;
        public static final int battery_level_charging_75 = 2130837618;

        public static final int bluetooth_on = 2130837629;
        
        public static final int clock = 2130837706;
        
        public static final int com_facebook_button_background = 2130837713;
        public static final int com_facebook_button_icon = 2130837714;
        public static final int com_facebook_button_like_background = 2130837715;
        public static final int com_facebook_button_like_icon_selected = 2130837716;
        public static final int com_facebook_button_login_silver_background = 2130837717;
        public static final int com_facebook_button_send_background = 2130837718;

        public static final int com_facebook_button_send_icon = 2130837719;
        public static final int com_facebook_close = 2130837720;
        public static final int com_facebook_profile_picture_blank_portrait = 2130837721;
        public static final int com_facebook_profile_picture_blank_square = 2130837722;
        public static final int com_facebook_tooltip_black_background = 2130837723;
        public static final int com_facebook_tooltip_black_bottomnub = 2130837724;
        public static final int com_facebook_tooltip_black_topnub = 2130837725;
        public static final int com_facebook_tooltip_black_xout = 2130837726;
        public static final int com_facebook_tooltip_blue_background = 2130837727;
        public static final int com_facebook_tooltip_blue_bottomnub = 2130837728;
        public static final int com_facebook_tooltip_blue_topnub = 2130837729;

        public static final int com_facebook_tooltip_blue_xout = 2130837730;
        public static final int common_full_open_on_phone = 2130837731;
        
        public static final int common_google_signin_btn_icon_dark = 2130837732;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837733;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837734;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837735;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837736;
        public static final int common_google_signin_btn_icon_light = 2130837737;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837738;
        public static final int common_google_signin_btn_icon_light_focused = 2130837739;
        public static final int common_google_signin_btn_icon_light_normal = 2130837740;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837741;
        public static final int common_google_signin_btn_text_dark = 2130837742;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837743;
        public static final int common_google_signin_btn_text_dark_focused = 2130837744;
        public static final int common_google_signin_btn_text_dark_normal = 2130837745;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837746;
        public static final int common_google_signin_btn_text_light = 2130837747;
        public static final int common_google_signin_btn_text_light_disabled = 2130837748;
        public static final int common_google_signin_btn_text_light_focused = 2130837749;
        public static final int common_google_signin_btn_text_light_normal = 2130837750;
        public static final int common_google_signin_btn_text_light_pressed = 2130837751;

        public static final int common_ic_googleplayservices = 2130837752;
        public static final int common_plus_signin_btn_icon_dark = 2130837753;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837754;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837755;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837756;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837757;
        public static final int common_plus_signin_btn_icon_light = 2130837758;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837759;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837760;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837761;

        public static final int common_plus_signin_btn_icon_light_pressed = 2130837762;
        public static final int common_plus_signin_btn_text_dark = 2130837763;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837764;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837765;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837766;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837767;
        public static final int common_plus_signin_btn_text_light = 2130837768;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837769;
        public static final int common_plus_signin_btn_text_light_focused = 2130837770;
        public static final int common_plus_signin_btn_text_light_normal = 2130837771;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837772;

        public static final int custom_scrollbar_black = 2130837775;
        public static final int custom_scrollbar_white = 2130837776;
        public static final int custom_scrollbar_yellow = 2130837777;
        
        public static final int divider_black = 2130837788;
        public static final int divider_white = 2130837792;
        public static final int divider_yellow = 2130837793;
        
        public static final int gps_on = 2130837836;
        
        public static final int images0 = 2130838001;
        public static final int images1 = 2130838002;
        public static final int images2 = 2130838003;
        public static final int images3 = 2130838004;
        public static final int images4 = 2130838005;
        public static final int images5 = 2130838006;
        
        public static final int messenger_bubble_large_blue = 2130838033;
        public static final int messenger_bubble_large_white = 2130838034;
        public static final int messenger_bubble_small_blue = 2130838035;
        public static final int messenger_bubble_small_white = 2130838036;
        public static final int messenger_button_blue_bg_round = 2130838037;
        public static final int messenger_button_blue_bg_selector = 2130838038;
        public static final int messenger_button_send_round_shadow = 2130838039;
        public static final int messenger_button_white_bg_round = 2130838040;
        public static final int messenger_button_white_bg_selector = 2130838041;
        
        public static final int no_sim = 2130838074;
        
        public static final int refreshicon = 2130838150;
        
        public static final int silent = 2130838168;
        public static final int speaker = 2130838171;

        public static final int garleza_photo_photo = 2130838252;
        public static final int garleza_photo_play_icon = 2130838253;
        public static final int garleza_softkeyboard_noshape = 2130838281;
        
        public static final int transparent_pixel = 2130838301;
        
        public static final int vibrate = 2130838320;
        public static final int voiceshareicon = 2130838321;
        
        public static final int wifi_0 = 2130838332;
        public static final int wifi_1 = 2130838333;
        public static final int wifi_2 = 2130838334;
        public static final int wifi_3 = 2130838335;
        public static final int wifi_4 = 2130838336;
        
    }
    
    public static final class raw {
    	public static final int camera_click = 2131099657;
        public static final int effect_tick = 2131099667;
        public static final int gtm_analytics = 2131099670;
        public static final int tcv_zoomkeyboard_theme_gradient_blackwhite = 2131099685;
        public static final int tcv_zoomkeyboard_theme_gradient_whiteblack = 2131099686;
        public static final int tcv_zoomkeyboard_theme_gradient_yellowblack = 2131099687;
        public static final int tcv_zoomkeyboard_theme_gradient_yellowblue = 2131099688;
        public static final int tcv_zoomkeyboard_theme_plain_blackwhite = 2131099689;
        public static final int tcv_zoomkeyboard_theme_plain_whiteblack = 2131099690;
        public static final int tcv_zoomkeyboard_theme_plain_yellowblack = 2131099691;
        public static final int tcv_zoomkeyboard_theme_plain_yellowblue = 2131099692;
        public static final int garleza_classic_blackwhite = 2131099701;
        public static final int garleza_classic_whiteblack = 2131099702;
        public static final int garleza_classic_yellowblack = 2131099703;
        public static final int garleza_classic_yellowblue = 2131099704;
        public static final int garleza_keyboard_font = 2131099714;
        public static final int garleza_main_blackwhite = 2131099723;
        public static final int garleza_main_whiteblack = 2131099724;
        public static final int garleza_main_yellowblack = 2131099725;
        public static final int garleza_main_yellowblue = 2131099726;
        public static final int garleza_photo_autocc = 2131099735;
        public static final int garleza_photo_binarizedicon = 2131099736;
        public static final int garleza_photo_code_ko = 2131099737;
        public static final int garleza_photo_code_ok = 2131099738;
        public static final int garleza_photo_flash = 2131099739;
        public static final int garleza_photo_icone_camera = 2131099740;
        public static final int garleza_photo_icone_croix = 2131099741;
        public static final int garleza_photo_icone_dossier = 2131099742;
        public static final int garleza_photo_icone_dossier_warning = 2131099743;
        public static final int garleza_photo_noflash = 2131099744;
        public static final int garleza_photo_rec = 2131099745;
        public static final int garleza_photo_sonrecord = 2131099746;
        public static final int garleza_photo_sonstop = 2131099747;
        public static final int garleza_photo_trans = 2131099748;
        public static final int garleza_softkeyboard_classic_blackwhite = 2131099755;
        public static final int garleza_softkeyboard_classic_whiteblack = 2131099756;
        public static final int garleza_softkeyboard_classic_yellowblack = 2131099757;
        public static final int garleza_softkeyboard_classic_yellowblue = 2131099758;
        public static final int garleza_softkeyboard_font = 2131099759;
        public static final int garleza_softkeyboard_main_blackwhite = 2131099760;
        public static final int garleza_softkeyboard_main_whiteblack = 2131099761;
        public static final int garleza_softkeyboard_main_yellowblack = 2131099762;
        public static final int garleza_softkeyboard_main_yellowblue = 2131099763;
    }
    
    public static final class string {
        public static final int airplane_mode_on = 2131168692;
        public static final int app_rating_popup_enjoying_message_display = 2131165608;
        public static final int app_rating_popup_feedback_mail_address = 2131168702;
        public static final int app_rating_popup_feedback_mail_object = 2131165609;
        public static final int app_rating_popup_feedback_message_display = 2131165610;
        public static final int app_rating_popup_remindlater_message_display = 2131165611;
        
        public static final int app_rating_popup_review_message_display = 2131165612;
        public static final int auto_time = 2131168693;
        public static final int auto_time_zone = 2131168694;
        
        public static final int beginEditTextAudio = 2131165628;
        public static final int braille_topbar_battery_charging = 2131165630;
        public static final int braille_topbar_bluetooth = 2131165631;
        public static final int braille_topbar_gps = 2131165632;
        public static final int braille_topbar_network = 2131165633;
        public static final int braille_topbar_network_airplane = 2131165634;
        public static final int braille_topbar_network_nosim = 2131165635;
        public static final int braille_topbar_off = 2131165636;
        public static final int braille_topbar_on = 2131165637;
        public static final int braille_topbar_wifi = 2131165638;
        
        public static final int color_main_BlackWhite = 2131168763;
        public static final int color_main_WhiteBlack = 2131168764;
        public static final int color_main_YellowBlack = 2131168765;
        public static final int color_main_YellowBlue = 2131168766;
        
        public static final int com_facebook_image_download_unknown_error = 2131165235;
        public static final int com_facebook_internet_permission_error_message = 2131165236;
        public static final int com_facebook_internet_permission_error_title = 2131165237;
        public static final int com_facebook_like_button_liked = 2131165238;
        public static final int com_facebook_like_button_not_liked = 2131165239;
        public static final int com_facebook_loading = 2131165240;
        public static final int com_facebook_loginview_cancel_action = 2131165241;
        public static final int com_facebook_loginview_log_in_button = 2131165242;
        public static final int com_facebook_loginview_log_in_button_long = 2131165243;
        public static final int com_facebook_loginview_log_out_action = 2131165244;
        public static final int com_facebook_loginview_log_out_button = 2131165245;
        public static final int com_facebook_loginview_logged_in_as = 2131165246;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131165247;
        public static final int com_facebook_send_button_text = 2131165248;
        public static final int com_facebook_share_button_text = 2131165249;
        public static final int com_facebook_tooltip_default = 2131165250;
        
        public static final int common_google_play_services_enable_button = 2131165251;
        public static final int common_google_play_services_enable_text = 2131165252;
        public static final int common_google_play_services_enable_title = 2131165253;
        public static final int common_google_play_services_install_button = 2131165254;
        public static final int common_google_play_services_install_text_phone = 2131165255;
        public static final int common_google_play_services_install_text_tablet = 2131165256;
        public static final int common_google_play_services_install_title = 2131165257;
        public static final int common_google_play_services_notification_ticker = 2131165258;
        public static final int common_google_play_services_unknown_issue = 2131165259;
        public static final int common_google_play_services_unsupported_text = 2131165260;
        public static final int common_google_play_services_unsupported_title = 2131165261;
        public static final int common_google_play_services_update_button = 2131165262;
        public static final int common_google_play_services_update_text = 2131165263;
        public static final int common_google_play_services_update_title = 2131165264;
        public static final int common_google_play_services_updating_text = 2131165265;
        public static final int common_google_play_services_updating_title = 2131165266;
        public static final int common_google_play_services_wear_update_text = 2131165267;
        public static final int common_open_on_phone = 2131165268;
        public static final int common_signin_button_text = 2131165269;
        public static final int common_signin_button_text_long = 2131165270;
        
        public static final int data_roaming = 2131168695;
                
        public static final int dateInformationDay_display = 2131165678;
        public static final int dateInformationDay_read = 2131165679;
        public static final int dateInformationHour_display = 2131165680;
        public static final int dateInformationHour_read = 2131165681;
        public static final int dateInformationMinute_display = 2131165682;
        public static final int dateInformationMinute_read = 2131165683;
        public static final int dateInformationMonth_display = 2131165684;
        public static final int dateInformationMonth_read = 2131165685;
        public static final int dateInformationSecond_display = 2131165686;
        public static final int dateInformationSecond_read = 2131165687;
        public static final int dateInformationYear_display = 2131165688;
        public static final int dateInformationYear_read = 2131165689;
        public static final int dateItemButtonValidation_display = 2131165690;
        public static final int dateItemButtonValidation_read = 2131165691;
        public static final int dateItemInvalidIntervalAnd_display = 2131165692;
        public static final int dateItemInvalidInterval_display = 2131165693;
        public static final int dateItemInvalidMonthDayOutOfBound1_display = 2131165694;
        public static final int dateItemInvalidMonthDayOutOfBound2_display = 2131165695;
        public static final int dateItemInvalidStart_display = 2131165696;
        public static final int dateItemSettingsTitle_display = 2131165697;
        public static final int dateMainSettingsTitle_display = 2131165698;
        public static final int dateMainSettingsTitle_read = 2131165699;
        
        public static final int editTextHiddenChar = 2131165735;
        
        public static final int emptyTextAudio = 2131165751;
        
        public static final int endEditTextAudio = 2131165753;
        public static final int exit_message_display = 2131165759;
        
        public static final int genericListMenuPosition = 2131165833;
        public static final int generic_word_disabled = 2131165834;
        public static final int generic_word_enabled = 2131165835;
        public static final int generic_word_loading = 2131165836;
        public static final int generic_word_unread = 2131165837;
        
        public static final int keyboard_del = 2131169007;
        public static final int keyboard_down = 2131169008;
        public static final int keyboard_eight = 2131169009;
        public static final int keyboard_eleven = 2131169010;
        public static final int keyboard_five = 2131169011;
        public static final int keyboard_four = 2131169012;
        public static final int keyboard_globalmenu = 2131169013;
        public static final int keyboard_infos = 2131169014;
        public static final int keyboard_menu = 2131169015;
        public static final int keyboard_mode = 2131169016;
        public static final int keyboard_nine = 2131169017;
        public static final int keyboard_no = 2131168652;
        public static final int keyboard_one = 2131169018;
        public static final int keyboard_picker_languages_da_action = 2131169019;
        public static final int keyboard_picker_languages_da_display = 2131165919;
        public static final int keyboard_picker_languages_de_action = 2131169020;
        public static final int keyboard_picker_languages_de_display = 2131165920;
        public static final int keyboard_picker_languages_en_action = 2131169021;
        public static final int keyboard_picker_languages_en_display = 2131165921;
        public static final int keyboard_picker_languages_es_action = 2131169022;
        public static final int keyboard_picker_languages_es_display = 2131165922;
        public static final int keyboard_picker_languages_fi_action = 2131169023;
        public static final int keyboard_picker_languages_fi_display = 2131165923;
        public static final int keyboard_picker_languages_fr_action = 2131169024;
        public static final int keyboard_picker_languages_fr_display = 2131165924;
        public static final int keyboard_picker_languages_it_action = 2131169025;
        public static final int keyboard_picker_languages_it_display = 2131165925;
        public static final int keyboard_picker_languages_nb_action = 2131169026;
        public static final int keyboard_picker_languages_nl_action = 2131169027;
        public static final int keyboard_picker_languages_nl_display = 2131165926;
        public static final int keyboard_picker_languages_no_display = 2131165927;
        public static final int keyboard_picker_languages_pt_action = 2131169028;
        public static final int keyboard_picker_languages_pt_display = 2131165928;
        public static final int keyboard_picker_languages_sv_action = 2131169029;
        public static final int keyboard_picker_languages_sv_display = 2131165929;
        public static final int keyboard_picker_languages_title_display = 2131165930;
        public static final int keyboard_picker_menu_abcdefkeyboard_action = 2131169030;
        public static final int keyboard_picker_menu_abcdefkeyboard_display = 2131165931;
        public static final int keyboard_picker_menu_chooselanguage_action = 2131169031;
        public static final int keyboard_picker_menu_chooselanguage_display = 2131165932;
        public static final int keyboard_picker_menu_classickeyboard_action = 2131169032;
        public static final int keyboard_picker_menu_classickeyboard_display = 2131165933;
        public static final int keyboard_picker_menu_softkeyboard_action = 2131169033;
        public static final int keyboard_picker_menu_softkeyboard_display = 2131165934;
        public static final int keyboard_picker_menu_suggestions_action = 2131169034;
        public static final int keyboard_picker_menu_suggestions_display = 2131165935;
        public static final int keyboard_picker_menu_title_display = 2131165936;
        public static final int keyboard_questionmark = 2131169035;
        public static final int keyboard_seven = 2131169036;
        public static final int keyboard_sharp = 2131169037;
        public static final int keyboard_six = 2131169038;
        public static final int keyboard_star = 2131169039;
        public static final int keyboard_ten = 2131169040;
        public static final int keyboard_three = 2131169041;
        public static final int keyboard_twelve = 2131169042;
        public static final int keyboard_two = 2131169043;
        public static final int keyboard_type_contextual = 2131165937;
        public static final int keyboard_type_dialer = 2131165938;
        public static final int keyboard_type_filter = 2131165939;
        public static final int keyboard_type_letter_lower = 2131165940;
        public static final int keyboard_type_letter_upper = 2131165941;
        public static final int keyboard_type_menu = 2131165942;
        public static final int keyboard_type_numeric = 2131165943;
        public static final int keyboard_type_numeric_hidden = 2131165944;
        public static final int keyboard_up = 2131169044;
        public static final int keyboard_vocalize = 2131169045;
        public static final int keyboard_vocalizeoff = 2131169046;
        public static final int keyboard_yes = 2131169047;
        public static final int keyboard_zero = 2131169048;
        
        public static final int let_s_talk_display = 2131165949;
        public static final int let_s_talk_read = 2131169052;
        public static final int licence_check_licence_banned_message_display = 2131165950;
        public static final int licence_check_licence_brief_connexion_error_message_display = 2131165951;
        public static final int licence_check_licence_host_unreachable_error_message_display = 2131165952;
        public static final int licence_check_licence_insufficient_message_display = 2131165953;
        public static final int licence_check_licence_invalid_message_display = 2131165954;
        public static final int licence_check_licence_success_message_display = 2131165955;
        public static final int licence_check_licence_unknown_error_message_display = 2131165956;
        public static final int licence_check_loading_message_display = 2131165957;
        
        public static final int licence_enter_licence_serial_title_display = 2131165958;
        public static final int licence_enter_licence_serial_title_read = 2131165959;
        public static final int licence_enter_licence_upgrade_serial_title_display = 2131165960;
        public static final int licence_enter_licence_upgrade_serial_title_read = 2131165961;
        
        public static final int licence_error_settings_not_installed_display = 2131165962;
        
        public static final int licence_error_settings_not_updated_display = 2131165963;
        public static final int list_item_selected_display = 2131169053;
        public static final int list_item_selected_read = 2131165964;
        
        public static final int listfilter_no_results = 2131165965;
        public static final int listmenu_no_results = 2131165966;
        
        public static final int listmenu_suffix_of = 2131165968;
        
        public static final int menu_popup_yes_action = 2131169068;
        public static final int messenger_send_button_text = 2131165271;
        
        public static final int no_mobile_network_available_display = 2131166062;
        
        public static final int no_network_airplane_mode_enabled_display = 2131166063;
        
        public static final int playstore_license_freetrial_activated_display = 2131166111;
        public static final int playstore_license_freetrial_details_checkbox_label = 2131166112;
        public static final int playstore_license_freetrial_details_message_display = 2131166113;
        public static final int playstore_license_freetrial_details_title_display = 2131166114;
        public static final int playstore_license_freetrial_error_expired_display = 2131166115;
        public static final int playstore_license_freetrial_error_network_display = 2131166116;
        public static final int playstore_license_freetrial_error_nogoogleaccount_display = 2131166117;
        public static final int playstore_license_freetrial_error_outdatedgms_display = 2131166118;
        public static final int playstore_license_freetrial_error_timemismatch_display = 2131166119;
        public static final int playstore_license_freetrial_error_unknown_display = 2131166120;
        public static final int playstore_license_freetrial_loading_message_display = 2131166121;
        public static final int playstore_license_require_base_subscription_message_display = 2131166122;
        public static final int playstore_license_require_base_subscription_title_display = 2131166123;
        public static final int playstore_license_subscription_activate_freetrial_display = 2131166124;
        public static final int playstore_license_subscription_base_annually_details_display = 2131166125;
        public static final int playstore_license_subscription_base_annually_display = 2131166126;
        public static final int playstore_license_subscription_base_monthly_details_display = 2131166127;
        public static final int playstore_license_subscription_base_monthly_display = 2131166128;
        public static final int playstore_license_subscription_details_title_display = 2131166129;
        public static final int playstore_license_subscription_insertserial_display = 2131166130;
        public static final int playstore_license_subscription_moreinfos_details_display = 2131166131;
        public static final int playstore_license_subscription_moreinfos_display = 2131166132;
        public static final int playstore_license_subscription_moreinfos_title_display = 2131166133;
        public static final int playstore_license_subscription_title_display = 2131166134;
        
        public static final int sim_absent = 2131166247;
        
        public static final int t2s_topbar_airplane_mode_enabled = 2131166298;
        public static final int t2s_topbar_bluetooth_connected = 2131166299;
        public static final int t2s_topbar_charging_display = 2131166300;
        
        public static final int t2s_topbar_close_button = 2131166301;
        public static final int t2s_topbar_gps = 2131166302;
        public static final int t2s_topbar_network_strength = 2131166303;
        public static final int t2s_topbar_network_type_and_strength = 2131166304;
        public static final int t2s_topbar_percent = 2131166305;
        public static final int t2s_topbar_wifi = 2131166306;
        
        public static final int t2s_voicereco_audio_error_display = 2131166307;
        public static final int t2s_voicereco_cancel_display = 2131166308;
        public static final int t2s_voicereco_networkerror_display = 2131166309;
        public static final int t2s_voicereco_no_match_error_display = 2131166310;
        public static final int t2s_voicereco_server_error_display = 2131166311;
        public static final int t2s_voicereco_timeout_error_display = 2131166312;
        public static final int t2s_voicereco_unavailable_display = 2131166313;
        
        public static final int tcv_zoomkeyboard_spellcheck_error_shortmessage = 2131166315;
        
        public static final int tcv_zoomkeyboard_texttoread_accent_acute = 2131169349;
        public static final int tcv_zoomkeyboard_texttoread_accent_cedil = 2131169350;
        public static final int tcv_zoomkeyboard_texttoread_accent_circ = 2131169351;
        public static final int tcv_zoomkeyboard_texttoread_accent_grave = 2131169352;
        public static final int tcv_zoomkeyboard_texttoread_accent_ring = 2131169353;
        public static final int tcv_zoomkeyboard_texttoread_accent_slash = 2131169354;
        public static final int tcv_zoomkeyboard_texttoread_accent_template = 2131169355;
        public static final int tcv_zoomkeyboard_texttoread_accent_tilde = 2131169356;
        public static final int tcv_zoomkeyboard_texttoread_accent_uml = 2131169357;
        public static final int tcv_zoomkeyboard_texttoread_aelig = 2131169358;
        public static final int tcv_zoomkeyboard_texttoread_altnumber = 2131169359;
        public static final int tcv_zoomkeyboard_texttoread_altpunct = 2131169360;
        public static final int tcv_zoomkeyboard_texttoread_am = 2131169361;
        public static final int tcv_zoomkeyboard_texttoread_backslash = 2131169362;
        public static final int tcv_zoomkeyboard_texttoread_capital_template = 2131169363;
        public static final int tcv_zoomkeyboard_texttoread_cent = 2131169364;
        public static final int tcv_zoomkeyboard_texttoread_confirm = 2131169365;
        public static final int tcv_zoomkeyboard_texttoread_curren = 2131169366;
        public static final int tcv_zoomkeyboard_texttoread_delete = 2131169367;
        public static final int tcv_zoomkeyboard_texttoread_hellip = 2131169368;
        public static final int tcv_zoomkeyboard_texttoread_iexcl = 2131169369;
        public static final int tcv_zoomkeyboard_texttoread_iquest = 2131169370;
        public static final int tcv_zoomkeyboard_texttoread_laquo = 2131169371;
        public static final int tcv_zoomkeyboard_texttoread_mode = 2131169372;
        public static final int tcv_zoomkeyboard_texttoread_oelig = 2131169373;
        public static final int tcv_zoomkeyboard_texttoread_para = 2131169374;
        public static final int tcv_zoomkeyboard_texttoread_pm = 2131169375;
        public static final int tcv_zoomkeyboard_texttoread_raquo = 2131169376;
        public static final int tcv_zoomkeyboard_texttoread_return = 2131169377;
        public static final int tcv_zoomkeyboard_texttoread_sect = 2131169378;
        public static final int tcv_zoomkeyboard_texttoread_shift = 2131169379;
        public static final int tcv_zoomkeyboard_texttoread_space = 2131169380;
        public static final int tcv_zoomkeyboard_texttoread_szlig = 2131169381;
        public static final int tcv_zoomkeyboard_texttoread_vbar = 2131169382;
        public static final int tcv_zoomkeyboard_texttoread_voicetyping = 2131169383;
        public static final int tcv_zoomkeyboard_texttoread_yen = 2131169384;
        
        public static final int garleza_camera_tts_flash_automatic = 2131166768;
        
        public static final int garleza_camera_tts_flash_off = 2131166769;
        public static final int garleza_camera_tts_flash_on = 2131166770;
        
        public static final int garleza_photo_app_name = 2131167589;
        public static final int garleza_photo_blind_modify = 2131169660;
        public static final int garleza_photo_blind_modify_display = 2131167590;
        
        public static final int garleza_photo_blind_operation_title_display = 2131167591;
        
        public static final int garleza_photo_blind_return = 2131169661;
        public static final int garleza_photo_blind_return_display = 2131167592;
        
        public static final int garleza_photo_camera_error2_display = 2131167593;
        public static final int garleza_photo_camera_error_display = 2131167594;
        
        public static final int garleza_photo_custom_desc_title_display = 2131167595;
        public static final int garleza_photo_custom_desc_title_read = 2131167596;
        
        public static final int garleza_photo_delete_description = 2131169662;
        public static final int garleza_photo_delete_description_display = 2131167597;
        public static final int garleza_photo_delete_in_progress_display = 2131167598;
        public static final int garleza_photo_delete_media = 2131169663;
        public static final int garleza_photo_delete_media_display = 2131167599;
        public static final int garleza_photo_delete_something_ko_display = 2131167600;
        public static final int garleza_photo_delete_something_ok_display = 2131167601;
        
        public static final int garleza_photo_display_code_menu_save_in_bdd = 2131169664;
        public static final int garleza_photo_error_occured = 2131167602;
        public static final int garleza_photo_error_set_focus_display = 2131167603;
        public static final int garleza_photo_gallery_edit_ko_display = 2131167604;
        public static final int garleza_photo_gallery_edit_ok_display = 2131167605;
        
        public static final int garleza_photo_gallery_empty = 2131167606;
        public static final int garleza_photo_gallery_folder_empty_display = 2131167607;
        public static final int garleza_photo_gallery_grid_list_folders_title = 2131169665;
        public static final int garleza_photo_gallery_grid_title = 2131169666;
        
        public static final int garleza_photo_gallery_loading_files_display = 2131167608;
        public static final int garleza_photo_gallery_title_for_folders = 2131167609;
        public static final int garleza_photo_gallery_title_for_medias = 2131167610;
        
        public static final int garleza_photo_impossible_read_vcard = 2131167611;
        public static final int garleza_photo_info_tag_deleted_display = 2131167612;
        
        public static final int garleza_photo_info_tag_memo_saved_display = 2131167613;
        public static final int garleza_photo_info_tag_saved_failed_display = 2131167614;
        public static final int garleza_photo_info_tag_text_saved_display = 2131167615;
        
        public static final int garleza_photo_intent_open_error = 2131167616;
        public static final int garleza_photo_list_image_camera = 2131169667;
        
        public static final int garleza_photo_list_image_sdcard = 2131169668;
        public static final int garleza_photo_list_video_title_display = 2131167617;
        public static final int garleza_photo_list_video_title_read = 2131167618;
        
        public static final int garleza_photo_menu_camera_parameters_camera_back = 2131167619;
        public static final int garleza_photo_menu_camera_parameters_camera_front = 2131167620;
        
        public static final int garleza_photo_menu_camera_parameters_facial_recognition_display = 2131167621;
        
        public static final int garleza_photo_menu_camera_parameters_flash_camera_display = 2131167622;
        public static final int garleza_photo_menu_camera_parameters_flash_photo_display = 2131167623;
        
        public static final int garleza_photo_menu_camera_parameters_flash_scanner_display = 2131167624;
        public static final int garleza_photo_menu_camera_parameters_flash_video_display = 2131167625;
        
        public static final int garleza_photo_menu_camera_parameters_focus_scanner_display = 2131167626;
        public static final int garleza_photo_menu_camera_parameters_size_photo_display = 2131167627;
        public static final int garleza_photo_menu_camera_parameters_size_video_display = 2131167628;
        
        public static final int garleza_photo_menu_edit_tag_delete_display = 2131167629;
        public static final int garleza_photo_menu_gallery_media_create_description_display = 2131167630;
        public static final int garleza_photo_menu_gallery_media_delete_description_display = 2131167631;
        public static final int garleza_photo_menu_gallery_media_delete_photo_display = 2131167632;
        public static final int garleza_photo_menu_gallery_media_delete_video_display = 2131167633;
        public static final int garleza_photo_menu_gallery_media_error_file_name_display = 2131167634;
        public static final int garleza_photo_menu_gallery_media_file_details_display = 2131167635;
        public static final int garleza_photo_menu_gallery_media_modify_description_display = 2131167636;
        public static final int garleza_photo_menu_gallery_media_resolve_intent_fail_display = 2131167637;
        public static final int garleza_photo_menu_gallery_media_send_email_display = 2131167638;
        
        public static final int garleza_photo_menu_gallery_media_send_mms_display = 2131167639;
        
        public static final int garleza_photo_menu_gallery_media_send_ocr_display = 2131167640;
        
        public static final int garleza_photo_menu_gallery_media_text_delete_description_display = 2131167641;
        public static final int garleza_photo_menu_gallery_media_text_delete_photo_display = 2131167642;
        
        public static final int garleza_photo_menu_gallery_media_text_delete_video_display = 2131167643;
        
        public static final int garleza_photo_menu_gallery_media_title_display = 2131167644;
        
        public static final int garleza_photo_menu_gallery_media_unknow_display = 2131167645;
        
        public static final int garleza_photo_menu_gallery_qr_code_delete_memo_display = 2131167646;
        
        public static final int garleza_photo_menu_operation_title_display = 2131167647;
        public static final int garleza_photo_menu_operation_title_read = 2131167648;
        public static final int garleza_photo_menu_qr_code_delete_memo_display = 2131167649;
        
        public static final int garleza_photo_menu_qr_code_modify_memo_display = 2131167650;
        
        public static final int garleza_photo_menu_qr_code_modify_note_display = 2131167651;
        
        public static final int garleza_photo_menu_qr_code_play_memo_exist = 2131167652;
        public static final int garleza_photo_menu_qr_code_play_memo_not_exist = 2131167653;
        public static final int garleza_photo_menu_qr_code_save_memo_display = 2131167654;
        public static final int garleza_photo_menu_qr_code_save_note_display = 2131167655;
        
        public static final int garleza_photo_menu_replay_tag_display = 2131167656;
        public static final int garleza_photo_menu_save_tag_edit_title_display = 2131167657;
        
        public static final int garleza_photo_menu_save_tag_memo_display = 2131167658;
        public static final int garleza_photo_menu_save_tag_note_display = 2131167659;
        public static final int garleza_photo_menu_save_tag_title_display = 2131167660;
        public static final int garleza_photo_menu_take_movie_flash_display = 2131167661;
        
        public static final int garleza_photo_menu_take_movie_movie_size_display = 2131167662;
        public static final int garleza_photo_menu_take_movie_title_display = 2131167663;
        public static final int garleza_photo_menu_take_movie_title_read = 2131167664;
        
        public static final int garleza_photo_menu_take_picture_autofocus_display = 2131167665;
        public static final int garleza_photo_menu_take_picture_flash_display = 2131167666;
        public static final int garleza_photo_menu_take_picture_picture_size_display = 2131167667;
        public static final int garleza_photo_menu_take_picture_title_display = 2131167668;
        
        public static final int garleza_photo_modify_description = 2131169669;
        public static final int garleza_photo_modify_description_display = 2131167669;
        
        public static final int garleza_photo_mp3_delete = 2131169670;
        public static final int garleza_photo_mp3_delete_display = 2131167670;
        public static final int garleza_photo_mp3_operation_title_display = 2131167671;
        public static final int garleza_photo_mp3_re_save = 2131169671;
        public static final int garleza_photo_mp3_re_save_display = 2131167672;
        public static final int garleza_photo_mp3_return = 2131169672;
        public static final int garleza_photo_mp3_return_display = 2131167673;
        
        public static final int garleza_photo_operation_active_flash = 2131169673;
        public static final int garleza_photo_operation_gallery_photo = 2131169674;
        public static final int garleza_photo_operation_gallery_photo_display = 2131167674;
        public static final int garleza_photo_operation_magnifier = 2131169675;
        public static final int garleza_photo_operation_magnifier_display = 2131167675;
        public static final int garleza_photo_operation_menu_parameters_display = 2131167676;
        public static final int garleza_photo_operation_ocr = 2131169676;
        public static final int garleza_photo_operation_ocr_display = 2131167677;
        public static final int garleza_photo_operation_parse_qrcode = 2131169677;
        public static final int garleza_photo_operation_parse_qrcode_display = 2131167678;
        public static final int garleza_photo_operation_take_photo = 2131169678;
        public static final int garleza_photo_operation_take_photo_display = 2131167679;
        public static final int garleza_photo_operation_take_video = 2131169679;
        public static final int garleza_photo_operation_take_video_display = 2131167680;
        public static final int garleza_photo_play_memo_error_display = 2131167681;
        
        public static final int garleza_photo_play_memo_is_playing_display = 2131167682;
        public static final int garleza_photo_play_memo_is_playing_read = 2131167683;
        public static final int garleza_photo_play_memo_re_start_playing_display = 2131167684;
        public static final int garleza_photo_play_memo_start_completed_display = 2131167685;
        
        public static final int garleza_photo_play_memo_start_playing_display = 2131167686;
        public static final int garleza_photo_qr_code_helper_barcode_memo = 2131167687;
        public static final int garleza_photo_qr_code_helper_barcode_no_description = 2131167688;
        
        public static final int garleza_photo_qr_code_helper_barcode_no_memo = 2131167689;
        public static final int garleza_photo_qr_code_helper_barcode_search = 2131167690;
        public static final int garleza_photo_qr_code_helper_barcode_url = 2131167691;
        public static final int garleza_photo_qrcode_message_display_flash = 2131167692;
        public static final int garleza_photo_qrcode_message_display_no_flash = 2131167693;
        public static final int garleza_photo_qrcode_open_browser_display = 2131167694;
        public static final int garleza_photo_qrcode_operation_title_2_display = 2131167695;
        
        public static final int garleza_photo_qrcode_to_delete_memo = 2131169680;
        public static final int garleza_photo_qrcode_to_memo = 2131169681;
        public static final int garleza_photo_qrcode_to_note = 2131169682;
        public static final int garleza_photo_qrcode_to_play_memo = 2131169683;
        
        public static final int garleza_photo_qrcode_to_save_vcard = 2131169684;
        public static final int garleza_photo_recognition_not_supported_display = 2131167696;
        
        public static final int garleza_photo_resave_memo = 2131169685;
        public static final int garleza_photo_save_movie_failed_display = 2131167697;
        public static final int garleza_photo_simple_loading_display = 2131167698;
        
        public static final int garleza_photo_standard_open_browser = 2131169686;
        public static final int garleza_photo_standard_save_memo = 2131169687;
        public static final int garleza_photo_standard_save_note = 2131169688;
        public static final int garleza_photo_t2s_cannot_resolve_intent = 2131167699;
        public static final int garleza_photo_t2s_error_generic = 2131167700;
        public static final int garleza_photo_t2s_face_detection = 2131167701;
        public static final int garleza_photo_t2s_for_media_no_description = 2131167702;
        
        public static final int garleza_photo_t2s_for_media_photo = 2131167703;
        public static final int garleza_photo_t2s_for_media_video = 2131167704;
        
        public static final int garleza_photo_t2s_gallery_pixel = 2131167705;
        public static final int garleza_photo_t2s_item_selected = 2131167706;
        
        public static final int garleza_photo_t2s_loading = 2131167707;
        public static final int garleza_photo_t2s_percent = 2131167708;
        public static final int garleza_photo_t2s_qr_code_action_not_implemented = 2131167709;
        public static final int garleza_photo_t2s_start_video_gallery = 2131167710;
        public static final int garleza_photo_t2s_take_movie_not_started = 2131167711;
        public static final int garleza_photo_t2s_take_movie_started = 2131167712;
        public static final int garleza_photo_t2s_take_movie_stop = 2131167713;
        
        public static final int garleza_photo_t2s_take_movie_welcome_flash = 2131167714;
        public static final int garleza_photo_t2s_take_movie_welcome_no_flash = 2131167715;
        
        public static final int garleza_photo_t2s_utility_and = 2131167716;
        public static final int garleza_photo_t2s_utility_on = 2131167717;
        public static final int garleza_photo_t2s_zoom = 2131167718;
        public static final int garleza_photo_t2s_zoom_error = 2131167719;
        public static final int garleza_photo_tag_re_listen_display = 2131167720;
        public static final int garleza_photo_take_movie_jack_connected_display = 2131167721;
        public static final int garleza_photo_torch_is_off = 2131167722;
        
        public static final int garleza_photo_torch_is_on = 2131167723;
        public static final int garleza_photo_torch_mode_off = 2131167724;
        public static final int garleza_photo_torch_mode_on = 2131167725;
        public static final int garleza_photo_video_player_error_message_display = 2131167726;
        public static final int garleza_photo_video_player_error_message_io_display = 2131167727;
        public static final int garleza_photo_video_player_error_message_unsupported_display = 2131167728;
        public static final int garleza_photo_video_player_loading_display = 2131167729;
        
        public static final int garleza_photo_voiceye_choose_language_title_display = 2131167730;
        
        public static final int garleza_photo_voiceye_menu_to_garleza_book_display = 2131167731;
        public static final int garleza_photo_voiceye_menu_to_garleza_note_display = 2131167732;
        public static final int garleza_photo_welcome_message_display_vox_flash = 2131167733;
        public static final int garleza_photo_welcome_message_display_vox_no_flash = 2131167734;
        public static final int garleza_photo_welcome_message_display_zoom = 2131167735;
        public static final int garleza_photo_welcome_message_display_zoom_playstore = 2131168690;
        public static final int garleza_softkeyboard_texttoread_accent_acute = 2131168646;
        public static final int garleza_softkeyboard_texttoread_accent_cedil = 2131168670;
        public static final int garleza_softkeyboard_texttoread_accent_circ = 2131168671;
        public static final int garleza_softkeyboard_texttoread_accent_grave = 2131168672;
        public static final int garleza_softkeyboard_texttoread_accent_ring = 2131168673;
        public static final int garleza_softkeyboard_texttoread_accent_slash = 2131168674;
        public static final int garleza_softkeyboard_texttoread_accent_template = 2131168490;
        
        public static final int garleza_softkeyboard_texttoread_accent_tilde = 2131168647;
        public static final int garleza_softkeyboard_texttoread_accent_uml = 2131168641;
        public static final int garleza_softkeyboard_texttoread_aelig = 2131168675;
        public static final int garleza_softkeyboard_texttoread_altnumber = 2131168491;
        public static final int garleza_softkeyboard_texttoread_altpunct = 2131168676;
        public static final int garleza_softkeyboard_texttoread_am = 2131169969;
        public static final int garleza_softkeyboard_texttoread_backslash = 2131168677;
        
        public static final int garleza_softkeyboard_texttoread_capital_template = 2131168492;
        public static final int garleza_softkeyboard_texttoread_cent = 2131168678;
        public static final int garleza_softkeyboard_texttoread_confirm = 2131168679;
        
        public static final int garleza_softkeyboard_texttoread_curren = 2131168680;
        public static final int garleza_softkeyboard_texttoread_delete = 2131168681;
        public static final int garleza_softkeyboard_texttoread_hellip = 2131168682;
        public static final int garleza_softkeyboard_texttoread_iexcl = 2131168648;
        
        public static final int garleza_softkeyboard_texttoread_iquest = 2131168649;
        public static final int garleza_softkeyboard_texttoread_laquo = 2131168683;
        public static final int garleza_softkeyboard_texttoread_mode = 2131168684;
        public static final int garleza_softkeyboard_texttoread_oelig = 2131168685;
        
        public static final int garleza_softkeyboard_texttoread_para = 2131168686;
        public static final int garleza_softkeyboard_texttoread_pm = 2131169970;
        public static final int garleza_softkeyboard_texttoread_raquo = 2131168687;
        public static final int garleza_softkeyboard_texttoread_return = 2131168493;
        public static final int garleza_softkeyboard_texttoread_sect = 2131168650;
        public static final int garleza_softkeyboard_texttoread_shift = 2131168688;
        public static final int garleza_softkeyboard_texttoread_space = 2131168494;
        public static final int garleza_softkeyboard_texttoread_szlig = 2131168642;
        public static final int garleza_softkeyboard_texttoread_vbar = 2131168643;
        public static final int garleza_softkeyboard_texttoread_voicetyping = 2131168689;
        public static final int garleza_softkeyboard_texttoread_yen = 2131168495;
        public static final int topbar_networktype_2g_display = 2131169984;
        public static final int topbar_networktype_3g_display = 2131169985;
        public static final int topbar_networktype_3gplus_display = 2131169986;
        public static final int topbar_networktype_4g_display = 2131169987;
        public static final int topbar_networktype_cdma_display = 2131169988;
        public static final int topbar_networktype_edge_display = 2131169989;
        public static final int topbar_networktype_gprs_display = 2131169990;
        public static final int topbar_networktype_hspa_display = 2131169991;
        public static final int topbar_networktype_iden_display = 2131169992;
        public static final int topbar_networktype_none_display = 2131169993;
        public static final int topbar_networktype_none_read = 2131168570;
        public static final int tts_zoom_state_take_picture_fragment = 2131168691;
        public static final int tts_zoom_states_take_picture_fragment = 2131168572;
        public static final int zoomkeyboard_suggestions_error_message = 2131170009;
    }
    
    public static final class plurals {
    	public static final int garleza_photo_photo = 2131296261;
        public static final int garleza_photo_video = 2131296262;
    }
}
