package com.garleza.mails;

public final class R {

	public static final class style {
	    public static final int MessengerButton = 2131493156;
	    public static final int MessengerButtonText = 2131493163;
	    public static final int MessengerButtonText_Blue = 2131493164;
	    public static final int MessengerButtonText_Blue_Large = 2131493165;
	    public static final int MessengerButtonText_Blue_Small = 2131493166;
	    public static final int MessengerButtonText_White = 2131493167;
	    public static final int MessengerButtonText_White_Large = 2131493168;
	    public static final int MessengerButtonText_White_Small = 2131493169;
	    public static final int MessengerButton_Blue = 2131493157;
	    public static final int MessengerButton_Blue_Large = 2131493158;
	    public static final int MessengerButton_Blue_Small = 2131493159;
	    public static final int MessengerButton_White = 2131493160;
	    public static final int MessengerButton_White_Large = 2131493161;
	    public static final int MessengerButton_White_Small = 2131493162;
	    public static final int TextAppearance_StatusBar_EventContent_Emphasized   =2131492940;
	    public static final int Theme = 2131493289;
	    public static final int Theme_K9 = 2131493306;
	    public static final int Theme_K9Dialog = 2131493314;
	    public static final int Theme_K9_Dark = 2131492943;
	    public static final int Theme_K9_Dark_Base = 2131493307;
	    public static final int Theme_K9_Dialog = 2131493308;
	    public static final int Theme_K9_Dialog_Dark = 2131492944;
	    public static final int Theme_K9_Dialog_Light = 2131493309;
	    public static final int Theme_K9_Dialog_Translucent = 2131493310;
	    public static final int Theme_K9_Dialog_Translucent_Dark = 2131493311;
	    public static final int Theme_K9_Dialog_Translucent_Light = 2131493312;
	    public static final int Theme_K9_Light = 2131492945;
	    public static final int Theme_K9_Light_Base = 2131493313;
	    public static final int Theme_K9_Startup = 2131492946;
	    public static final int UnreadWidgetContainer = 2131492874;
	    public static final int UnreadWidgetTextView = 2131492875;
	    public static final int Widget_K9_AutoCompleteTextView = 2131493420;
	    public static final int com_facebook_button = 2131493447;
	    public static final int com_facebook_button_like = 2131493448;
	    public static final int com_facebook_button_send = 2131493449;
	    public static final int com_facebook_button_share = 2131493450;
	    public static final int com_facebook_loginview_default_style = 2131493451;
	    public static final int com_facebook_loginview_silver_style = 2131493452;
	    public static final int main = 2131493453;
	    public static final int main_BlackWhite = 2131493454;
	    public static final int main_WhiteBlack = 2131493455;
	    public static final int main_YellowBlack = 2131493456;
	    public static final int main_YellowBlue = 2131493457;
	    public static final int garleza_mails_UnreadWidgetContainer = 2131492898;
	    public static final int garleza_mails_UnreadWidgetTextView = 2131492899;
	    public static final int tooltip_bubble_text = 2131493458;

    }
	
	public static final class xml {
		public static final int account_settings_preferences = 2131034113;
		public static final int folder_settings_preferences = 2131034116;
		public static final int font_preferences = 2131034117;
		public static final int global_preferences = 2131034122;
		public static final int providers = 2131034136;
		public static final int searchable = 2131034140;
		public static final int softkeyboard_layout_abcdef_da = 2131034141;
		public static final int softkeyboard_layout_abcdef_de = 2131034142;
		public static final int softkeyboard_layout_abcdef_en = 2131034143;
		public static final int softkeyboard_layout_abcdef_es = 2131034144;
		public static final int softkeyboard_layout_abcdef_fi = 2131034145;
		public static final int softkeyboard_layout_abcdef_fr = 2131034146;
		public static final int softkeyboard_layout_abcdef_it = 2131034147;
		public static final int softkeyboard_layout_abcdef_nb = 2131034148;
		public static final int softkeyboard_layout_abcdef_nl = 2131034149;
		public static final int softkeyboard_layout_abcdef_pt = 2131034150;
		public static final int softkeyboard_layout_abcdef_sv = 2131034151;
		public static final int softkeyboard_layout_advpunct_en = 2131034152;
		public static final int softkeyboard_layout_alpha_da = 2131034153;
		public static final int softkeyboard_layout_alpha_de = 2131034154;
		public static final int softkeyboard_layout_alpha_en = 2131034155;
		public static final int softkeyboard_layout_alpha_es = 2131034156;
		public static final int softkeyboard_layout_alpha_fi = 2131034157;
		public static final int softkeyboard_layout_alpha_fr = 2131034158;
		public static final int softkeyboard_layout_alpha_it = 2131034159;
		public static final int softkeyboard_layout_alpha_nb = 2131034160;
		public static final int softkeyboard_layout_alpha_nl = 2131034161;
		public static final int softkeyboard_layout_alpha_pt = 2131034162;
		public static final int softkeyboard_layout_alpha_sv = 2131034163;
		public static final int softkeyboard_layout_compose_number = 2131034166;
		public static final int softkeyboard_layout_dialer = 2131034167;
		public static final int softkeyboard_layout_numeric = 2131034168;
		public static final int softkeyboard_layout_numpunct_en = 2131034169;
		public static final int softkeyboard_layout_time = 2131034170;
		public static final int softkeyboard_layout_time_am_pm = 2131034171;
		public static final int tcv_zoomkeyboard_layout_abcdef_da = 2131034175;
		public static final int tcv_zoomkeyboard_layout_abcdef_de = 2131034176;
		public static final int tcv_zoomkeyboard_layout_abcdef_en = 2131034177;
		public static final int tcv_zoomkeyboard_layout_abcdef_es = 2131034178;
		public static final int tcv_zoomkeyboard_layout_abcdef_fi = 2131034179;
		public static final int tcv_zoomkeyboard_layout_abcdef_fr = 2131034180;
		public static final int tcv_zoomkeyboard_layout_abcdef_it = 2131034181;
		public static final int tcv_zoomkeyboard_layout_abcdef_nb = 2131034182;
		public static final int tcv_zoomkeyboard_layout_abcdef_nl = 2131034183;
		public static final int tcv_zoomkeyboard_layout_abcdef_pt = 2131034184;
		public static final int tcv_zoomkeyboard_layout_abcdef_sv = 2131034185;
		public static final int tcv_zoomkeyboard_layout_advpunct_en = 2131034186;
		public static final int tcv_zoomkeyboard_layout_alpha_da = 2131034187;
		public static final int tcv_zoomkeyboard_layout_alpha_de = 2131034188;
		public static final int tcv_zoomkeyboard_layout_alpha_en = 2131034189;
		public static final int tcv_zoomkeyboard_layout_alpha_es = 2131034190;
		public static final int tcv_zoomkeyboard_layout_alpha_fi = 2131034191;
		public static final int tcv_zoomkeyboard_layout_alpha_fr = 2131034192;
		public static final int tcv_zoomkeyboard_layout_alpha_it = 2131034193;
		public static final int tcv_zoomkeyboard_layout_alpha_nb = 2131034194;
		public static final int tcv_zoomkeyboard_layout_alpha_nl = 2131034195;
		public static final int tcv_zoomkeyboard_layout_alpha_pt = 2131034196;
		public static final int tcv_zoomkeyboard_layout_alpha_sv = 2131034197;
		public static final int tcv_zoomkeyboard_layout_compose_number = 2131034198;
		public static final int tcv_zoomkeyboard_layout_dialer = 2131034199;
		public static final int tcv_zoomkeyboard_layout_numeric = 2131034200;
		public static final int tcv_zoomkeyboard_layout_numpunct_en = 2131034201;
		public static final int unread_widget_info = 2131034207;
	}

	public static final class styleable {
	    
	    public static final int com_facebook_like_view_com_facebook_auxiliary_view_position = 4;
	    public static final int com_facebook_like_view_com_facebook_foreground_color = 0;
	    public static final int com_facebook_like_view_com_facebook_horizontal_alignment = 5;
	    public static final int com_facebook_like_view_com_facebook_object_id = 1;
	    public static final int com_facebook_like_view_com_facebook_object_type = 2;
	    public static final int com_facebook_like_view_com_facebook_style = 3;
	    public static final int[] com_facebook_like_view = {
	        2130772393, 2130772394, 2130772395, 2130772396,
	        2130772397, 2130772398
	    };
	    public static final int com_facebook_login_view_com_facebook_confirm_logout = 0;
	    public static final int com_facebook_login_view_com_facebook_login_text = 1;
	    public static final int com_facebook_login_view_com_facebook_logout_text = 2;
	    public static final int com_facebook_login_view_com_facebook_tooltip_mode = 3;
	    public static final int[] com_facebook_login_view = {
	        2130772399, 2130772400, 2130772401, 2130772402
	    };
	    public static final int com_facebook_profile_picture_view_com_facebook_is_cropped = 1;
	    public static final int com_facebook_profile_picture_view_com_facebook_preset_size = 0;
	    public static final int[] com_facebook_profile_picture_view = {
	        2130772403, 2130772404
	    };
	    public static final int K9Styles_backgroundColorChooseAccountHeader = 35;
	    public static final int K9Styles_compatDividerVertical = 48;
	    public static final int K9Styles_compatSelectableItemBackground = 49;
	    public static final int K9Styles_composerBackgroundColor = 47;
	    public static final int K9Styles_contactPictureFallbackDefaultBackgroundColor = 50;
	    public static final int K9Styles_iconActionAbout = 25;
	    public static final int K9Styles_iconActionAdd = 26;
	    public static final int K9Styles_iconActionAddAttachment = 3;
	    public static final int K9Styles_iconActionAddCcBcc = 4;
	    public static final int K9Styles_iconActionArchive = 5;
	    public static final int K9Styles_iconActionCancel = 31;
	    public static final int K9Styles_iconActionCompose = 6;
	    public static final int K9Styles_iconActionCopy = 9;
	    public static final int K9Styles_iconActionDelete = 7;
	    public static final int K9Styles_iconActionFlag = 20;
	    public static final int K9Styles_iconActionImportExport = 27;
	    public static final int K9Styles_iconActionMarkAsRead = 22;
	    public static final int K9Styles_iconActionMarkAsUnread = 23;
	    public static final int K9Styles_iconActionMove = 8;
	    public static final int K9Styles_iconActionNextMessage = 10;
	    public static final int K9Styles_iconActionPreviousMessage = 11;
	    public static final int K9Styles_iconActionRefresh = 12;
	    public static final int K9Styles_iconActionRemoteSearch = 24;
	    public static final int K9Styles_iconActionRequestReadReceipt = 32;
	    public static final int K9Styles_iconActionSave = 30;
	    public static final int K9Styles_iconActionSearch = 13;
	    public static final int K9Styles_iconActionSearchFolder = 14;
	    public static final int K9Styles_iconActionSelectAll = 29;
	    public static final int K9Styles_iconActionSend = 15;
	    public static final int K9Styles_iconActionSettings = 16;
	    public static final int K9Styles_iconActionSingleMessageOptions = 17;
	    public static final int K9Styles_iconActionSort = 18;
	    public static final int K9Styles_iconActionSpam = 19;
	    public static final int K9Styles_iconActionUnflag = 21;
	    public static final int K9Styles_iconActionUpload = 28;
	    public static final int K9Styles_iconFolder = 0;
	    public static final int K9Styles_iconListItemMenu = 1;
	    public static final int K9Styles_iconMenuInfoDetails = 2;
	    public static final int K9Styles_messageComposeAddContactImage = 46;
	    public static final int K9Styles_messageListActiveItemBackgroundColor = 41;
	    public static final int K9Styles_messageListCheckbox = 43;
	    public static final int K9Styles_messageListDividerColor = 42;
	    public static final int K9Styles_messageListReadItemBackgroundColor = 37;
	    public static final int K9Styles_messageListSelectedBackgroundColor = 36;
	    public static final int K9Styles_messageListThreadCountBackground = 40;
	    public static final int K9Styles_messageListThreadCountForegroundColor = 39;
	    public static final int K9Styles_messageListUnreadItemBackgroundColor = 38;
	    public static final int K9Styles_messageViewAttachmentBackground = 45;
	    public static final int K9Styles_messageViewHeaderBackgroundColor = 44;
	    public static final int K9Styles_textColorPrimaryRecipientDropdown = 33;
	    public static final int K9Styles_textColorSecondaryRecipientDropdown = 34;
	    public static final int[] K9Styles = {
	        2130772111, 2130772112, 2130772113, 2130772114,
	        2130772115, 2130772116, 2130772117, 2130772118,
	        2130772119, 2130772120, 2130772121, 2130772122,
	        2130772123, 2130772124, 2130772125, 2130772126,
	        2130772127, 2130772128, 2130772129, 2130772130,
	        2130772131, 2130772132, 2130772133, 2130772134,
	        2130772135, 2130772136, 2130772137, 2130772138,
	        2130772139, 2130772140, 2130772141, 2130772142,
	        2130772143, 2130772144, 2130772145, 2130772146,
	        2130772147, 2130772148, 2130772149, 2130772150,
	        2130772151, 2130772152, 2130772153, 2130772154,
	        2130772155, 2130772156, 2130772157, 2130772158,
	        2130772159, 2130772160, 2130772161
	    };
	    public static final int LoadingImageView_circleCrop = 2;
	    public static final int LoadingImageView_imageAspectRatio = 1;
	    public static final int LoadingImageView_imageAspectRatioAdjust = 0;
	    public static final int[] LoadingImageView = {
	        2130772168, 2130772169, 2130772170
	    };
	    public static final int SignInButton_buttonSize = 0;
	    public static final int SignInButton_colorScheme = 1;
	    public static final int SignInButton_scopeUris = 2;
	    public static final int[] SignInButton = {
	        2130772232, 2130772233, 2130772234
	    };
	    public static final int SliderPreference_android_summary = 0;
	    public static final int[] SliderPreference = {
	        16843241
	    };
	    public static final int GarlezaTheme_linkColor = 0;
	    public static final int GarlezaTheme_topColor = 1;
	    public static final int GarlezaTheme_topSeparator = 2;
	    public static final int GarlezaTheme_topSeparator2 = 3;
	    public static final int[] GarlezaTheme = {
	        2130772247, 2130772248, 2130772249, 2130772250
	    };
	}
	
	public static final class string {
	    public static final int abbrev_bytes;
	    public static final int abbrev_gigabytes;
	    public static final int abbrev_kilobytes;
	    public static final int abbrev_megabytes;
	    
	    public static final int about_action = 2131165308;
	    public static final int about_title_fmt = 2131165309;
	    
	    public static final int account_clear_dlg_instructions_fmt;
	    public static final int account_clear_dlg_title;
	    public static final int account_delete_dlg_instructions_fmt;
	    public static final int account_delete_dlg_title;
	    public static final int account_recreate_dlg_instructions_fmt;
	    public static final int account_recreate_dlg_title;
	    public static final int account_settings_action = 2131165316;
	    public static final int account_settings_always_bcc_label = 2131165317;
	    public static final int account_settings_always_show_cc_bcc_label = 2131165318;
	    public static final int account_settings_autodownload_message_size_1 = 2131165319;
	    public static final int account_settings_autodownload_message_size_1024 = 2131165320;
	    public static final int account_settings_autodownload_message_size_10240 = 2131165321;
	    public static final int account_settings_autodownload_message_size_128 = 2131165322;
	    public static final int account_settings_autodownload_message_size_16 = 2131165323;
	    public static final int account_settings_autodownload_message_size_2 = 2131165324;
	    public static final int account_settings_autodownload_message_size_2048 = 2131165325;
	    public static final int account_settings_autodownload_message_size_256 = 2131165326;
	    public static final int account_settings_autodownload_message_size_32 = 2131165327;
	    public static final int account_settings_autodownload_message_size_4 = 2131165328;
	    public static final int account_settings_autodownload_message_size_512 = 2131165329;
	    public static final int account_settings_autodownload_message_size_5120 = 2131165330;
	    public static final int account_settings_autodownload_message_size_64 = 2131165331;
	    public static final int account_settings_autodownload_message_size_8 = 2131165332;
	    public static final int account_settings_autodownload_message_size_any = 2131165333;
	    public static final int account_settings_autodownload_message_size_label = 2131165334;
	    public static final int account_settings_color_label = 2131165335;
	    public static final int account_settings_color_summary = 2131165336;
	    public static final int account_settings_composition = 2131165337;
	    public static final int account_settings_composition_label = 2131165338;
	    public static final int account_settings_composition_summary = 2131165339;
	    public static final int account_settings_composition_title = 2131165340;
	    public static final int account_settings_crypto = 2131165341;
	    public static final int account_settings_crypto_apg_not_installed;
	    public static final int account_settings_crypto_app = 2131165343;
	    public static final int account_settings_crypto_app_none = 2131165344;
	    public static final int account_settings_crypto_auto_encrypt = 2131165345;
	    public static final int account_settings_crypto_auto_encrypt_summary = 2131165346;
	    public static final int account_settings_crypto_auto_signature = 2131165347;
	    public static final int account_settings_crypto_auto_signature_summary = 2131165348;
	    public static final int account_settings_default_label = 2131165349;
	    public static final int account_settings_default_quoted_text_shown_label = 2131165350;
	    public static final int account_settings_default_quoted_text_shown_summary = 2131165351;
	    public static final int account_settings_default_summary = 2131165352;
	    public static final int account_settings_description_label = 2131165353;
	    public static final int account_settings_email_label = 2131165354;
	    public static final int account_settings_folder_display_mode_all = 2131165355;
	    public static final int account_settings_folder_display_mode_first_and_second_class = 2131165356;
	    public static final int account_settings_folder_display_mode_first_class = 2131165357;
	    public static final int account_settings_folder_display_mode_label = 2131165358;
	    public static final int account_settings_folder_display_mode_not_second_class = 2131165359;
	    public static final int account_settings_folder_push_mode_all = 2131165360;
	    public static final int account_settings_folder_push_mode_first_and_second_class = 2131165361;
	    public static final int account_settings_folder_push_mode_first_class = 2131165362;
	    public static final int account_settings_folder_push_mode_label = 2131165363;
	    public static final int account_settings_folder_push_mode_none = 2131165364;
	    public static final int account_settings_folder_push_mode_not_second_class = 2131165365;
	    public static final int account_settings_folder_sync_mode_all = 2131165366;
	    public static final int account_settings_folder_sync_mode_first_and_second_class = 2131165367;
	    public static final int account_settings_folder_sync_mode_first_class = 2131165368;
	    public static final int account_settings_folder_sync_mode_label = 2131165369;
	    public static final int account_settings_folder_sync_mode_none = 2131165370;
	    public static final int account_settings_folder_sync_mode_not_second_class = 2131165371;
	    public static final int account_settings_folder_target_mode_all = 2131165372;
	    public static final int account_settings_folder_target_mode_first_and_second_class = 2131165373;
	    public static final int account_settings_folder_target_mode_first_class = 2131165374;
	    public static final int account_settings_folder_target_mode_label = 2131165375;
	    public static final int account_settings_folder_target_mode_not_second_class = 2131165376;
	    public static final int account_settings_folders = 2131165377;
	
	}
}
