package cn.com.cybetix.pick;

public final class R
{

    public R() {}

    public static final class id
    {

        public static final int Scale = 0x7f09000f;

        public static final int Translate = 0x7f090011;

        public static final int ALT = 0x7f090000;

        public static final int BOTTOM = 0x7f090001;

        public static final int CENTER = 0x7f090002;

        public static final int CTRL = 0x7f090003;

        public static final int FUNCTION = 0x7f090004;

        public static final int FixedBehind = 0x7f090005;

        public static final int FixedFront = 0x7f090006;

        public static final int LEFT = 0x7f090007;

        public static final int META = 0x7f090008;

        public static final int MatchLayout = 0x7f090009;

        public static final int RIGHT = 0x7f09000a;

        public static final int SHAPE_CIRCLE = 0x7f09000b;

        public static final int SHAPE_ROUND = 0x7f09000c;

        public static final int SHIFT = 0x7f09000d;

        public static final int SYM = 0x7f09000e;

        public static final int TOP = 0x7f090010;

        public static final int about_logo = 0x7f090012;

        public static final int accessibility_action_clickable_span = 0x7f090013;

        public static final int accessibility_custom_action_0 = 0x7f090014;

        public static final int accessibility_custom_action_1 = 0x7f090015;

        public static final int accessibility_custom_action_10 = 0x7f090016;

        public static final int accessibility_custom_action_11 = 0x7f090017;

        public static final int accessibility_custom_action_12 = 0x7f090018;

        public static final int accessibility_custom_action_13 = 0x7f090019;

        public static final int accessibility_custom_action_14 = 0x7f09001a;

        public static final int accessibility_custom_action_15 = 0x7f09001b;

        public static final int accessibility_custom_action_16 = 0x7f09001c;

        public static final int accessibility_custom_action_17 = 0x7f09001d;

        public static final int accessibility_custom_action_18 = 0x7f09001e;

        public static final int accessibility_custom_action_19 = 0x7f09001f;

        public static final int accessibility_custom_action_2 = 0x7f090020;

        public static final int accessibility_custom_action_20 = 0x7f090021;

        public static final int accessibility_custom_action_21 = 0x7f090022;

        public static final int accessibility_custom_action_22 = 0x7f090023;

        public static final int accessibility_custom_action_23 = 0x7f090024;

        public static final int accessibility_custom_action_24 = 0x7f090025;

        public static final int accessibility_custom_action_25 = 0x7f090026;

        public static final int accessibility_custom_action_26 = 0x7f090027;

        public static final int accessibility_custom_action_27 = 0x7f090028;

        public static final int accessibility_custom_action_28 = 0x7f090029;

        public static final int accessibility_custom_action_29 = 0x7f09002a;

        public static final int accessibility_custom_action_3 = 0x7f09002b;

        public static final int accessibility_custom_action_30 = 0x7f09002c;

        public static final int accessibility_custom_action_31 = 0x7f09002d;

        public static final int accessibility_custom_action_4 = 0x7f09002e;

        public static final int accessibility_custom_action_5 = 0x7f09002f;

        public static final int accessibility_custom_action_6 = 0x7f090030;

        public static final int accessibility_custom_action_7 = 0x7f090031;

        public static final int accessibility_custom_action_8 = 0x7f090032;

        public static final int accessibility_custom_action_9 = 0x7f090033;

        public static final int action = 0x7f090034;

        public static final int action0 = 0x7f090035;

        public static final int action_bar = 0x7f090036;

        public static final int action_bar_activity_content = 0x7f090037;

        public static final int action_bar_container = 0x7f090038;

        public static final int action_bar_root = 0x7f090039;

        public static final int action_bar_spinner = 0x7f09003a;

        public static final int action_bar_subtitle = 0x7f09003b;

        public static final int action_bar_title = 0x7f09003c;

        public static final int action_container = 0x7f09003d;

        public static final int action_context_bar = 0x7f09003e;

        public static final int action_divider = 0x7f09003f;

        public static final int action_image = 0x7f090040;

        public static final int action_menu_divider = 0x7f090041;

        public static final int action_menu_presenter = 0x7f090042;

        public static final int action_mode_bar = 0x7f090043;

        public static final int action_mode_bar_stub = 0x7f090044;

        public static final int action_mode_close_button = 0x7f090045;

        public static final int action_text = 0x7f090046;

        public static final int actions = 0x7f090047;

        public static final int activity_chooser_view_content = 0x7f090048;

        public static final int add = 0x7f090049;

        public static final int add_friend_view = 0x7f09004a;

        public static final int alertTitle = 0x7f09004b;

        public static final int alivc_little_share_delete = 0x7f09004c;

        public static final int alivc_little_share_download = 0x7f09004d;

        public static final int all = 0x7f09004e;

        public static final int always = 0x7f09004f;

        public static final int appbar = 0x7f090050;

        public static final int appsize_textview = 0x7f090051;

        public static final int async = 0x7f090052;

        public static final int auto = 0x7f090053;

        public static final int autoFocus = 0x7f090054;

        public static final int automatic = 0x7f090055;

        public static final int avatar = 0x7f090056;

        public static final int back = 0x7f090057;

        public static final int barrier = 0x7f090058;

        public static final int beginning = 0x7f090059;

        public static final int bevel = 0x7f09005a;

        public static final int big_pic = 0x7f09005b;

        public static final int blocking = 0x7f09005c;

        public static final int bottom = 0x7f09005d;

        public static final int bottom_bar = 0x7f09005e;

        public static final int bottom_layout = 0x7f09005f;

        public static final int bt_login = 0x7f090060;

        public static final int bt_login_main = 0x7f090061;

        public static final int bt_setting = 0x7f090062;

        public static final int bt_switch = 0x7f090063;

        public static final int btnCancel = 0x7f090064;

        public static final int btnSubmit = 0x7f090065;

        public static final int btn_add = 0x7f090066;

        public static final int btn_address = 0x7f090067;

        public static final int btn_back = 0x7f090068;

        public static final int btn_cancel = 0x7f090069;

        public static final int btn_emoji = 0x7f09006a;

        public static final int btn_login = 0x7f09006b;

        public static final int btn_ok = 0x7f09006c;

        public static final int btn_publish = 0x7f09006d;

        public static final int btn_qq = 0x7f09006e;

        public static final int btn_register = 0x7f09006f;

        public static final int btn_send_message = 0x7f090070;

        public static final int btn_share_qq = 0x7f090071;

        public static final int btn_share_url = 0x7f090072;

        public static final int btn_share_wechat_friend = 0x7f090073;

        public static final int btn_share_wechat_moment = 0x7f090074;

        public static final int btn_sound = 0x7f090075;

        public static final int btn_submit = 0x7f090076;

        public static final int btn_voice = 0x7f090077;

        public static final int btn_wechat = 0x7f090078;

        public static final int butt = 0x7f090079;

        public static final int buttonPanel = 0x7f09007a;

        public static final int camera = 0x7f09007b;

        public static final int camera1 = 0x7f09007c;

        public static final int camera2 = 0x7f09007d;

        public static final int cancel = 0x7f09007e;

        public static final int cancel_action = 0x7f09007f;

        public static final int cancel_imageview = 0x7f090080;

        public static final int capture_button = 0x7f090081;

        public static final int center = 0x7f090082;

        public static final int center_horizontal = 0x7f090083;

        public static final int center_vertical = 0x7f090084;

        public static final int chains = 0x7f090085;

        public static final int checkbox = 0x7f090086;

        public static final int checked = 0x7f090087;

        public static final int chronometer = 0x7f090088;

        public static final int circular_bubble = 0x7f090089;

        public static final int cl_empty_profile = 0x7f09008a;

        public static final int clip_horizontal = 0x7f09008b;

        public static final int clip_vertical = 0x7f09008c;

        public static final int clockwise = 0x7f09008d;

        public static final int cloudy = 0x7f09008e;

        public static final int collapseActionView = 0x7f09008f;

        public static final int container = 0x7f090090;

        public static final int content = 0x7f090091;

        public static final int contentPanel = 0x7f090092;

        public static final int content_container = 0x7f090093;

        public static final int content_layout = 0x7f090094;

        public static final int content_textview = 0x7f090095;

        public static final int continuous = 0x7f090096;

        public static final int continuous_texts_ends = 0x7f090097;

        public static final int controls_shadow = 0x7f090098;

        public static final int controls_wrapper = 0x7f090099;

        public static final int coordinator = 0x7f09009a;

        public static final int copy_btn = 0x7f09009b;

        public static final int counterclockwise = 0x7f09009c;

        public static final int custom = 0x7f09009d;

        public static final int customPanel = 0x7f09009e;

        public static final int data_view = 0x7f09009f;

        public static final int data_view_stub = 0x7f0900a0;

        public static final int day = 0x7f0900a1;

        public static final int daylight = 0x7f0900a2;

        public static final int decor_content_parent = 0x7f0900a3;

        public static final int default_activity_button = 0x7f0900a4;

        public static final int design_bottom_sheet = 0x7f0900a5;

        public static final int design_menu_item_action_area = 0x7f0900a6;

        public static final int design_menu_item_action_area_stub = 0x7f0900a7;

        public static final int design_menu_item_text = 0x7f0900a8;

        public static final int design_navigation_view = 0x7f0900a9;

        public static final int deviceDefault = 0x7f0900aa;

        public static final int dialog_button = 0x7f0900ab;

        public static final int dimensions = 0x7f0900ac;

        public static final int direct = 0x7f0900ad;

        public static final int disableHome = 0x7f0900ae;

        public static final int discrete_ticks = 0x7f0900af;

        public static final int discrete_ticks_texts = 0x7f0900b0;

        public static final int discrete_ticks_texts_ends = 0x7f0900b1;

        public static final int divider = 0x7f0900b2;

        public static final int download_info_progress = 0x7f0900b3;

        public static final int draw3x3 = 0x7f0900b4;

        public static final int draw4x4 = 0x7f0900b5;

        public static final int drawPhi = 0x7f0900b6;

        public static final int dynamic_overlay_layout = 0x7f0900b7;

        public static final int dynamic_timeline_layout = 0x7f0900b8;

        public static final int ed_content = 0x7f0900b9;

        public static final int ed_name = 0x7f0900ba;

        public static final int ed_search = 0x7f0900bb;

        public static final int edit_contact = 0x7f0900bc;

        public static final int edit_content = 0x7f0900bd;

        public static final int edit_query = 0x7f0900be;

        public static final int effect_list_dismiss = 0x7f0900bf;

        public static final int effect_title_tv = 0x7f0900c0;

        public static final int emoji = 0x7f0900c1;

        public static final int emoji_view = 0x7f0900c2;

        public static final int empty = 0x7f0900c3;

        public static final int end = 0x7f0900c4;

        public static final int end_padder = 0x7f0900c5;

        public static final int enterAlways = 0x7f0900c6;

        public static final int enterAlwaysCollapsed = 0x7f0900c7;

        public static final int et_search_user = 0x7f0900c8;

        public static final int et_user_name = 0x7f0900c9;

        public static final int et_user_pwd = 0x7f0900ca;

        public static final int exception_tv = 0x7f0900cb;

        public static final int exitUntilCollapsed = 0x7f0900cc;

        public static final int expand_activities_button = 0x7f0900cd;

        public static final int expanded_menu = 0x7f0900ce;

        public static final int exposureCorrection = 0x7f0900cf;

        public static final int failure_layout = 0x7f0900d0;

        public static final int fill = 0x7f0900d1;

        public static final int fill_horizontal = 0x7f0900d2;

        public static final int fill_vertical = 0x7f0900d3;

        public static final int filled = 0x7f0900d4;

        public static final int filterControl1 = 0x7f0900d5;

        public static final int filterControl2 = 0x7f0900d6;

        public static final int filter_dialog_layout = 0x7f0900d7;

        public static final int fixed = 0x7f0900d8;

        public static final int fl1 = 0x7f0900d9;

        public static final int fl2 = 0x7f0900da;

        public static final int fl3 = 0x7f0900db;

        public static final int fl_1 = 0x7f0900dc;

        public static final int fl_2 = 0x7f0900dd;

        public static final int fl_3 = 0x7f0900de;

        public static final int fl_avatar_layout = 0x7f0900df;

        public static final int fl_back = 0x7f0900e0;

        public static final int fl_banner_layout = 0x7f0900e1;

        public static final int fl_center_anim = 0x7f0900e2;

        public static final int fl_center_bg = 0x7f0900e3;

        public static final int fl_cover = 0x7f0900e4;

        public static final int fl_cover_help = 0x7f0900e5;

        public static final int fl_fun = 0x7f0900e6;

        public static final int fl_fun2 = 0x7f0900e7;

        public static final int fl_join_pick = 0x7f0900e8;

        public static final int fl_loading_view = 0x7f0900e9;

        public static final int fl_main_data_layout = 0x7f0900ea;

        public static final int fl_photo_1 = 0x7f0900eb;

        public static final int fl_photo_2 = 0x7f0900ec;

        public static final int fl_pick_action = 0x7f0900ed;

        public static final int fl_pick_user_anim_layout = 0x7f0900ee;

        public static final int fl_play = 0x7f0900ef;

        public static final int fl_record_button = 0x7f0900f0;

        public static final int fl_record_reset = 0x7f0900f1;

        public static final int fl_reloading_layout = 0x7f0900f2;

        public static final int fl_share_action = 0x7f0900f3;

        public static final int fl_share_single_pick = 0x7f0900f4;

        public static final int fl_share_start_pick = 0x7f0900f5;

        public static final int fl_small_finish = 0x7f0900f6;

        public static final int fl_small_finish2 = 0x7f0900f7;

        public static final int fl_start_pick = 0x7f0900f8;

        public static final int fl_temp = 0x7f0900f9;

        public static final int fl_video_info = 0x7f0900fa;

        public static final int fluorescent = 0x7f0900fb;

        public static final int focusMarkerContainer = 0x7f0900fc;

        public static final int focusMarkerFill = 0x7f0900fd;

        public static final int forever = 0x7f0900fe;

        public static final int front = 0x7f0900ff;

        public static final int ghost_view = 0x7f090100;

        public static final int glSurface = 0x7f090101;

        public static final int gl_surface_view = 0x7f090102;

        public static final int glide_custom_view_target_tag = 0x7f090103;

        public static final int gone = 0x7f090104;

        public static final int gpuimage = 0x7f090105;

        public static final int group_divider = 0x7f090106;

        public static final int groups = 0x7f090107;

        public static final int guide_load_more = 0x7f090108;

        public static final int h263 = 0x7f090109;

        public static final int h264 = 0x7f09010a;

        public static final int hardware = 0x7f09010b;

        public static final int headRefresh = 0x7f09010c;

        public static final int high_light_view = 0x7f09010d;

        public static final int hms_message_text = 0x7f09010e;

        public static final int hms_progress_bar = 0x7f09010f;

        public static final int hms_progress_text = 0x7f090110;

        public static final int home = 0x7f090111;

        public static final int homeAsUp = 0x7f090112;

        public static final int horizontal = 0x7f090113;

        public static final int hour = 0x7f090114;

        public static final int ic_add = 0x7f090115;

        public static final int ic_temp_avatar = 0x7f090116;

        public static final int ic_user_avatar = 0x7f090117;

        public static final int icon = 0x7f090118;

        public static final int icon_group = 0x7f090119;

        public static final int ifRoom = 0x7f09011a;

        public static final int image = 0x7f09011b;

        public static final int image_view_crop = 0x7f09011c;

        public static final int image_view_logo = 0x7f09011d;

        public static final int image_view_state_aspect_ratio = 0x7f09011e;

        public static final int image_view_state_rotate = 0x7f09011f;

        public static final int image_view_state_scale = 0x7f090120;

        public static final int incandescent = 0x7f090121;

        public static final int indicator = 0x7f090122;

        public static final int info = 0x7f090123;

        public static final int invisible = 0x7f090124;

        public static final int italic = 0x7f090125;

        public static final int item_touch_helper_previous_elevation = 0x7f090126;

        public static final int iv1 = 0x7f090127;

        public static final int iv2 = 0x7f090128;

        public static final int iv3 = 0x7f090129;

        public static final int iv_action_image = 0x7f09012a;

        public static final int iv_avatar = 0x7f09012b;

        public static final int iv_banner = 0x7f09012c;

        public static final int iv_blur_cover = 0x7f09012d;

        public static final int iv_blur_cover_help = 0x7f09012e;

        public static final int iv_camera_icon = 0x7f09012f;

        public static final int iv_capture_image = 0x7f090130;

        public static final int iv_change_one_bg = 0x7f090131;

        public static final int iv_choose_photo = 0x7f090132;

        public static final int iv_cover = 0x7f090133;

        public static final int iv_cover_help = 0x7f090134;

        public static final int iv_error_image = 0x7f090135;

        public static final int iv_filter_1 = 0x7f090136;

        public static final int iv_filter_2 = 0x7f090137;

        public static final int iv_gender = 0x7f090138;

        public static final int iv_group_bg = 0x7f090139;

        public static final int iv_guide_image = 0x7f09013a;

        public static final int iv_head = 0x7f09013b;

        public static final int iv_icon = 0x7f09013c;

        public static final int iv_join_pick = 0x7f09013d;

        public static final int iv_loading_progress = 0x7f09013e;

        public static final int iv_more = 0x7f09013f;

        public static final int iv_photo = 0x7f090140;

        public static final int iv_pick_man = 0x7f090141;

        public static final int iv_pick_photo = 0x7f090142;

        public static final int iv_pick_type_icon = 0x7f090143;

        public static final int iv_pick_woman = 0x7f090144;

        public static final int iv_play = 0x7f090145;

        public static final int iv_play_button = 0x7f090146;

        public static final int iv_point = 0x7f090147;

        public static final int iv_rank_list = 0x7f090148;

        public static final int iv_record_red = 0x7f090149;

        public static final int iv_select_state = 0x7f09014a;

        public static final int iv_setting_icon = 0x7f09014b;

        public static final int iv_share = 0x7f09014c;

        public static final int iv_start_image1 = 0x7f09014d;

        public static final int iv_start_image2 = 0x7f09014e;

        public static final int iv_switch_camera = 0x7f09014f;

        public static final int iv_tag_icon = 0x7f090150;

        public static final int iv_time_bound = 0x7f090151;

        public static final int iv_title = 0x7f090152;

        public static final int iv_unread = 0x7f090153;

        public static final int iv_user_avatar = 0x7f090154;

        public static final int iv_user_center_avatar = 0x7f090155;

        public static final int iv_user_id = 0x7f090156;

        public static final int iv_user_sex = 0x7f090157;

        public static final int iv_voice = 0x7f090158;

        public static final int iv_x = 0x7f090159;

        public static final int iv_x_close = 0x7f09015a;

        public static final int labeled = 0x7f09015b;

        public static final int largeLabel = 0x7f09015c;

        public static final int layout = 0x7f09015d;

        public static final int layout2 = 0x7f09015e;

        public static final int layout_aspect_ratio = 0x7f09015f;

        public static final int layout_qq = 0x7f090160;

        public static final int layout_rotate_wheel = 0x7f090161;

        public static final int layout_scale_wheel = 0x7f090162;

        public static final int layout_wechat = 0x7f090163;

        public static final int left = 0x7f090164;

        public static final int line1 = 0x7f090165;

        public static final int line3 = 0x7f090166;

        public static final int linear_buttons = 0x7f090167;

        public static final int linear_icons = 0x7f090168;

        public static final int listMode = 0x7f090169;

        public static final int list_item = 0x7f09016a;

        public static final int ll_add_friend = 0x7f09016b;

        public static final int ll_content_layout = 0x7f09016c;

        public static final int ll_filter_icon = 0x7f09016d;

        public static final int ll_filter_layout = 0x7f09016e;

        public static final int ll_man_bg = 0x7f09016f;

        public static final int ll_message_small = 0x7f090170;

        public static final int ll_out_music_layout = 0x7f090171;

        public static final int ll_out_photo_layout = 0x7f090172;

        public static final int ll_pick_message_view = 0x7f090173;

        public static final int ll_share_layout = 0x7f090174;

        public static final int ll_start_pick_layout = 0x7f090175;

        public static final int ll_take_part_in_pick = 0x7f090176;

        public static final int ll_take_radio = 0x7f090177;

        public static final int ll_temp = 0x7f090178;

        public static final int ll_tip_layout = 0x7f090179;

        public static final int ll_title = 0x7f09017a;

        public static final int ll_title_bar = 0x7f09017b;

        public static final int ll_user_info = 0x7f09017c;

        public static final int ll_user_layout = 0x7f09017d;

        public static final int ll_woman_bg = 0x7f09017e;

        public static final int loading = 0x7f09017f;

        public static final int lottie_layer_name = 0x7f090180;

        public static final int lottie_view = 0x7f090181;

        public static final int marquee_view = 0x7f090182;

        public static final int masked = 0x7f090183;

        public static final int match_parent = 0x7f090184;

        public static final int media_actions = 0x7f090185;

        public static final int menu_crop = 0x7f090186;

        public static final int menu_loader = 0x7f090187;

        public static final int message = 0x7f090188;

        public static final int message_input_panel = 0x7f090189;

        public static final int middle = 0x7f09018a;

        public static final int min = 0x7f09018b;

        public static final int mini = 0x7f09018c;

        public static final int miter = 0x7f09018d;

        public static final int mono = 0x7f09018e;

        public static final int monospace = 0x7f09018f;

        public static final int month = 0x7f090190;

        public static final int mtrl_child_content_container = 0x7f090191;

        public static final int mtrl_internal_children_alpha_tag = 0x7f090192;

        public static final int multiply = 0x7f090193;

        public static final int my_pick_title_bar = 0x7f090194;

        public static final int name = 0x7f090195;

        public static final int name_layout = 0x7f090196;

        public static final int name_textview = 0x7f090197;

        public static final int navigation_header_container = 0x7f090198;

        public static final int never = 0x7f090199;

        public static final int none = 0x7f09019a;

        public static final int normal = 0x7f09019b;

        public static final int notification_background = 0x7f09019c;

        public static final int notification_main_column = 0x7f09019d;

        public static final int notification_main_column_container = 0x7f09019e;

        public static final int off = 0x7f09019f;

        public static final int on = 0x7f0901a0;

        public static final int options1 = 0x7f0901a1;

        public static final int options2 = 0x7f0901a2;

        public static final int options3 = 0x7f0901a3;

        public static final int optionspicker = 0x7f0901a4;

        public static final int outline = 0x7f0901a5;

        public static final int outmost_container = 0x7f0901a6;

        public static final int oval = 0x7f0901a7;

        public static final int packed = 0x7f0901a8;

        public static final int panel_root = 0x7f0901a9;

        public static final int parallax = 0x7f0901aa;

        public static final int parent = 0x7f0901ab;

        public static final int parentPanel = 0x7f0901ac;

        public static final int parent_matrix = 0x7f0901ad;

        public static final int pb_loading = 0x7f0901ae;

        public static final int percent = 0x7f0901af;

        public static final int picture = 0x7f0901b0;

        public static final int pin = 0x7f0901b1;

        public static final int progress = 0x7f0901b2;

        public static final int progress_circular = 0x7f0901b3;

        public static final int progress_horizontal = 0x7f0901b4;

        public static final int push_big_bigtext_defaultView = 0x7f0901b5;

        public static final int push_big_bigview_defaultView = 0x7f0901b6;

        public static final int push_big_defaultView = 0x7f0901b7;

        public static final int push_big_notification = 0x7f0901b8;

        public static final int push_big_notification_content = 0x7f0901b9;

        public static final int push_big_notification_date = 0x7f0901ba;

        public static final int push_big_notification_icon = 0x7f0901bb;

        public static final int push_big_notification_icon2 = 0x7f0901bc;

        public static final int push_big_notification_title = 0x7f0901bd;

        public static final int push_big_pic_default_Content = 0x7f0901be;

        public static final int push_big_text_notification_area = 0x7f0901bf;

        public static final int push_pure_bigview_banner = 0x7f0901c0;

        public static final int push_pure_bigview_expanded = 0x7f0901c1;

        public static final int qupai_bg_overlay_text_label = 0x7f0901c2;

        public static final int qupai_btn_edit_overlay_cancel = 0x7f0901c3;

        public static final int qupai_btn_edit_overlay_mirror = 0x7f0901c4;

        public static final int qupai_btn_edit_overlay_text = 0x7f0901c5;

        public static final int qupai_btn_edit_overlay_transform = 0x7f0901c6;

        public static final int qupai_overlay_content_animation = 0x7f0901c7;

        public static final int qupai_overlay_content_frame_indiator = 0x7f0901c8;

        public static final int qupai_overlay_content_text = 0x7f0901c9;

        public static final int radio = 0x7f0901ca;

        public static final int rb_10 = 0x7f0901cb;

        public static final int rb_3 = 0x7f0901cc;

        public static final int rb_close = 0x7f0901cd;

        public static final int rec = 0x7f0901ce;

        public static final int rectangle = 0x7f0901cf;

        public static final int rectangle_rounded_corner = 0x7f0901d0;

        public static final int recycler_view = 0x7f0901d1;

        public static final int reference = 0x7f0901d2;

        public static final int reference_1 = 0x7f0901d3;

        public static final int reference_2 = 0x7f0901d4;

        public static final int refresh_layout = 0x7f0901d5;

        public static final int resource_image = 0x7f0901d6;

        public static final int resource_image_view = 0x7f0901d7;

        public static final int resource_name = 0x7f0901d8;

        public static final int restart = 0x7f0901d9;

        public static final int reverse = 0x7f0901da;

        public static final int rg_raio_group = 0x7f0901db;

        public static final int right = 0x7f0901dc;

        public static final int right_btn = 0x7f0901dd;

        public static final int right_icon = 0x7f0901de;

        public static final int right_side = 0x7f0901df;

        public static final int rl_head_layout = 0x7f0901e0;

        public static final int rl_pick_title_layout = 0x7f0901e1;

        public static final int root = 0x7f0901e2;

        public static final int root_view = 0x7f0901e3;

        public static final int rotate_scroll_wheel = 0x7f0901e4;

        public static final int round = 0x7f0901e5;

        public static final int rv_avatar = 0x7f0901e6;

        public static final int rv_filter_list = 0x7f0901e7;

        public static final int rv_pick_detail = 0x7f0901e8;

        public static final int rv_recycle_view = 0x7f0901e9;

        public static final int rv_topbar = 0x7f0901ea;

        public static final int sans = 0x7f0901eb;

        public static final int save_image_matrix = 0x7f0901ec;

        public static final int save_non_transition_alpha = 0x7f0901ed;

        public static final int save_scale_type = 0x7f0901ee;

        public static final int scale_scroll_wheel = 0x7f0901ef;

        public static final int screen = 0x7f0901f0;

        public static final int scroll = 0x7f0901f1;

        public static final int scrollIndicatorDown = 0x7f0901f2;

        public static final int scrollIndicatorUp = 0x7f0901f3;

        public static final int scrollView = 0x7f0901f4;

        public static final int scrollable = 0x7f0901f5;

        public static final int search_badge = 0x7f0901f6;

        public static final int search_bar = 0x7f0901f7;

        public static final int search_button = 0x7f0901f8;

        public static final int search_close_btn = 0x7f0901f9;

        public static final int search_edit_frame = 0x7f0901fa;

        public static final int search_go_btn = 0x7f0901fb;

        public static final int search_mag_icon = 0x7f0901fc;

        public static final int search_plate = 0x7f0901fd;

        public static final int search_src_text = 0x7f0901fe;

        public static final int search_voice_btn = 0x7f0901ff;

        public static final int second = 0x7f090200;

        public static final int select_dialog_listview = 0x7f090201;

        public static final int selected = 0x7f090202;

        public static final int sensors_analytics_debug_mode_cancel = 0x7f090203;

        public static final int sensors_analytics_debug_mode_message = 0x7f090204;

        public static final int sensors_analytics_debug_mode_only = 0x7f090205;

        public static final int sensors_analytics_debug_mode_title = 0x7f090206;

        public static final int sensors_analytics_debug_mode_track = 0x7f090207;

        public static final int sensors_analytics_tag_view_activity = 0x7f090208;

        public static final int sensors_analytics_tag_view_fragment_name = 0x7f090209;

        public static final int sensors_analytics_tag_view_fragment_name2 = 0x7f09020a;

        public static final int sensors_analytics_tag_view_id = 0x7f09020b;

        public static final int sensors_analytics_tag_view_ignored = 0x7f09020c;

        public static final int sensors_analytics_tag_view_onclick_timestamp = 0x7f09020d;

        public static final int sensors_analytics_tag_view_properties = 0x7f09020e;

        public static final int sensors_analytics_tag_view_value = 0x7f09020f;

        public static final int serif = 0x7f090210;

        public static final int shortcut = 0x7f090211;

        public static final int showCustom = 0x7f090212;

        public static final int showHome = 0x7f090213;

        public static final int showTitle = 0x7f090214;

        public static final int size = 0x7f090215;

        public static final int size_layout = 0x7f090216;

        public static final int smallLabel = 0x7f090217;

        public static final int small_btn = 0x7f090218;

        public static final int smallicon = 0x7f090219;

        public static final int snackbar_action = 0x7f09021a;

        public static final int snackbar_text = 0x7f09021b;

        public static final int snap = 0x7f09021c;

        public static final int snapMargins = 0x7f09021d;

        public static final int soda_icon = 0x7f09021e;

        public static final int software = 0x7f09021f;

        public static final int spacer = 0x7f090220;

        public static final int split_action_bar = 0x7f090221;

        public static final int spread = 0x7f090222;

        public static final int spread_inside = 0x7f090223;

        public static final int square = 0x7f090224;

        public static final int src_atop = 0x7f090225;

        public static final int src_in = 0x7f090226;

        public static final int src_over = 0x7f090227;

        public static final int standard = 0x7f090228;

        public static final int start = 0x7f090229;

        public static final int state_aspect_ratio = 0x7f09022a;

        public static final int state_rotate = 0x7f09022b;

        public static final int state_scale = 0x7f09022c;

        public static final int status_bar_latest_event_content = 0x7f09022d;

        public static final int stereo = 0x7f09022e;

        public static final int stranger_view_stub = 0x7f09022f;

        public static final int stretch = 0x7f090230;

        public static final int stroke = 0x7f090231;

        public static final int stub_start_pick = 0x7f090232;

        public static final int submenuarrow = 0x7f090233;

        public static final int submit_area = 0x7f090234;

        public static final int surface = 0x7f090235;

        public static final int surface_view = 0x7f090236;

        public static final int surface_view_root = 0x7f090237;

        public static final int sw_back = 0x7f090238;

        public static final int swipe = 0x7f090239;

        public static final int tabMode = 0x7f09023a;

        public static final int tab_layout = 0x7f09023b;

        public static final int tag_accessibility_actions = 0x7f09023c;

        public static final int tag_accessibility_clickable_spans = 0x7f09023d;

        public static final int tag_accessibility_heading = 0x7f09023e;

        public static final int tag_accessibility_pane_title = 0x7f09023f;

        public static final int tag_screen_reader_focusable = 0x7f090240;

        public static final int tag_transition_group = 0x7f090241;

        public static final int tag_unhandled_key_event_manager = 0x7f090242;

        public static final int tag_unhandled_key_listeners = 0x7f090243;

        public static final int takePicture = 0x7f090244;

        public static final int text = 0x7f090245;

        public static final int text2 = 0x7f090246;

        public static final int textSpacerNoButtons = 0x7f090247;

        public static final int textSpacerNoTitle = 0x7f090248;

        public static final int textStart = 0x7f090249;

        public static final int text_input_password_toggle = 0x7f09024a;

        public static final int text_view_crop = 0x7f09024b;

        public static final int text_view_rotate = 0x7f09024c;

        public static final int text_view_scale = 0x7f09024d;

        public static final int textinput_counter = 0x7f09024e;

        public static final int textinput_error = 0x7f09024f;

        public static final int textinput_helper_text = 0x7f090250;

        public static final int texture = 0x7f090251;

        public static final int texture_view = 0x7f090252;

        public static final int third_app_dl_progress_text = 0x7f090253;

        public static final int third_app_dl_progressbar = 0x7f090254;

        public static final int third_app_warn_text = 0x7f090255;

        public static final int time = 0x7f090256;

        public static final int timepicker = 0x7f090257;

        public static final int timer = 0x7f090258;

        public static final int timer_tip = 0x7f090259;

        public static final int tips_1 = 0x7f09025a;

        public static final int tips_2 = 0x7f09025b;

        public static final int tips_3 = 0x7f09025c;

        public static final int title = 0x7f09025d;

        public static final int titleDividerNoCustom = 0x7f09025e;

        public static final int title_bar = 0x7f09025f;

        public static final int title_template = 0x7f090260;

        public static final int tl_home_tab = 0x7f090261;

        public static final int toolbar = 0x7f090262;

        public static final int toolbarLayout = 0x7f090263;

        public static final int toolbar_title = 0x7f090264;

        public static final int top = 0x7f090265;

        public static final int topPanel = 0x7f090266;

        public static final int torch = 0x7f090267;

        public static final int touch_outside = 0x7f090268;

        public static final int transition_current_scene = 0x7f090269;

        public static final int transition_layout_save = 0x7f09026a;

        public static final int transition_position = 0x7f09026b;

        public static final int transition_scene_layoutid_cache = 0x7f09026c;

        public static final int transition_transform = 0x7f09026d;

        public static final int tvTitle = 0x7f09026e;

        public static final int tv_action_button = 0x7f09026f;

        public static final int tv_activity_name = 0x7f090270;

        public static final int tv_activity_title = 0x7f090271;

        public static final int tv_address = 0x7f090272;

        public static final int tv_back = 0x7f090273;

        public static final int tv_beat_count = 0x7f090274;

        public static final int tv_change_one = 0x7f090275;

        public static final int tv_city = 0x7f090276;

        public static final int tv_click = 0x7f090277;

        public static final int tv_comment = 0x7f090278;

        public static final int tv_comment_count = 0x7f090279;

        public static final int tv_content = 0x7f09027a;

        public static final int tv_count = 0x7f09027b;

        public static final int tv_day = 0x7f09027c;

        public static final int tv_delay_time = 0x7f09027d;

        public static final int tv_delete_tip = 0x7f09027e;

        public static final int tv_desc = 0x7f09027f;

        public static final int tv_effect_title = 0x7f090280;

        public static final int tv_error = 0x7f090281;

        public static final int tv_error_2 = 0x7f090282;

        public static final int tv_error_text = 0x7f090283;

        public static final int tv_extra_info = 0x7f090284;

        public static final int tv_filter_icon = 0x7f090285;

        public static final int tv_fun = 0x7f090286;

        public static final int tv_fun2 = 0x7f090287;

        public static final int tv_hour = 0x7f090288;

        public static final int tv_join_pick = 0x7f090289;

        public static final int tv_lyrics = 0x7f09028a;

        public static final int tv_man = 0x7f09028b;

        public static final int tv_message = 0x7f09028c;

        public static final int tv_message_button = 0x7f09028d;

        public static final int tv_minute = 0x7f09028e;

        public static final int tv_mobile = 0x7f09028f;

        public static final int tv_month = 0x7f090290;

        public static final int tv_music_name = 0x7f090291;

        public static final int tv_music_title = 0x7f090292;

        public static final int tv_name = 0x7f090293;

        public static final int tv_online = 0x7f090294;

        public static final int tv_pick_count = 0x7f090295;

        public static final int tv_pick_subtitle = 0x7f090296;

        public static final int tv_pick_title = 0x7f090297;

        public static final int tv_play_time = 0x7f090298;

        public static final int tv_qq = 0x7f090299;

        public static final int tv_qq_status = 0x7f09029a;

        public static final int tv_record_time = 0x7f09029b;

        public static final int tv_reference = 0x7f09029c;

        public static final int tv_reloading = 0x7f09029d;

        public static final int tv_request_code = 0x7f09029e;

        public static final int tv_setting = 0x7f09029f;

        public static final int tv_share_button = 0x7f0902a0;

        public static final int tv_share_count = 0x7f0902a1;

        public static final int tv_show_text = 0x7f0902a2;

        public static final int tv_sub_title = 0x7f0902a3;

        public static final int tv_switch = 0x7f0902a4;

        public static final int tv_tag = 0x7f0902a5;

        public static final int tv_tag_bg = 0x7f0902a6;

        public static final int tv_temp_position = 0x7f0902a7;

        public static final int tv_text = 0x7f0902a8;

        public static final int tv_time = 0x7f0902a9;

        public static final int tv_time_countdown = 0x7f0902aa;

        public static final int tv_tip = 0x7f0902ab;

        public static final int tv_title = 0x7f0902ac;

        public static final int tv_update_time = 0x7f0902ad;

        public static final int tv_user_desc = 0x7f0902ae;

        public static final int tv_user_info = 0x7f0902af;

        public static final int tv_user_name = 0x7f0902b0;

        public static final int tv_video_info = 0x7f0902b1;

        public static final int tv_wechat = 0x7f0902b2;

        public static final int tv_wechat_status = 0x7f0902b3;

        public static final int tv_woman = 0x7f0902b4;

        public static final int tv_year = 0x7f0902b5;

        public static final int tvl_phone_layout = 0x7f0902b6;

        public static final int tvl_pwd_layout = 0x7f0902b7;

        public static final int ucrop = 0x7f0902b8;

        public static final int ucrop_frame = 0x7f0902b9;

        public static final int ucrop_photobox = 0x7f0902ba;

        public static final int unchecked = 0x7f0902bb;

        public static final int uniform = 0x7f0902bc;

        public static final int unlabeled = 0x7f0902bd;

        public static final int up = 0x7f0902be;

        public static final int useLogo = 0x7f0902bf;

        public static final int user_avatar = 0x7f0902c0;

        public static final int user_day = 0x7f0902c1;

        public static final int user_name = 0x7f0902c2;

        public static final int v_bottom = 0x7f0902c3;

        public static final int v_finish_layout = 0x7f0902c4;

        public static final int v_head_layout = 0x7f0902c5;

        public static final int v_top = 0x7f0902c6;

        public static final int v_top_space = 0x7f0902c7;

        public static final int version = 0x7f0902c8;

        public static final int version_layout = 0x7f0902c9;

        public static final int version_textview = 0x7f0902ca;

        public static final int vertical = 0x7f0902cb;

        public static final int video = 0x7f0902cc;

        public static final int view_offset_helper = 0x7f0902cd;

        public static final int view_overlay = 0x7f0902ce;

        public static final int view_pager = 0x7f0902cf;

        public static final int visible = 0x7f0902d0;

        public static final int vp_home_pager = 0x7f0902d1;

        public static final int vp_profile_pager = 0x7f0902d2;

        public static final int vs_loading = 0x7f0902d3;

        public static final int web_view = 0x7f0902d4;

        public static final int wfl_outlayout = 0x7f0902d5;

        public static final int withText = 0x7f0902d6;

        public static final int wrap = 0x7f0902d7;

        public static final int wrap_content = 0x7f0902d8;

        public static final int wrapper_controls = 0x7f0902d9;

        public static final int wrapper_reset_rotate = 0x7f0902da;

        public static final int wrapper_rotate_by_angle = 0x7f0902db;

        public static final int wrapper_states = 0x7f0902dc;

        public static final int x_banner = 0x7f0902dd;

        public static final int xbanner_pointId = 0x7f0902de;

        public static final int year = 0x7f0902df;

        public static final int zoom = 0x7f0902e0;

        public id()
        {
        }
    }

}
