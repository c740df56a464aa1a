/*
 * Defines one final class of public static final int constants, one per name, so other code can
 * refer to a number by name instead of writing it out. The values form one unbroken ascending run,
 * from 2131361792 for the first declaration to 2131362580 for the last. The 789 declarations fill
 * every number in that span, so no two names share a value. Most fields are constant expressions,
 * which Java copies into every class that reads them. Six are blank finals filled in by the static
 * initializer at the end, so reading one of those six goes through the field at run time and first
 * runs that initializer. Nothing here changes once class initialization has finished.
 */
package com.bridabex.android;

/**
 * All members are static, and the class declares no constructor, so Java supplies a public
 * no-argument one whose instances hold nothing. Being final, the class cannot be subclassed. Names
 * are listed in character-code order, with uppercase ahead of lowercase and underscore after
 * uppercase letters. Values rise by one in that same order, so a field's value is 2131361792 plus
 * its position counted from zero. For example, SYM is at position 5 and holds 2131361797.
 */
public final class ViewIds {
    /**
     * First and smallest value of the run; every later value is this base plus the field's
     * position. The run is kept contiguous: inserting a name in the middle while preserving the
     * pattern means shifting every value after it by one. Giving a new name an existing value
     * would make two names compare equal, and code that tells names apart by value could no longer
     * do so.
     */
    public static final int ALT = 2131361792;
    public static final int CTRL = 2131361793;
    public static final int FUNCTION = 2131361794;
    public static final int META = 2131361795;
    public static final int SHIFT = 2131361796;
    /**
     * Last of the six all-uppercase names. They sort ahead of every lowercase name because
     * uppercase letters have lower character codes. SYM holds 2131361797, so the first lowercase
     * name that follows holds 2131361798.
     */
    public static final int SYM = 2131361797;
    /**
     * Starts the lowercase names at 2131361798, one above SYM. From here to the end, camelCase and
     * underscore names are interleaved purely by character code, not grouped by meaning.
     */
    public static final int accessibility_action_clickable_span = 2131361798;
    /**
     * Opens a block of 32 numbered names, suffixes 0 through 31, sorted as text rather than as
     * numbers. Suffix 1 is followed by 10 through 19, then 2, then 20 through 29. So _0 holds
     * 2131361799 and _1 holds 2131361800, but _2 holds 2131361811, twelve above _0 and not two.
     * Code that picks one of these by number needs a lookup table or a switch. Adding the number
     * to _0 gives the wrong field for every suffix from 2 upward.
     */
    public static final int accessibility_custom_action_0 = 2131361799;
    public static final int accessibility_custom_action_1 = 2131361800;
    public static final int accessibility_custom_action_10 = 2131361801;
    public static final int accessibility_custom_action_11 = 2131361802;
    public static final int accessibility_custom_action_12 = 2131361803;
    public static final int accessibility_custom_action_13 = 2131361804;
    public static final int accessibility_custom_action_14 = 2131361805;
    public static final int accessibility_custom_action_15 = 2131361806;
    public static final int accessibility_custom_action_16 = 2131361807;
    public static final int accessibility_custom_action_17 = 2131361808;
    public static final int accessibility_custom_action_18 = 2131361809;
    public static final int accessibility_custom_action_19 = 2131361810;
    /**
     * Sits after _19 because the text "2" sorts after "19". Its value 2131361811 is therefore
     * twelve above _0's 2131361799. The block ends with _9 at 2131361830, so the 32 names span
     * exactly 32 consecutive values.
     */
    public static final int accessibility_custom_action_2 = 2131361811;
    public static final int accessibility_custom_action_20 = 2131361812;
    public static final int accessibility_custom_action_21 = 2131361813;
    public static final int accessibility_custom_action_22 = 2131361814;
    public static final int accessibility_custom_action_23 = 2131361815;
    public static final int accessibility_custom_action_24 = 2131361816;
    public static final int accessibility_custom_action_25 = 2131361817;
    public static final int accessibility_custom_action_26 = 2131361818;
    public static final int accessibility_custom_action_27 = 2131361819;
    public static final int accessibility_custom_action_28 = 2131361820;
    public static final int accessibility_custom_action_29 = 2131361821;
    public static final int accessibility_custom_action_3 = 2131361822;
    public static final int accessibility_custom_action_30 = 2131361823;
    public static final int accessibility_custom_action_31 = 2131361824;
    public static final int accessibility_custom_action_4 = 2131361825;
    public static final int accessibility_custom_action_5 = 2131361826;
    public static final int accessibility_custom_action_6 = 2131361827;
    public static final int accessibility_custom_action_7 = 2131361828;
    public static final int accessibility_custom_action_8 = 2131361829;
    public static final int accessibility_custom_action_9 = 2131361830;
    /**
     * Begins a family that shares the prefix action: action 2131361831, then action0 through
     * action2, then the action_ names. The family stays together only because the names share a
     * prefix, not because of any grouping in the code.
     */
    public static final int action = 2131361831;
    /**
     * Digits have lower character codes than underscore and letters. That is why action0, action1
     * and action2 (2131361832 to 2131361834) sit between action and action_bar (2131361835),
     * rather than after the underscore names.
     */
    public static final int action0 = 2131361832;
    public static final int action1 = 2131361833;
    public static final int action2 = 2131361834;
    public static final int action_bar = 2131361835;
    public static final int action_bar_activity_content = 2131361836;
    public static final int action_bar_container = 2131361837;
    public static final int action_bar_root = 2131361838;
    public static final int action_bar_spinner = 2131361839;
    public static final int action_bar_subtitle = 2131361840;
    public static final int action_bar_title = 2131361841;
    public static final int action_button = 2131361842;
    public static final int action_close = 2131361843;
    public static final int action_container = 2131361844;
    public static final int action_context_bar = 2131361845;
    public static final int action_divider = 2131361846;
    public static final int action_group1 = 2131361847;
    public static final int action_group2 = 2131361848;
    public static final int action_group3 = 2131361849;
    public static final int action_image = 2131361850;
    public static final int action_menu_divider = 2131361851;
    public static final int action_menu_presenter = 2131361852;
    public static final int action_mode_bar = 2131361853;
    public static final int action_mode_bar_stub = 2131361854;
    public static final int action_mode_close_button = 2131361855;
    public static final int action_save = 2131361856;
    public static final int action_search = 2131361857;
    public static final int action_text = 2131361858;
    /**
     * Follows action_text (2131361858) with 2131361859 because "s" has a higher character code
     * than "_". So actions lands after all action_ names, not next to action.
     */
    public static final int actions = 2131361859;
    public static final int active_card = 2131361860;
    public static final int activity_chooser_view_content = 2131361861;
    public static final int activity_indicator = 2131361862;
    public static final int activity_launch = 2131361863;
    public static final int add = 2131361864;
    public static final int add_to_home = 2131361865;
    public static final int added_at = 2131361866;
    public static final int adjacent = 2131361867;
    public static final int adjust_height = 2131361868;
    public static final int adjust_width = 2131361869;
    public static final int album_art = 2131361870;
    public static final int album_art_background = 2131361871;
    public static final int album_art_cardview = 2131361872;
    public static final int album_art_container = 2131361873;
    /**
     * A camelCase name is placed by its letters like any other. alertTitle comes after
     * album_art_container because "e" follows "b" at the third character, and it takes 2131361874,
     * one above album_art_container's 2131361873.
     */
    public static final int alertTitle = 2131361874;
    public static final int all = 2131361875;
    public static final int alternate_playback_speed = 2131361876;
    public static final int always = 2131361877;
    public static final int always_keep = 2131361878;
    public static final int android_pay = 2131361879;
    public static final int android_pay_dark = 2131361880;
    public static final int android_pay_light = 2131361881;
    public static final int android_pay_light_with_border = 2131361882;
    public static final int app_bar = 2131361883;
    public static final int appbar = 2131361884;
    public static final int art_container = 2131361885;
    public static final int art_group = 2131361886;
    public static final int ask_librarian = 2131361887;
    public static final int assistant_container = 2131361888;
    public static final int async = 2131361889;
    public static final int auth_web_view = 2131361890;
    public static final int auth_web_view_container = 2131361891;
    public static final int auth_web_view_progress_bar = 2131361892;
    public static final int auto = 2131361893;
    public static final int auto_download = 2131361894;
    public static final int auto_queue = 2131361895;
    public static final int autocomplete_country_cat = 2131361896;
    public static final int background = 2131361897;
    public static final int background_blur = 2131361898;
    public static final int background_image = 2131361899;
    public static final int beginning = 2131361900;
    public static final int billing_address_widget = 2131361901;
    public static final int blocking = 2131361902;
    public static final int book_now = 2131361903;
    public static final int bottom = 2131361904;
    public static final int bottom_to_top = 2131361905;
    public static final int brand_logo = 2131361906;
    public static final int browser_actions_header_text = 2131361907;
    public static final int browser_actions_menu_item_icon = 2131361908;
    public static final int browser_actions_menu_item_text = 2131361909;
    public static final int browser_actions_menu_items = 2131361910;
    public static final int browser_actions_menu_view = 2131361911;
    /**
     * Uppercase "P" (code 80) sorts before "_" (code 95), so buttonPanel precedes button_cancel.
     * It holds 2131361912, and button_cancel holds 2131361913. The same rule places searchView
     * before search_badge further down.
     */
    public static final int buttonPanel = 2131361912;
    public static final int button_cancel = 2131361913;
    public static final int button_import = 2131361914;
    public static final int button_negative = 2131361915;
    public static final int button_next = 2131361916;
    public static final int button_positive = 2131361917;
    public static final int button_skip = 2131361918;
    public static final int buttons = 2131361919;
    public static final int buyButton = 2131361920;
    public static final int buy_now = 2131361921;
    public static final int buy_with = 2131361922;
    public static final int buy_with_google = 2131361923;
    public static final int bzv_issuer_image = 2131361924;
    public static final int bzv_payment_system_image = 2131361925;
    public static final int ca_brand_zone = 2131361926;
    public static final int ca_challenge_zone = 2131361927;
    public static final int ca_information_zone = 2131361928;
    public static final int cancel_action = 2131361929;
    public static final int card_input_widget = 2131361930;
    public static final int card_multiline_widget = 2131361931;
    public static final int card_number_label = 2131361932;
    public static final int card_view = 2131361933;
    public static final int center = 2131361934;
    public static final int center_horizontal = 2131361935;
    public static final int center_vertical = 2131361936;
    public static final int chapter_container = 2131361937;
    public static final int chapter_text = 2131361938;
    public static final int chapter_title = 2131361939;
    public static final int check_icon = 2131361940;
    public static final int checkbox = 2131361941;
    public static final int checked = 2131361942;
    public static final int chronometer = 2131361943;
    public static final int circles_container = 2131361944;
    public static final int classic = 2131361945;
    /**
     * Blank final with no initializer; the static block at the end sets it to 2131361946. That
     * fills the gap between classic (2131361945) and clip_horizontal (2131361947), so the run
     * stays unbroken. Unlike its neighbours it is not a constant expression. It cannot serve as a
     * switch case label, and each read loads the field at run time, which first triggers class
     * initialization.
     */
    public static final int clear;
    public static final int clip_horizontal = 2131361947;
    public static final int clip_vertical = 2131361948;
    public static final int close = 2131361949;
    public static final int close_dialog = 2131361950;
    public static final int close_now_playing = 2131361951;
    public static final int collapse = 2131361952;
    public static final int collapseActionView = 2131361953;
    public static final int collapsing_toolbar = 2131361954;
    public static final int commentary = 2131361955;
    public static final int container = 2131361956;
    /**
     * Another blank final, assigned 2131361957 in the static block. That falls between container
     * (2131361956) and contentPanel (2131361958). Its value is fixed only once the class has been
     * initialized. Code that reads it always sees that number, because Java runs the static
     * initializer before the first read of a non-constant static field.
     */
    public static final int content;
    public static final int contentPanel = 2131361958;
    public static final int content_circles = 2131361959;
    public static final int content_container = 2131361960;
    public static final int content_container_outer = 2131361961;
    public static final int contents_container = 2131361962;
    public static final int coordinator = 2131361963;
    public static final int count = 2131361964;
    public static final int country_autocomplete_aaw = 2131361965;
    public static final int cover = 2131361966;
    public static final int crash_reporting_present = 2131361967;
    public static final int custom = 2131361968;
    public static final int customPanel = 2131361969;
    /**
     * Starts a run of 13 names sharing the czv_ prefix, from 2131361970 here to 2131361982 at
     * czv_whitelisting_label. Within the run, order is still by character code, so
     * czv_whitelist_no_button precedes czv_whitelist_radio_group.
     */
    public static final int czv_entry_view = 2131361970;
    public static final int czv_header = 2131361971;
    public static final int czv_info = 2131361972;
    public static final int czv_label = 2131361973;
    public static final int czv_resend_button = 2131361974;
    public static final int czv_select_group = 2131361975;
    public static final int czv_submit_button = 2131361976;
    public static final int czv_text_entry = 2131361977;
    public static final int czv_web_view = 2131361978;
    public static final int czv_whitelist_no_button = 2131361979;
    public static final int czv_whitelist_radio_group = 2131361980;
    public static final int czv_whitelist_yes_button = 2131361981;
    public static final int czv_whitelisting_label = 2131361982;
    public static final int dark = 2131361983;
    public static final int dash = 2131361984;
    public static final int date_duration = 2131361985;
    public static final int decor_content_parent = 2131361986;
    public static final int default_activity_button = 2131361987;
    public static final int default_bg = 2131361988;
    public static final int delete_download = 2131361989;
    public static final int description = 2131361990;
    public static final int description_group = 2131361991;
    public static final int description_read_more = 2131361992;
    public static final int design_bottom_sheet = 2131361993;
    public static final int design_menu_item_action_area = 2131361994;
    public static final int design_menu_item_action_area_stub = 2131361995;
    public static final int design_menu_item_text = 2131361996;
    public static final int design_navigation_view = 2131361997;
    public static final int details_extra = 2131361998;
    public static final int details_header = 2131361999;
    public static final int dialog_button = 2131362000;
    public static final int dialog_toolbar = 2131362001;
    public static final int disableHome = 2131362002;
    public static final int dismiss = 2131362003;
    public static final int display_on_home = 2131362004;
    public static final int display_type = 2131362005;
    public static final int display_type_episodes = 2131362006;
    public static final int display_type_shows = 2131362007;
    public static final int displaytype_container = 2131362008;
    public static final int divider = 2131362009;
    /**
     * Numeric suffixes sort as text here as well: donate_amount_1 is 2131362010, donate_amount_10
     * is 2131362011 and donate_amount_5 is 2131362012. A value's size therefore says nothing about
     * the number in its name, and comparing these constants numerically does not rank the amounts
     * they are named after.
     */
    public static final int donate_amount_1 = 2131362010;
    public static final int donate_amount_10 = 2131362011;
    public static final int donate_amount_5 = 2131362012;
    public static final int donate_amount_custom_group = 2131362013;
    public static final int donate_amount_custom_input = 2131362014;
    public static final int donate_amount_other = 2131362015;
    public static final int donate_amount_root = 2131362016;
    public static final int donate_continue = 2131362017;
    public static final int donate_distribution = 2131362018;
    public static final int donate_gpay = 2131362019;
    public static final int donate_manual_card = 2131362020;
    public static final int donate_postpayment_root = 2131362021;
    public static final int donate_prepayment_card_icon = 2131362022;
    public static final int donate_prepayment_card_number = 2131362023;
    public static final int donate_prepayment_pay = 2131362024;
    public static final int donate_prepayment_podcast_amount = 2131362025;
    public static final int donate_prepayment_podcast_title = 2131362026;
    public static final int donate_prepayment_progress = 2131362027;
    public static final int donate_prepayment_root = 2131362028;
    public static final int donate_prepayment_rp_amount = 2131362029;
    public static final int donate_prepayment_total = 2131362030;
    public static final int donate_show_distribution = 2131362031;
    public static final int donate_split_podcast_group = 2131362032;
    public static final int donate_split_podcast_seekbar = 2131362033;
    public static final int donate_split_podcast_title = 2131362034;
    public static final int donate_split_podcast_value = 2131362035;
    public static final int donate_split_rp = 2131362036;
    public static final int donate_split_rp_group = 2131362037;
    public static final int donate_split_rp_seekbar = 2131362038;
    public static final int donate_split_rp_value = 2131362039;
    public static final int donate_total_value = 2131362040;
    public static final int donate_with = 2131362041;
    public static final int donate_with_google = 2131362042;
    public static final int dot = 2131362043;
    public static final int download = 2131362044;
    public static final int download_select = 2131362045;
    public static final int downloaded_status_icon = 2131362046;
    public static final int drag_handle = 2131362047;
    public static final int duration = 2131362048;
    public static final int duration_container = 2131362049;
    public static final int duration_range = 2131362050;
    public static final int duration_title = 2131362051;
    public static final int duration_value_label = 2131362052;
    public static final int edit = 2131362053;
    public static final int editSingleHearmark = 2131362054;
    public static final int edit_query = 2131362055;
    /**
     * Begins the empty family: empty 2131362056, then empty_button, empty_container,
     * empty_home_content and empty_root up to 2131362060. They are adjacent only because the names
     * share a prefix.
     */
    public static final int empty = 2131362056;
    public static final int empty_button = 2131362057;
    public static final int empty_container = 2131362058;
    public static final int empty_home_content = 2131362059;
    public static final int empty_root = 2131362060;
    public static final int enabled = 2131362061;
    public static final int end = 2131362062;
    public static final int end_padder = 2131362063;
    public static final int enterAlways = 2131362064;
    public static final int enterAlwaysCollapsed = 2131362065;
    public static final int eoe_minutes = 2131362066;
    public static final int episode_accessory_container = 2131362067;
    public static final int episode_container = 2131362068;
    public static final int episode_count = 2131362069;
    public static final int episode_count_label = 2131362070;
    public static final int episode_count_section = 2131362071;
    public static final int episode_description = 2131362072;
    public static final int episode_details_empty = 2131362073;
    public static final int episode_details_root = 2131362074;
    public static final int episode_duration = 2131362075;
    public static final int episode_empty_hearmark = 2131362076;
    public static final int episode_loaded = 2131362077;
    public static final int episode_loading = 2131362078;
    public static final int episode_title = 2131362079;
    public static final int episodes = 2131362080;
    public static final int equalizer = 2131362081;
    public static final int equalizer_container = 2131362082;
    /**
     * Starts a run of 12 names with the et_ prefix, 2131362083 through 2131362094. A parallel run
     * with the tl_ prefix appears far below. The two runs are not paired entry for entry: their
     * names and their order differ.
     */
    public static final int et_address_line_one_aaw = 2131362083;
    public static final int et_address_line_two_aaw = 2131362084;
    public static final int et_card_number = 2131362085;
    public static final int et_city_aaw = 2131362086;
    public static final int et_cvc = 2131362087;
    public static final int et_expiry = 2131362088;
    public static final int et_expiry_date = 2131362089;
    public static final int et_name_aaw = 2131362090;
    public static final int et_phone_number_aaw = 2131362091;
    public static final int et_postal_code = 2131362092;
    public static final int et_postal_code_aaw = 2131362093;
    public static final int et_state_aaw = 2131362094;
    public static final int exitUntilCollapsed = 2131362095;
    public static final int expand_activities_button = 2131362096;
    public static final int expanded_menu = 2131362097;
    public static final int expiry_date_label = 2131362098;
    public static final int explanation = 2131362099;
    /**
     * Names built from number words sort alphabetically by spelling, not by the number spelled.
     * fifteen_minutes is 2131362100, five_minutes 2131362106, sixty_minutes 2131362443 and
     * thirty_minutes 2131362511. Code that needs them in numeric order must order them itself.
     */
    public static final int fifteen_minutes = 2131362100;
    public static final int filers_container = 2131362101;
    public static final int fill = 2131362102;
    public static final int fill_horizontal = 2131362103;
    public static final int fill_vertical = 2131362104;
    public static final int filled = 2131362105;
    public static final int five_minutes = 2131362106;
    public static final int fixed = 2131362107;
    public static final int folder_name = 2131362108;
    public static final int folders = 2131362109;
    public static final int follow = 2131362110;
    public static final int font_metrics = 2131362111;
    public static final int forever = 2131362112;
    /**
     * Starts 11 names with the fp_ prefix, 2131362113 through 2131362123 at fp_time_played. A
     * similar set with the mp_ prefix appears later. Matching suffixes in the two sets do not give
     * values a fixed distance apart, because other names sort between them.
     */
    public static final int fp_add_hearmark = 2131362113;
    public static final int fp_controls = 2131362114;
    public static final int fp_next = 2131362115;
    public static final int fp_play = 2131362116;
    public static final int fp_playback_speed = 2131362117;
    public static final int fp_progress = 2131362118;
    public static final int fp_skip_back = 2131362119;
    public static final int fp_skip_forward = 2131362120;
    public static final int fp_snackbar = 2131362121;
    public static final int fp_time_left = 2131362122;
    public static final int fp_time_played = 2131362123;
    public static final int fpx_list = 2131362124;
    public static final int fragment_container = 2131362125;
    public static final int fragment_container_inner = 2131362126;
    public static final int frame_container = 2131362127;
    public static final int get_started = 2131362128;
    public static final int ghost_view = 2131362129;
    public static final int glide_custom_view_target_tag = 2131362130;
    public static final int googleMaterial2 = 2131362131;
    public static final int google_wallet_classic = 2131362132;
    public static final int google_wallet_grayscale = 2131362133;
    public static final int google_wallet_monochrome = 2131362134;
    public static final int grayscale = 2131362135;
    public static final int grid_view = 2131362136;
    public static final int group_divider = 2131362137;
    public static final int header = 2131362138;
    public static final int header_container = 2131362139;
    public static final int header_content = 2131362140;
    public static final int header_episode_detail = 2131362141;
    public static final int heading = 2131362142;
    public static final int heard_all = 2131362143;
    public static final int heard_only = 2131362144;
    public static final int hearmarkDescription = 2131362145;
    public static final int hearmarkEpisode = 2131362146;
    public static final int hearmarkIcon = 2131362147;
    public static final int hearmarkSection = 2131362148;
    public static final int hearmarkText = 2131362149;
    public static final int hearmarkWeb = 2131362150;
    public static final int hearmarkWebText = 2131362151;
    public static final int hearmark_container = 2131362152;
    public static final int hearmark_icon = 2131362153;
    public static final int hearmark_text = 2131362154;
    public static final int hero_pager = 2131362155;
    public static final int hit_target = 2131362156;
    public static final int holo_dark = 2131362157;
    public static final int holo_light = 2131362158;
    public static final int home = 2131362159;
    public static final int homeAsUp = 2131362160;
    public static final int home_empty_explore = 2131362161;
    public static final int home_welcome = 2131362162;
    public static final int hybrid = 2131362163;
    public static final int icon = 2131362164;
    public static final int icon_frame = 2131362165;
    public static final int icon_group = 2131362166;
    public static final int icon_only = 2131362167;
    public static final int ifRoom = 2131362168;
    public static final int image = 2131362169;
    public static final int import_text = 2131362170;
    public static final int info = 2131362171;
    public static final int input = 2131362172;
    public static final int italic = 2131362173;
    public static final int item_suggestion_container = 2131362174;
    public static final int item_touch_helper_previous_elevation = 2131362175;
    public static final int iv_card_icon = 2131362176;
    public static final int izv_expand_arrow = 2131362177;
    public static final int izv_expand_label = 2131362178;
    public static final int izv_expand_text = 2131362179;
    public static final int izv_why_arrow = 2131362180;
    public static final int izv_why_label = 2131362181;
    public static final int izv_why_text = 2131362182;
    public static final int label = 2131362183;
    public static final int labeled = 2131362184;
    public static final int largeLabel = 2131362185;
    public static final int leave_podcaster_note = 2131362186;
    public static final int left = 2131362187;
    public static final int left_to_right = 2131362188;
    public static final int light = 2131362189;
    /**
     * line1 (2131362190) and line3 (2131362191) are consecutive values. No line2 is declared, so
     * the suffix digits cannot be used to derive either value from the other.
     */
    public static final int line1 = 2131362190;
    public static final int line3 = 2131362191;
    public static final int linear = 2131362192;
    public static final int linear_layout = 2131362193;
    public static final int list = 2131362194;
    public static final int listMode = 2131362195;
    public static final int list_item = 2131362196;
    public static final int list_view = 2131362197;
    public static final int listview_background_shape = 2131362198;
    /**
     * Blank final set to 2131362199 by the static block. That lies between
     * listview_background_shape (2131362198) and loading_container (2131362200), which keeps the
     * run unbroken. Like the other five blank finals, it cannot be a case label in a switch
     * statement.
     */
    public static final int loading;
    public static final int loading_container = 2131362200;
    public static final int loading_home_content = 2131362201;
    public static final int loading_icon = 2131362202;
    public static final int logo = 2131362203;
    public static final int logo_only = 2131362204;
    public static final int masked = 2131362205;
    public static final int masked_card_info_view = 2131362206;
    public static final int masked_card_item = 2131362207;
    public static final int masked_check_icon = 2131362208;
    public static final int masked_icon_view = 2131362209;
    public static final int match_parent = 2131362210;
    public static final int material = 2131362211;
    public static final int media_actions = 2131362212;
    public static final int menu = 2131362213;
    /**
     * Opens the longest shared-prefix run in the class: 43 menuaction_ names, 2131362214 here
     * through 2131362256 at menuaction_unheard (2131362256 minus 2131362214 is 42, plus one).
     * Inside it, underscores again sort before letters. That is why menuaction_sort (2131362248)
     * precedes menuaction_sort_alphabetical (2131362249).
     */
    public static final int menuaction_add_to_folder = 2131362214;
    public static final int menuaction_apply = 2131362215;
    public static final int menuaction_cancel = 2131362216;
    public static final int menuaction_cancel_download = 2131362217;
    public static final int menuaction_download = 2131362218;
    public static final int menuaction_downloads_delete = 2131362219;
    public static final int menuaction_downloads_multiselect = 2131362220;
    public static final int menuaction_downloads_search = 2131362221;
    public static final int menuaction_downloads_sort = 2131362222;
    public static final int menuaction_edit_description = 2131362223;
    public static final int menuaction_edit_hearmark = 2131362224;
    public static final int menuaction_edit_image = 2131362225;
    public static final int menuaction_edit_name = 2131362226;
    public static final int menuaction_edit_reaction = 2131362227;
    public static final int menuaction_edit_tags = 2131362228;
    public static final int menuaction_filter_save = 2131362229;
    public static final int menuaction_folder_delete = 2131362230;
    public static final int menuaction_folder_reset = 2131362231;
    public static final int menuaction_folder_settings = 2131362232;
    public static final int menuaction_follow = 2131362233;
    public static final int menuaction_heard = 2131362234;
    public static final int menuaction_mark_all_heard = 2131362235;
    public static final int menuaction_mark_all_unheard = 2131362236;
    public static final int menuaction_pin = 2131362237;
    public static final int menuaction_pin_folder = 2131362238;
    public static final int menuaction_playlater = 2131362239;
    public static final int menuaction_playlist_add = 2131362240;
    public static final int menuaction_playlist_remove = 2131362241;
    public static final int menuaction_playnow = 2131362242;
    public static final int menuaction_remove_download = 2131362243;
    public static final int menuaction_remove_downloaded_episodes = 2131362244;
    public static final int menuaction_search = 2131362245;
    public static final int menuaction_share = 2131362246;
    public static final int menuaction_show_settings = 2131362247;
    public static final int menuaction_sort = 2131362248;
    public static final int menuaction_sort_alphabetical = 2131362249;
    public static final int menuaction_sort_most_recent = 2131362250;
    public static final int menuaction_sort_newest = 2131362251;
    public static final int menuaction_sort_oldest = 2131362252;
    public static final int menuaction_tip = 2131362253;
    public static final int menuaction_toshow = 2131362254;
    public static final int menuaction_unfollow = 2131362255;
    public static final int menuaction_unheard = 2131362256;
    public static final int message = 2131362257;
    public static final int metadata_section = 2131362258;
    public static final int middle = 2131362259;
    public static final int mini = 2131362260;
    public static final int mini_player = 2131362261;
    public static final int momentTime = 2131362262;
    public static final int monochrome = 2131362263;
    /**
     * Starts 11 names with the mp_ prefix, 2131362264 to 2131362274. mp_pause, mp_play and
     * mp_play_container follow one another because "pause" sorts before "play", and "play" sorts
     * before "play_container".
     */
    public static final int mp_album_art = 2131362264;
    public static final int mp_art_container = 2131362265;
    public static final int mp_loading = 2131362266;
    public static final int mp_next = 2131362267;
    public static final int mp_overlay = 2131362268;
    public static final int mp_pause = 2131362269;
    public static final int mp_play = 2131362270;
    public static final int mp_play_container = 2131362271;
    public static final int mp_progress = 2131362272;
    public static final int mp_skip_back = 2131362273;
    public static final int mp_skip_forward = 2131362274;
    public static final int mtrl_child_content_container = 2131362275;
    public static final int mtrl_internal_children_alpha_tag = 2131362276;
    public static final int multiply = 2131362277;
    public static final int name = 2131362278;
    public static final int navigation_header_container = 2131362279;
    public static final int negative_button = 2131362280;
    public static final int never = 2131362281;
    public static final int none = 2131362282;
    public static final int normal = 2131362283;
    public static final int note_text = 2131362284;
    public static final int notification_background = 2131362285;
    public static final int notification_main_column = 2131362286;
    public static final int notification_main_column_container = 2131362287;
    public static final int notify = 2131362288;
    public static final int now_playing_bottom_sheet = 2131362289;
    public static final int now_playing_toolbar = 2131362290;
    public static final int numberOfHearmarks = 2131362291;
    /**
     * Used as spelled. occurence, occurence_label and occurence_section take 2131362292 through
     * 2131362294. Renaming any of them would move it to a different sorted position, and under the
     * positional pattern it would need a different value.
     */
    public static final int occurence = 2131362292;
    public static final int occurence_label = 2131362293;
    public static final int occurence_section = 2131362294;
    public static final int oddViewLine = 2131362295;
    public static final int off = 2131362296;
    public static final int offline_only = 2131362297;
    public static final int on = 2131362298;
    public static final int outline = 2131362299;
    public static final int overlay = 2131362300;
    public static final int overlay_heard = 2131362301;
    public static final int overlay_play_now = 2131362302;
    public static final int page_indicator = 2131362303;
    public static final int page_title = 2131362304;
    public static final int parallax = 2131362305;
    public static final int parentPanel = 2131362306;
    public static final int parent_matrix = 2131362307;
    public static final int partial_only = 2131362308;
    public static final int pause = 2131362309;
    public static final int payment_auth_web_view_toolbar = 2131362310;
    public static final int payment_methods_progress_bar = 2131362311;
    public static final int payment_methods_recycler = 2131362312;
    public static final int payment_methods_toolbar = 2131362313;
    public static final int pin = 2131362314;
    public static final int placeholder_content = 2131362315;
    public static final int play = 2131362316;
    public static final int playHearmark = 2131362317;
    public static final int play_button = 2131362318;
    public static final int play_container = 2131362319;
    public static final int play_later = 2131362320;
    public static final int play_now = 2131362321;
    public static final int play_pause_toggle = 2131362322;
    public static final int play_queue = 2131362323;
    public static final int playback_speed_seekbar = 2131362324;
    public static final int playback_speed_value = 2131362325;
    public static final int player_content = 2131362326;
    public static final int player_empty = 2131362327;
    public static final int player_empty_settings = 2131362328;
    public static final int player_empty_text1 = 2131362329;
    public static final int player_empty_text2 = 2131362330;
    public static final int player_empty_text3 = 2131362331;
    public static final int podcast_art = 2131362332;
    public static final int podcast_art_container = 2131362333;
    public static final int podcast_description = 2131362334;
    public static final int podcast_text_container = 2131362335;
    public static final int podcast_title = 2131362336;
    public static final int positive_button = 2131362337;
    public static final int postpayment_donate_receipt_card = 2131362338;
    public static final int postpayment_thank_you_receipt = 2131362339;
    public static final int pressed = 2131362340;
    public static final int production = 2131362341;
    public static final int progress = 2131362342;
    public static final int progressBar = 2131362343;
    public static final int progress_bar = 2131362344;
    public static final int progress_bar_as = 2131362345;
    public static final int progress_circular = 2131362346;
    public static final int progress_horizontal = 2131362347;
    public static final int promo_container = 2131362348;
    public static final int promo_text = 2131362349;
    public static final int published_at = 2131362350;
    public static final int publisher = 2131362351;
    public static final int queue = 2131362352;
    public static final int queue_empty = 2131362353;
    public static final int queue_empty_explore = 2131362354;
    public static final int queue_first = 2131362355;
    public static final int queue_group = 2131362356;
    public static final int queue_last = 2131362357;
    public static final int queued = 2131362358;
    public static final int radial = 2131362359;
    public static final int radio = 2131362360;
    public static final int radio_enabled = 2131362361;
    public static final int radio_header_content = 2131362362;
    public static final int radio_header_title = 2131362363;
    public static final int radio_ripple = 2131362364;
    public static final int reaction = 2131362365;
    public static final int read_more = 2131362366;
    /**
     * Blank final set to 2131362367 in the static block. That sits between read_more (2131362366)
     * and recycler_view (2131362368). The name recycler sorts before recycler_view because a
     * shorter prefix comes first.
     */
    public static final int recycler;
    public static final int recycler_view = 2131362368;
    public static final int reference_art = 2131362369;
    public static final int refine = 2131362370;
    public static final int refine_title = 2131362371;
    public static final int refresh = 2131362372;
    public static final int remove = 2131362373;
    public static final int removeSingleHearmark = 2131362374;
    public static final int remove_timer = 2131362375;
    public static final int restart = 2131362376;
    public static final int reverse = 2131362377;
    public static final int right = 2131362378;
    public static final int right_icon = 2131362379;
    public static final int right_side = 2131362380;
    public static final int right_to_left = 2131362381;
    public static final int root = 2131362382;
    public static final int rv_shipping_methods_ssmw = 2131362383;
    public static final int sandbox = 2131362384;
    public static final int satellite = 2131362385;
    public static final int save = 2131362386;
    public static final int save_image_matrix = 2131362387;
    public static final int save_non_transition_alpha = 2131362388;
    public static final int save_scale_type = 2131362389;
    public static final int screen = 2131362390;
    public static final int scroll = 2131362391;
    public static final int scrollIndicatorDown = 2131362392;
    public static final int scrollIndicatorUp = 2131362393;
    public static final int scrollView = 2131362394;
    public static final int scrollable = 2131362395;
    public static final int search = 2131362396;
    /**
     * Blank final set to 2131362397 in the static block. It follows search (2131362396) and
     * precedes search_badge (2131362398), because uppercase "V" has a lower character code than
     * "_". A name differing from search_view only in case and underscore is a separate field with
     * its own value, 2131362409.
     */
    public static final int searchView;
    public static final int search_badge = 2131362398;
    public static final int search_bar = 2131362399;
    public static final int search_button = 2131362400;
    public static final int search_close_btn = 2131362401;
    public static final int search_container = 2131362402;
    public static final int search_edit_frame = 2131362403;
    public static final int search_go_btn = 2131362404;
    public static final int search_icon = 2131362405;
    public static final int search_mag_icon = 2131362406;
    public static final int search_plate = 2131362407;
    public static final int search_src_text = 2131362408;
    public static final int search_view = 2131362409;
    public static final int search_voice_btn = 2131362410;
    public static final int season = 2131362411;
    public static final int second_row_layout = 2131362412;
    public static final int section = 2131362413;
    public static final int seekbar = 2131362414;
    public static final int seekbar_player = 2131362415;
    public static final int seekbar_value = 2131362416;
    public static final int select_dialog_listview = 2131362417;
    public static final int select_shipping_method_widget = 2131362418;
    public static final int selected = 2131362419;
    public static final int selected_icon = 2131362420;
    public static final int selectionDetails = 2131362421;
    public static final int selectionSpinner = 2131362422;
    public static final int send = 2131362423;
    public static final int separator = 2131362424;
    public static final int settings = 2131362425;
    public static final int shadow = 2131362426;
    public static final int share = 2131362427;
    public static final int shimmer_view_container = 2131362428;
    public static final int shipping_flow_viewpager = 2131362429;
    public static final int shipping_info_widget = 2131362430;
    public static final int shipping_method_description = 2131362431;
    public static final int shipping_method_name = 2131362432;
    public static final int shipping_method_price = 2131362433;
    public static final int shortcut = 2131362434;
    public static final int showCustom = 2131362435;
    public static final int showHome = 2131362436;
    public static final int showTitle = 2131362437;
    public static final int show_default = 2131362438;
    public static final int show_explore = 2131362439;
    public static final int show_title = 2131362440;
    public static final int shows = 2131362441;
    public static final int singleHearmark = 2131362442;
    /**
     * Holds 2131362443. Compared with fifteen_minutes at 2131362100, the larger value reflects
     * only alphabetical position, since "s" comes after "f". It carries no arithmetic relation to
     * the duration in the name.
     */
    public static final int sixty_minutes = 2131362443;
    public static final int sleep_timer = 2131362444;
    public static final int slide = 2131362445;
    public static final int smallLabel = 2131362446;
    public static final int small_hearmark_icon = 2131362447;
    public static final int snackbar_action = 2131362448;
    public static final int snackbar_text = 2131362449;
    public static final int snap = 2131362450;
    public static final int snapMargins = 2131362451;
    public static final int sort_by = 2131362452;
    public static final int sort_by_default = 2131362453;
    public static final int sort_by_newest = 2131362454;
    public static final int sort_by_oldest = 2131362455;
    public static final int sort_container = 2131362456;
    public static final int sort_group = 2131362457;
    public static final int spacer = 2131362458;
    public static final int spinner = 2131362459;
    public static final int split_action_bar = 2131362460;
    public static final int src_atop = 2131362461;
    public static final int src_in = 2131362462;
    public static final int src_over = 2131362463;
    public static final int standard = 2131362464;
    public static final int start = 2131362465;
    public static final int start_playback = 2131362466;
    public static final int station = 2131362467;
    public static final int stations = 2131362468;
    public static final int stations_root = 2131362469;
    public static final int status_bar_latest_event_content = 2131362470;
    public static final int stretch = 2131362471;
    public static final int strict_sandbox = 2131362472;
    public static final int stripe_3ds2_default_challenge_zone_select_view_id = 2131362473;
    public static final int stripe_add_payment_method_content_root = 2131362474;
    public static final int stripe_default_reader_id = 2131362475;
    public static final int stripe_payment_methods_add_card = 2131362476;
    public static final int stripe_payment_methods_add_fpx = 2131362477;
    public static final int submenuarrow = 2131362478;
    public static final int submit_area = 2131362479;
    public static final int subtitle = 2131362480;
    public static final int subtitle_section = 2131362481;
    public static final int switchWidget = 2131362482;
    public static final int syncing = 2131362483;
    public static final int system_folders = 2131362484;
    public static final int tabMode = 2131362485;
    public static final int tabs = 2131362486;
    /**
     * Starts nine names with the tag_ prefix, 2131362487 through 2131362495. Like every other
     * constant they are plain int values; any meaning beyond the number comes from the code that
     * reads them.
     */
    public static final int tag_accessibility_actions = 2131362487;
    public static final int tag_accessibility_clickable_spans = 2131362488;
    public static final int tag_accessibility_heading = 2131362489;
    public static final int tag_accessibility_pane_title = 2131362490;
    public static final int tag_mediaitem_state_cache = 2131362491;
    public static final int tag_screen_reader_focusable = 2131362492;
    public static final int tag_transition_group = 2131362493;
    public static final int tag_unhandled_key_event_manager = 2131362494;
    public static final int tag_unhandled_key_listeners = 2131362495;
    public static final int tags = 2131362496;
    public static final int terrain = 2131362497;
    public static final int test = 2131362498;
    public static final int text = 2131362499;
    /**
     * text2 (2131362500) directly follows text (2131362499), and no text1 exists. The camelCase
     * names textSpacerNoButtons through textStart come next, before text_bounds, because uppercase
     * "S" sorts before "_".
     */
    public static final int text2 = 2131362500;
    public static final int textSpacerNoButtons = 2131362501;
    public static final int textSpacerNoTitle = 2131362502;
    public static final int textStart = 2131362503;
    public static final int text_bounds = 2131362504;
    public static final int text_container = 2131362505;
    public static final int text_input_password_toggle = 2131362506;
    public static final int textinput_counter = 2131362507;
    public static final int textinput_error = 2131362508;
    public static final int textinput_helper_text = 2131362509;
    public static final int themed_bg = 2131362510;
    public static final int thirty_minutes = 2131362511;
    public static final int time = 2131362512;
    public static final int time_stamp = 2131362513;
    public static final int tip_body = 2131362514;
    public static final int tip_icon = 2131362515;
    public static final int tip_title = 2131362516;
    public static final int title = 2131362517;
    public static final int titleDividerNoCustom = 2131362518;
    public static final int title_section = 2131362519;
    public static final int title_template = 2131362520;
    public static final int title_text = 2131362521;
    /**
     * Starts the 12 tl_ names, 2131362522 through 2131362533. Digits sort before letters, so
     * tl_address_line1_aaw and tl_address_line2_aaw come first. tl_country_cat falls between
     * tl_city_aaw and tl_cvc.
     */
    public static final int tl_address_line1_aaw = 2131362522;
    public static final int tl_address_line2_aaw = 2131362523;
    public static final int tl_card_number = 2131362524;
    public static final int tl_city_aaw = 2131362525;
    public static final int tl_country_cat = 2131362526;
    public static final int tl_cvc = 2131362527;
    public static final int tl_expiry = 2131362528;
    public static final int tl_name_aaw = 2131362529;
    public static final int tl_phone_number_aaw = 2131362530;
    public static final int tl_postal_code = 2131362531;
    public static final int tl_postal_code_aaw = 2131362532;
    public static final int tl_state_aaw = 2131362533;
    public static final int to_followed = 2131362534;
    public static final int to_show = 2131362535;
    public static final int to_topics = 2131362536;
    /**
     * Last of the six blank finals, set to 2131362537 in the static block. That lies between
     * to_topics (2131362536) and toolbar_2 (2131362538). Because "to_" sorts before "too", the to_
     * names all precede it even though they look shorter.
     */
    public static final int toolbar;
    /**
     * Holds 2131362538, directly after toolbar. toolbar is a blank final, but its value still fits
     * the positional pattern: 2131361792 plus position 746 gives 2131362538 for this field.
     */
    public static final int toolbar_2 = 2131362538;
    public static final int toolbar_as = 2131362539;
    public static final int toolbar_container = 2131362540;
    public static final int toolbar_layout = 2131362541;
    public static final int top = 2131362542;
    public static final int topPanel = 2131362543;
    public static final int top_to_bottom = 2131362544;
    public static final int touch_outside = 2131362545;
    public static final int transition_current_scene = 2131362546;
    public static final int transition_layout_save = 2131362547;
    public static final int transition_position = 2131362548;
    public static final int transition_scene_layoutid_cache = 2131362549;
    public static final int transition_transform = 2131362550;
    public static final int trending = 2131362551;
    public static final int triangle = 2131362552;
    public static final int trim_silence = 2131362553;
    public static final int trim_silence_text = 2131362554;
    public static final int unchecked = 2131362555;
    public static final int underline = 2131362556;
    public static final int unheard_count = 2131362557;
    public static final int unheard_count_container = 2131362558;
    public static final int unheard_only = 2131362559;
    public static final int uniform = 2131362560;
    public static final int unlabeled = 2131362561;
    public static final int unpressed = 2131362562;
    public static final int up = 2131362563;
    public static final int url = 2131362564;
    public static final int useLogo = 2131362565;
    public static final int user_folders = 2131362566;
    public static final int viewHearmarkWeb = 2131362567;
    public static final int view_all = 2131362568;
    public static final int view_all_arrow = 2131362569;
    public static final int view_offset_helper = 2131362570;
    public static final int view_pager = 2131362571;
    public static final int view_pager_player = 2131362572;
    public static final int visible = 2131362573;
    public static final int webCardView = 2131362574;
    public static final int webview = 2131362575;
    public static final int why_you_should_listen = 2131362576;
    public static final int wide = 2131362577;
    public static final int widget_viewstub_as = 2131362578;
    public static final int withText = 2131362579;
    /**
     * Last and largest value. 2131362580 minus 2131361792 is 788, so the run covers 789 numbers
     * for 789 fields. The largest int is 2147483647, which leaves room for 16121067 more values
     * above this one before the run would overflow.
     */
    public static final int wrap_content = 2131362580;

    static {
        // Runs once, when the class is first initialized. Java requires each of the six blank
        // finals to be assigned exactly once here before initialization completes, so omitting or
        // repeating an assignment fails to compile. Reading any of the other 783 fields never
        // triggers this block, because constant variables are resolved without initializing the
        // class. Reading one of these six does trigger it.
        clear = 2131361946;
        content = 2131361957;
        loading = 2131362199;
        recycler = 2131362367;
        searchView = 2131362397;
        // The six assignments are independent: none reads another field, so their order inside the
        // block has no effect on the resulting values. Each value here matches the gap left in the
        // run at the field's sorted position; this one is position 745.
        toolbar = 2131362537;
    }
}
