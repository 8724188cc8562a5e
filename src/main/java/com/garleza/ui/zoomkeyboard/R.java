package com.garleza.ui.zoomkeyboard;

public final class R {
    public static final class attr {
        public static final int tcv_zoomkeyboard_accentType = 0x7f010014;
        public static final int tcv_zoomkeyboard_isAlphabetic = 0x7f010015;
        public static final int tcv_zoomkeyboard_keyType = 0x7f010016;
        public static final int tcv_zoomkeyboard_keyboardName = 0x7f010017;
        public static final int tcv_zoomkeyboard_keyboardOnPressAlt = 0x7f010018;
        public static final int tcv_zoomkeyboard_popupModeOnLongPress = 0x7f010019;
        public static final int tcv_zoomkeyboard_previewLabel = 0x7f01001a;
        public static final int tcv_zoomkeyboard_textToRead = 0x7f01001b;
    }

    public static final class dimen {
        public static final int tcv_zoomkeyboard_divider_size = 0x7f0a0001;
        public static final int tcv_zoomkeyboard_keyheight = 0x7f0a0002;
        public static final int tcv_zoomkeyboard_previewminsize = 0x7f0a0003;
        public static final int tcv_zoomkeyboard_previewtextsize = 0x7f0a0004;
        public static final int tcv_zoomkeyboard_textsize = 0x7f0a0005;
    }

    public static final class integer {
        public static final int tcv_zoomkeyboard_popupmode_none = 0x7f0b0034;
        public static final int tcv_zoomkeyboard_popupmode_a = 0x7f0b0014;
        public static final int tcv_zoomkeyboard_popupmode_aelig = 0x7f0b0015;
        public static final int tcv_zoomkeyboard_popupmode_apos = 0x7f0b0016;
        public static final int tcv_zoomkeyboard_popupmode_aring = 0x7f0b0017;
        public static final int tcv_zoomkeyboard_popupmode_auml = 0x7f0b0018;
        public static final int tcv_zoomkeyboard_popupmode_b = 0x7f0b0019;
        public static final int tcv_zoomkeyboard_popupmode_c = 0x7f0b001a;
        public static final int tcv_zoomkeyboard_popupmode_ccedil = 0x7f0b001b;
        public static final int tcv_zoomkeyboard_popupmode_comma = 0x7f0b001c;
        public static final int tcv_zoomkeyboard_popupmode_custom0 = 0x7f0b001d;
        public static final int tcv_zoomkeyboard_popupmode_custom1 = 0x7f0b001e;
        public static final int tcv_zoomkeyboard_popupmode_custom2 = 0x7f0b001f;
        public static final int tcv_zoomkeyboard_popupmode_custom3 = 0x7f0b0020;
        public static final int tcv_zoomkeyboard_popupmode_custom4 = 0x7f0b0021;
        public static final int tcv_zoomkeyboard_popupmode_custom5 = 0x7f0b0022;
        public static final int tcv_zoomkeyboard_popupmode_custom6 = 0x7f0b0023;
        public static final int tcv_zoomkeyboard_popupmode_custom7 = 0x7f0b0024;
        public static final int tcv_zoomkeyboard_popupmode_custom8 = 0x7f0b0025;
        public static final int tcv_zoomkeyboard_popupmode_custom9 = 0x7f0b0026;
        public static final int tcv_zoomkeyboard_popupmode_d = 0x7f0b0027;
        public static final int tcv_zoomkeyboard_popupmode_dot = 0x7f0b0028;
        public static final int tcv_zoomkeyboard_popupmode_e = 0x7f0b0029;
        public static final int tcv_zoomkeyboard_popupmode_excl = 0x7f0b002a;
        public static final int tcv_zoomkeyboard_popupmode_f = 0x7f0b002b;
        public static final int tcv_zoomkeyboard_popupmode_g = 0x7f0b002c;
        public static final int tcv_zoomkeyboard_popupmode_h = 0x7f0b002d;
        public static final int tcv_zoomkeyboard_popupmode_i = 0x7f0b002e;
        public static final int tcv_zoomkeyboard_popupmode_j = 0x7f0b002f;
        public static final int tcv_zoomkeyboard_popupmode_k = 0x7f0b0030;
        public static final int tcv_zoomkeyboard_popupmode_l = 0x7f0b0031;
        public static final int tcv_zoomkeyboard_popupmode_m = 0x7f0b0032;
        public static final int tcv_zoomkeyboard_popupmode_n = 0x7f0b0033;
        public static final int tcv_zoomkeyboard_popupmode_ntilde = 0x7f0b0035;
        public static final int tcv_zoomkeyboard_popupmode_o = 0x7f0b0036;
        public static final int tcv_zoomkeyboard_popupmode_oslash = 0x7f0b0037;
        public static final int tcv_zoomkeyboard_popupmode_ouml = 0x7f0b0038;
        public static final int tcv_zoomkeyboard_popupmode_p = 0x7f0b0039;
        public static final int tcv_zoomkeyboard_popupmode_q = 0x7f0b003a;
        public static final int tcv_zoomkeyboard_popupmode_quest = 0x7f0b003b;
        public static final int tcv_zoomkeyboard_popupmode_quote = 0x7f0b003c;
        public static final int tcv_zoomkeyboard_popupmode_r = 0x7f0b003d;
        public static final int tcv_zoomkeyboard_popupmode_return = 0x7f0b003e;
        public static final int tcv_zoomkeyboard_popupmode_s = 0x7f0b003f;
        public static final int tcv_zoomkeyboard_popupmode_space = 0x7f0b0040;
        public static final int tcv_zoomkeyboard_popupmode_t = 0x7f0b0041;
        public static final int tcv_zoomkeyboard_popupmode_u = 0x7f0b0042;
        public static final int tcv_zoomkeyboard_popupmode_uuml = 0x7f0b0043;
        public static final int tcv_zoomkeyboard_popupmode_v = 0x7f0b0044;
        public static final int tcv_zoomkeyboard_popupmode_w = 0x7f0b0045;
        public static final int tcv_zoomkeyboard_popupmode_x = 0x7f0b0046;
        public static final int tcv_zoomkeyboard_popupmode_y = 0x7f0b0047;
        public static final int tcv_zoomkeyboard_popupmode_z = 0x7f0b0048;
    }

    public static final class layout {
        public static final int tcv_layout_zoomkeyboard = 0x7f030102;
    }

    public static final class raw {
        public static final int tcv_zoomkeyboard_theme_gradient_blackwhite = 0x7f060025;
        public static final int tcv_zoomkeyboard_theme_gradient_whiteblack = 0x7f060026;
        public static final int tcv_zoomkeyboard_theme_gradient_yellowblack = 0x7f060027;
        public static final int tcv_zoomkeyboard_theme_gradient_yellowblue = 0x7f060028;
        public static final int tcv_zoomkeyboard_theme_plain_blackwhite = 0x7f060029;
        public static final int tcv_zoomkeyboard_theme_plain_whiteblack = 0x7f06002a;
        public static final int tcv_zoomkeyboard_theme_plain_yellowblack = 0x7f06002b;
        public static final int tcv_zoomkeyboard_theme_plain_yellowblue = 0x7f06002c;
    }

    public static final class string {
        public static final int tcv_zoomkeyboard_texttoread_accent_template = 0x7f07104b;
        public static final int tcv_zoomkeyboard_texttoread_accent_acute = 0x7f071045;
        public static final int tcv_zoomkeyboard_texttoread_accent_cedil = 0x7f071046;
        public static final int tcv_zoomkeyboard_texttoread_accent_circ = 0x7f071047;
        public static final int tcv_zoomkeyboard_texttoread_accent_grave = 0x7f071048;
        public static final int tcv_zoomkeyboard_texttoread_accent_ring = 0x7f071049;
        public static final int tcv_zoomkeyboard_texttoread_accent_slash = 0x7f07104a;
        public static final int tcv_zoomkeyboard_texttoread_accent_tilde = 0x7f07104c;
        public static final int tcv_zoomkeyboard_texttoread_accent_uml = 0x7f07104d;
        public static final int tcv_zoomkeyboard_texttoread_aelig = 0x7f07104e;
        public static final int tcv_zoomkeyboard_texttoread_altnumber = 0x7f07104f;
        public static final int tcv_zoomkeyboard_texttoread_altpunct = 0x7f071050;
        public static final int tcv_zoomkeyboard_texttoread_am = 0x7f071051;
        public static final int tcv_zoomkeyboard_texttoread_backslash = 0x7f071052;
        public static final int tcv_zoomkeyboard_texttoread_capital_template = 0x7f071053;
        public static final int tcv_zoomkeyboard_texttoread_cent = 0x7f071054;
        public static final int tcv_zoomkeyboard_texttoread_confirm = 0x7f071055;
        public static final int tcv_zoomkeyboard_texttoread_curren = 0x7f071056;
        public static final int tcv_zoomkeyboard_texttoread_delete = 0x7f071057;
        public static final int tcv_zoomkeyboard_texttoread_hellip = 0x7f071058;
        public static final int tcv_zoomkeyboard_texttoread_iexcl = 0x7f071059;
        public static final int tcv_zoomkeyboard_texttoread_iquest = 0x7f07105a;
        public static final int tcv_zoomkeyboard_texttoread_laquo = 0x7f07105b;
        public static final int tcv_zoomkeyboard_texttoread_mode = 0x7f07105c;
        public static final int tcv_zoomkeyboard_texttoread_oelig = 0x7f07105d;
        public static final int tcv_zoomkeyboard_texttoread_para = 0x7f07105e;
        public static final int tcv_zoomkeyboard_texttoread_pm = 0x7f07105f;
        public static final int tcv_zoomkeyboard_texttoread_raquo = 0x7f071060;
        public static final int tcv_zoomkeyboard_texttoread_return = 0x7f071061;
        public static final int tcv_zoomkeyboard_texttoread_sect = 0x7f071062;
        public static final int tcv_zoomkeyboard_texttoread_shift = 0x7f071063;
        public static final int tcv_zoomkeyboard_texttoread_space = 0x7f071064;
        public static final int tcv_zoomkeyboard_texttoread_szlig = 0x7f071065;
        public static final int tcv_zoomkeyboard_texttoread_vbar = 0x7f071066;
        public static final int tcv_zoomkeyboard_texttoread_voicetyping = 0x7f071067;
        public static final int tcv_zoomkeyboard_texttoread_yen = 0x7f071068;
        public static final int tcv_zoomkeyboard_spellcheck_error_shortmessage = 0x7f07046b;
    }

    public static final class xml {
        public static final int tcv_zoomkeyboard_layout_abcdef_en = 0x7f050041;
        public static final int tcv_zoomkeyboard_layout_abcdef_da = 0x7f05003f;
        public static final int tcv_zoomkeyboard_layout_abcdef_fr = 0x7f050044;
        public static final int tcv_zoomkeyboard_layout_abcdef_fi = 0x7f050043;
        public static final int tcv_zoomkeyboard_layout_abcdef_de = 0x7f050040;
        public static final int tcv_zoomkeyboard_layout_abcdef_nb = 0x7f050046;
        public static final int tcv_zoomkeyboard_layout_abcdef_nl = 0x7f050047;
        public static final int tcv_zoomkeyboard_layout_abcdef_sv = 0x7f050049;
        public static final int tcv_zoomkeyboard_layout_abcdef_it = 0x7f050045;
        public static final int tcv_zoomkeyboard_layout_abcdef_pt = 0x7f050048;
        public static final int tcv_zoomkeyboard_layout_abcdef_es = 0x7f050042;
        public static final int tcv_zoomkeyboard_layout_advpunct_en = 0x7f05004a;
        public static final int tcv_zoomkeyboard_layout_alpha_fr = 0x7f050050;
        public static final int tcv_zoomkeyboard_layout_alpha_en = 0x7f05004d;
        public static final int tcv_zoomkeyboard_layout_alpha_da = 0x7f05004b;
        public static final int tcv_zoomkeyboard_layout_alpha_de = 0x7f05004c;
        public static final int tcv_zoomkeyboard_layout_alpha_es = 0x7f05004e;
        public static final int tcv_zoomkeyboard_layout_alpha_fi = 0x7f05004f;
        public static final int tcv_zoomkeyboard_layout_alpha_nb = 0x7f050052;
        public static final int tcv_zoomkeyboard_layout_alpha_it = 0x7f050051;
        public static final int tcv_zoomkeyboard_layout_alpha_nl = 0x7f050053;
        public static final int tcv_zoomkeyboard_layout_alpha_pt = 0x7f050054;
        public static final int tcv_zoomkeyboard_layout_alpha_sv = 0x7f050055;
        public static final int tcv_zoomkeyboard_layout_compose_number = 0x7f050056;
        public static final int tcv_zoomkeyboard_layout_dialer = 0x7f050057;
        public static final int tcv_zoomkeyboard_layout_numeric = 0x7f050058;
        public static final int tcv_zoomkeyboard_layout_numpunct_en = 0x7f050059;
    }
}
