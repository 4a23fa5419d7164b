package se.calnefen.quizkey.library;

public final class R {

    public static final class anim {

        public static final int beat = 0x7f040000;
        public static final int button_slide = 0x7f040001;
        public static final int fade_beat = 0x7f040002;
        public static final int info_panel_in = 0x7f040003;
        public static final int info_panel_out = 0x7f040004;
        public static final int nextoverlay_in_anim = 0x7f040005;
        public static final int nextoverlay_out_anim = 0x7f040006;
        public static final int point_fade = 0x7f040007;
        public static final int rotate = 0x7f040008;
        public static final int shrink = 0x7f040009;
        public static final int slide_in_left = 0x7f04000a;
        public static final int slide_in_right = 0x7f04000b;
        public static final int slide_out_left = 0x7f04000c;
        public static final int slide_out_right = 0x7f04000d;
    }

    public static final class array {

        public static final int listArray = 0x7f070000;
        public static final int listValues = 0x7f070001;
        public static final int supportedModes = 0x7f070002;
    }

    public static final class attr {

        public static final int confirm_logout = 0x7f010001;
        public static final int done_button_background = 0x7f01000b;
        public static final int done_button_text = 0x7f010009;
        public static final int extra_fields = 0x7f010006;
        public static final int fetch_user_info = 0x7f010002;
        public static final int is_cropped = 0x7f010011;
        public static final int login_text = 0x7f010003;
        public static final int logout_text = 0x7f010004;
        public static final int multi_select = 0x7f010000;
        public static final int preset_size = 0x7f010010;
        public static final int radius_in_meters = 0x7f01000c;
        public static final int results_limit = 0x7f01000d;
        public static final int search_text = 0x7f01000e;
        public static final int show_pictures = 0x7f010005;
        public static final int show_search_box = 0x7f01000f;
        public static final int show_title_bar = 0x7f010007;
        public static final int title_bar_background = 0x7f01000a;
        public static final int title_text = 0x7f010008;
    }

    public static final class bool {

        public static final int ThumbsDownDisabled = 0x7f080000;
    }

    public static final class color {

        public static final int answerButtonShowTextColor = 0x7f090000;
        public static final int answerButtonTextColor = 0x7f090001;
        public static final int bigButtonTextColor = 0x7f090002;
        public static final int com_facebook_blue = 0x7f090003;
        public static final int com_facebook_loginview_text_color = 0x7f090004;
        public static final int com_facebook_usersettingsfragment_connected_shadow_color = 0x7f090005;
        public static final int com_facebook_usersettingsfragment_connected_text_color = 0x7f090006;
        public static final int com_facebook_usersettingsfragment_not_connected_text_color = 0x7f090007;
        public static final int infoButtonTextColor = 0x7f090008;
        public static final int smallButtonTextColor = 0x7f090009;
        public static final int transparentActivityBackground = 0x7f09000a;
    }

    public static final class dimen {

        public static final int com_facebook_loginview_height = 0x7f0a0000;
        public static final int com_facebook_loginview_padding_bottom = 0x7f0a0001;
        public static final int com_facebook_loginview_padding_left = 0x7f0a0002;
        public static final int com_facebook_loginview_padding_right = 0x7f0a0003;
        public static final int com_facebook_loginview_padding_top = 0x7f0a0004;
        public static final int com_facebook_loginview_text_size = 0x7f0a0005;
        public static final int com_facebook_loginview_width = 0x7f0a0006;
        public static final int com_facebook_profilepictureview_preset_size_large = 0x7f0a0007;
        public static final int com_facebook_profilepictureview_preset_size_normal = 0x7f0a0008;
        public static final int com_facebook_profilepictureview_preset_size_small = 0x7f0a0009;
        public static final int com_facebook_usersettingsfragment_profile_picture_height = 0x7f0a000a;
        public static final int com_facebook_usersettingsfragment_profile_picture_width = 0x7f0a000b;
    }

    public static final class drawable {

        public static final int abraham_lincoln = 0x7f020000;
        public static final int bg = 0x7f020001;
        public static final int bg_avatars = 0x7f020002;
        public static final int bg_category_1 = 0x7f020003;
        public static final int bg_category_2 = 0x7f020004;
        public static final int bg_category_3 = 0x7f020005;
        public static final int bg_category_4 = 0x7f020006;
        public static final int bg_category_5 = 0x7f020007;
        public static final int bg_category_6 = 0x7f020008;
        public static final int bg_dropdown = 0x7f020009;
        public static final int bg_lobby = 0x7f02000a;
        public static final int bg_profilebar = 0x7f02000b;
        public static final int bg_startscreen = 0x7f02000c;
        public static final int bg_startscreen_blurred = 0x7f02000d;
        public static final int button = 0x7f02000e;
        public static final int button_category_1 = 0x7f02000f;
        public static final int button_category_1_fx = 0x7f020010;
        public static final int button_category_2 = 0x7f020011;
        public static final int button_category_3 = 0x7f020012;
        public static final int button_category_4 = 0x7f020013;
        public static final int button_category_5 = 0x7f020014;
        public static final int button_category_6 = 0x7f020015;
        public static final int button_correct = 0x7f020016;
        public static final int button_down = 0x7f020017;
        public static final int button_fb_login = 0x7f020018;
        public static final int button_fb_login_fx = 0x7f020019;
        public static final int button_fb_login_gradient = 0x7f02001a;
        public static final int button_info = 0x7f02001b;
        public static final int button_next = 0x7f02001c;
        public static final int button_next_fx = 0x7f02001d;
        public static final int button_next_gradient = 0x7f02001e;
        public static final int button_pause = 0x7f02001f;
        public static final int button_pause_fx = 0x7f020020;
        public static final int button_pause_gradient = 0x7f020021;
        public static final int button_plus = 0x7f020022;
        public static final int button_plus_fx = 0x7f020023;
        public static final int button_plus_gradient = 0x7f020024;
        public static final int button_round = 0x7f020025;
        public static final int button_settings_fx = 0x7f020026;
        public static final int button_settings_gradient = 0x7f020027;
        public static final int button_small = 0x7f020028;
        public static final int button_social_facebook = 0x7f020029;
        public static final int button_social_facebook_fx = 0x7f02002a;
        public static final int button_social_facebook_gradient = 0x7f02002b;
        public static final int button_social_homepage = 0x7f02002c;
        public static final int button_social_homepage_fx = 0x7f02002d;
        public static final int button_social_homepage_gradient = 0x7f02002e;
        public static final int button_social_linkedin = 0x7f02002f;
        public static final int button_social_linkedin_fx = 0x7f020030;
        public static final int button_social_linkedin_gradient = 0x7f020031;
        public static final int button_social_twitter = 0x7f020032;
        public static final int button_social_twitter_fx = 0x7f020033;
        public static final int button_social_twitter_gradient = 0x7f020034;
        public static final int button_target = 0x7f020035;
        public static final int button_target_correct = 0x7f020036;
        public static final int button_target_incorrect = 0x7f020037;
        public static final int button_template_fx = 0x7f020038;
        public static final int button_template_gradient = 0x7f020039;
        public static final int button_template_small_fx = 0x7f02003a;
        public static final int button_template_small_gradient = 0x7f02003b;
        public static final int button_thumbs_down = 0x7f02003c;
        public static final int button_thumbs_down_disabled = 0x7f02003d;
        public static final int button_thumbs_down_disabled_fx = 0x7f02003e;
        public static final int button_thumbs_down_disabled_gradient = 0x7f02003f;
        public static final int button_thumbs_down_fx = 0x7f020040;
        public static final int button_thumbs_down_gradient = 0x7f020041;
        public static final int button_thumbs_up = 0x7f020042;
        public static final int button_thumbs_up_disabled = 0x7f020043;
        public static final int button_thumbs_up_disabled_fx = 0x7f020044;
        public static final int button_thumbs_up_disabled_gradient = 0x7f020045;
        public static final int button_thumbs_up_fx = 0x7f020046;
        public static final int button_thumbs_up_gradient = 0x7f020047;
        public static final int button_wrong = 0x7f020048;
        public static final int clock = 0x7f020049;
        public static final int com_facebook_button_check = 0x7f02004a;
        public static final int com_facebook_button_check_off = 0x7f02004b;
        public static final int com_facebook_button_check_on = 0x7f02004c;
        public static final int com_facebook_button_grey_focused = 0x7f02004d;
        public static final int com_facebook_button_grey_normal = 0x7f02004e;
        public static final int com_facebook_button_grey_pressed = 0x7f02004f;
        public static final int com_facebook_close = 0x7f020050;
        public static final int com_facebook_icon = 0x7f020051;
        public static final int com_facebook_list_divider = 0x7f020052;
        public static final int com_facebook_list_section_header_background = 0x7f020053;
        public static final int com_facebook_loginbutton_blue = 0x7f020054;
        public static final int com_facebook_loginbutton_blue_focused = 0x7f020055;
        public static final int com_facebook_loginbutton_blue_normal = 0x7f020056;
        public static final int com_facebook_loginbutton_blue_pressed = 0x7f020057;
        public static final int com_facebook_loginbutton_silver = 0x7f020058;
        public static final int com_facebook_logo = 0x7f020059;
        public static final int com_facebook_picker_item_background = 0x7f02005a;
        public static final int com_facebook_picker_list_focused = 0x7f02005b;
        public static final int com_facebook_picker_list_longpressed = 0x7f02005c;
        public static final int com_facebook_picker_list_pressed = 0x7f02005d;
        public static final int com_facebook_picker_list_selector = 0x7f02005e;
        public static final int com_facebook_picker_list_selector_background_transition = 0x7f02005f;
        public static final int com_facebook_picker_list_selector_disabled = 0x7f020060;
        public static final int com_facebook_picker_top_button = 0x7f020061;
        public static final int com_facebook_place_default_icon = 0x7f020062;
        public static final int com_facebook_profile_default_icon = 0x7f020063;
        public static final int com_facebook_profile_picture_blank_portrait = 0x7f020064;
        public static final int com_facebook_profile_picture_blank_square = 0x7f020065;
        public static final int com_facebook_top_background = 0x7f020066;
        public static final int com_facebook_top_button = 0x7f020067;
        public static final int com_facebook_usersettingsfragment_background_gradient = 0x7f020068;
        public static final int einstein = 0x7f020069;
        public static final int gandhi = 0x7f02006a;
        public static final int heart_empty = 0x7f02006b;
        public static final int heart_full = 0x7f02006c;
        public static final int ic_action_search = 0x7f02006d;
        public static final int ic_launcher = 0x7f02006e;
        public static final int icon = 0x7f02006f;
        public static final int imageframing = 0x7f020070;
        public static final int imageframing_correct = 0x7f020071;
        public static final int imageframing_fx = 0x7f020072;
        public static final int imageframing_gradient = 0x7f020073;
        public static final int imageframing_wrong = 0x7f020074;
        public static final int jean = 0x7f020075;
        public static final int marilyn = 0x7f020076;
        public static final int settings = 0x7f020077;
    }

    public static final class id {

        public static final int answerButtonFourPoint = 0x7f0d0036;
        public static final int answerButtonOnePoint = 0x7f0d0033;
        public static final int answerButtonThreePoint = 0x7f0d0035;
        public static final int answerButtonTwoPoint = 0x7f0d0034;
        public static final int answerFourButton = 0x7f0d0030;
        public static final int answerFourImage = 0x7f0d003b;
        public static final int answerImageFourPoint = 0x7f0d0043;
        public static final int answerImageOnePoint = 0x7f0d003f;
        public static final int answerImageThreePoint = 0x7f0d0040;
        public static final int answerImageTwoPoint = 0x7f0d0042;
        public static final int answerOneButton = 0x7f0d002d;
        public static final int answerOneImage = 0x7f0d0038;
        public static final int answerThreeButton = 0x7f0d002f;
        public static final int answerThreeImage = 0x7f0d003a;
        public static final int answerTwoButton = 0x7f0d002e;
        public static final int answerTwoImage = 0x7f0d0039;
        public static final int author = 0x7f0d002a;
        public static final int avatarImageView = 0x7f0d000c;
        public static final int avatarName = 0x7f0d000d;
        public static final int back = 0x7f0d006e;
        public static final int back_button = 0x7f0d0056;
        public static final int backgroundImage = 0x7f0d0003;
        public static final int buttonLayout = 0x7f0d002c;
        public static final int buttonLinearLayout = 0x7f0d0009;
        public static final int button_panel = 0x7f0d005c;
        public static final int category = 0x7f0d0027;
        public static final int ckbox = 0x7f0d000e;
        public static final int clock = 0x7f0d0025;
        public static final int closeButton = 0x7f0d0053;
        public static final int cpkButton = 0x7f0d0068;
        public static final int empty = 0x7f0d0032;
        public static final int emptyHeartImage1 = 0x7f0d0045;
        public static final int emptyHeartImage2 = 0x7f0d0046;
        public static final int emptyHeartImage3 = 0x7f0d0047;
        public static final int emptyhori = 0x7f0d003e;
        public static final int exit = 0x7f0d0028;
        public static final int exit_button = 0x7f0d006c;
        public static final int faceBookButton = 0x7f0d0004;
        public static final int facebookButton = 0x7f0d005f;
        public static final int fullHeartImage1 = 0x7f0d0048;
        public static final int fullHeartImage2 = 0x7f0d0049;
        public static final int fullHeartImage3 = 0x7f0d004a;
        public static final int game = 0x7f0d0054;
        public static final int gamemodes_panel = 0x7f0d006d;
        public static final int gameover = 0x7f0d006a;
        public static final int highscoreErrorTextView = 0x7f0d0059;
        public static final int highscorelist = 0x7f0d0052;
        public static final int homepageButton = 0x7f0d0062;
        public static final int imageLayout = 0x7f0d0037;
        public static final int imagePointsLayout = 0x7f0d003c;
        public static final int info_body = 0x7f0d005b;
        public static final int info_button = 0x7f0d0055;
        public static final int info_head = 0x7f0d005a;
        public static final int info_panel = 0x7f0d0058;
        public static final int large = 0x7f0d0000;
        public static final int layoutMain = 0x7f0d0024;
        public static final int leftImagePoints = 0x7f0d003d;
        public static final int linearLayout1 = 0x7f0d005e;
        public static final int linkedinButton = 0x7f0d0061;
        public static final int loadingProgressBar = 0x7f0d0051;
        public static final int logInButton = 0x7f0d000b;
        public static final int next = 0x7f0d004e;
        public static final int nextoverlay = 0x7f0d0044;
        public static final int normal = 0x7f0d0001;
        public static final int one_player = 0x7f0d005d;
        public static final int passwordEditText = 0x7f0d0007;
        public static final int pauseTime = 0x7f0d0026;
        public static final int pointsLayout = 0x7f0d0031;
        public static final int progressBar = 0x7f0d0008;
        public static final int questionScore = 0x7f0d002b;
        public static final int questionText = 0x7f0d0029;
        public static final int rate_bad = 0x7f0d004f;
        public static final int rate_good = 0x7f0d0050;
        public static final int rightImagePoints = 0x7f0d0041;
        public static final int scores = 0x7f0d006b;
        public static final int settingsButton = 0x7f0d0069;
        public static final int signInOptionHelpTextView = 0x7f0d0006;
        public static final int signUpButton = 0x7f0d000a;
        public static final int small = 0x7f0d0002;
        public static final int socialTitleTextView = 0x7f0d0063;
        public static final int sourceButton = 0x7f0d004d;
        public static final int sourcePanel = 0x7f0d004c;
        public static final int start_button = 0x7f0d0057;
        public static final int survival = 0x7f0d0064;
        public static final int threestrikes = 0x7f0d0065;
        public static final int total = 0x7f0d004b;
        public static final int twitterButton = 0x7f0d0060;
        public static final int userAvatarImageView = 0x7f0d0066;
        public static final int userNameTextView = 0x7f0d0067;
        public static final int usernameEditText = 0x7f0d0005;
        public static final int webView = 0x7f0d006f;
        public static final int com_facebook_login_activity_progress_bar = 0x7f0d0011;
        public static final int com_facebook_picker_activity_circle = 0x7f0d0010;
        public static final int com_facebook_picker_checkbox = 0x7f0d0013;
        public static final int com_facebook_picker_checkbox_stub = 0x7f0d0017;
        public static final int com_facebook_picker_divider = 0x7f0d001b;
        public static final int com_facebook_picker_done_button = 0x7f0d001a;
        public static final int com_facebook_picker_image = 0x7f0d0014;
        public static final int com_facebook_picker_list_section_header = 0x7f0d0018;
        public static final int com_facebook_picker_list_view = 0x7f0d000f;
        public static final int com_facebook_picker_profile_pic_stub = 0x7f0d0015;
        public static final int com_facebook_picker_row_activity_circle = 0x7f0d0012;
        public static final int com_facebook_picker_title = 0x7f0d0016;
        public static final int com_facebook_picker_title_bar = 0x7f0d001d;
        public static final int com_facebook_picker_title_bar_stub = 0x7f0d001c;
        public static final int com_facebook_picker_top_bar = 0x7f0d0019;
        public static final int com_facebook_placepickerfragment_search_box_stub = 0x7f0d001e;
        public static final int com_facebook_usersettingsfragment_login_button = 0x7f0d0023;
        public static final int com_facebook_usersettingsfragment_logo_image = 0x7f0d0021;
        public static final int com_facebook_usersettingsfragment_profile_name = 0x7f0d0022;
        public static final int picker_subtitle = 0x7f0d0020;
        public static final int search_box = 0x7f0d001f;
    }

    public static final class layout {

        public static final int game = 0x7f03000f;
        public static final int game_next_overlay = 0x7f030010;
        public static final int game_source_panel = 0x7f030011;
        public static final int game_start = 0x7f030012;
        public static final int game_start_infopanel = 0x7f030013;
        public static final int main = 0x7f030014;
        public static final int preferences = 0x7f030015;
        public static final int results = 0x7f030016;
        public static final int singleplayer = 0x7f030017;
        public static final int webtext = 0x7f030018;
        public static final int avatar_list_preference_row = 0x7f030001;
        public static final int auth = 0x7f030000;
        public static final int com_facebook_friendpickerfragment = 0x7f030002;
        public static final int com_facebook_login_activity_layout = 0x7f030003;
        public static final int com_facebook_picker_activity_circle_row = 0x7f030004;
        public static final int com_facebook_picker_checkbox = 0x7f030005;
        public static final int com_facebook_picker_image = 0x7f030006;
        public static final int com_facebook_picker_list_row = 0x7f030007;
        public static final int com_facebook_picker_list_section_header = 0x7f030008;
        public static final int com_facebook_picker_search_box = 0x7f030009;
        public static final int com_facebook_picker_title_bar = 0x7f03000a;
        public static final int com_facebook_picker_title_bar_stub = 0x7f03000b;
        public static final int com_facebook_placepickerfragment = 0x7f03000c;
        public static final int com_facebook_placepickerfragment_list_row = 0x7f03000d;
        public static final int com_facebook_usersettingsfragment = 0x7f03000e;
    }

    public static final class raw {

        public static final int gameover_256kbps = 0x7f060000;
        public static final int menu_256kbps = 0x7f060001;
        public static final int survival_loop_01_256kbps = 0x7f060002;
        public static final int survival_loop_02_256kbps = 0x7f060003;
        public static final int survival_loop_03_256kbps = 0x7f060004;
        public static final int survival_loop_04_256kbps = 0x7f060005;
        public static final int survival_loop_05_256kbps = 0x7f060006;
        public static final int survival_loop_06_256kbps = 0x7f060007;
        public static final int survival_loop_07_256kbps = 0x7f060008;
        public static final int survival_loop_intro_256kbps = 0x7f060009;
        public static final int threestrikes_loop_256kbps = 0x7f06000a;
    }

    public static final class string {

        public static final int about = 2131427332;
        public static final int about_settings = 2131427333;
        public static final int about_ver = 2131427334;
        public static final int apiPrivateKey = 2131427337;
        public static final int app_name = 2131427338;
        public static final int author = 2131427340;
        public static final int category = 2131427350;
        public static final int create_questions = 2131427381;
        public static final int credits_file_url = 2131427382;
        public static final int database1 = 2131427383;
        public static final int database1_summary = 2131427384;
        public static final int databases_settings = 2131427385;
        public static final int defaultContentPack = 2131427386;
        public static final int dialog_button = 2131427392;
        public static final int dialog_message = 2131427393;
        public static final int dialog_titel = 2131427394;
        public static final int errorFetchMediaFailed = 2131427396;
        public static final int error_msg = 2131427403;
        public static final int error_negativebutton = 2131427404;
        public static final int error_positivebutton = 2131427405;
        public static final int facebook_app_ID = 2131427408;
        public static final int game = 2131427425;
        public static final int game_rules = 2131427428;
        public static final int game_text = 2131427429;
        public static final int gcm_sender_id = 2131427431;
        public static final int hello_world = 2131427432;
        public static final int licenses_file_url = 2131427436;
        public static final int media_image_API = 2131427438;
        public static final int media_map_API = 2131427439;
        public static final int menu_settings = 2131427440;
        public static final int music = 2131427441;
        public static final int music_settings = 2131427442;
        public static final int music_summary = 2131427443;
        public static final int no = 2131427444;
        public static final int onePlayer = 2131427448;
        public static final int passwordHint = 2131427449;
        public static final int questionScore = 2131427450;
        public static final int questionText = 2131427451;
        public static final int question_source = 2131427453;
        public static final int question_summary = 2131427454;
        public static final int scores = 2131427457;
        public static final int serverReturns = 2131427458;
        public static final int settings = 2131427459;
        public static final int signIn = 2131427460;
        public static final int signInOptionHelp = 2131427461;
        public static final int signInWithFacebook = 2131427462;
        public static final int signOut = 2131427464;
        public static final int signUp = 2131427466;
        public static final int sources_settings = 2131427469;
        public static final int start_button = 2131427470;
        public static final int survival = 2131427471;
        public static final int survivalResults = 2131427472;
        public static final int survival_text = 2131427473;
        public static final int sync = 2131427475;
        public static final int sync_error = 2131427476;
        public static final int sync_error_no_cpk = 2131427477;
        public static final int sync_settings = 2131427479;
        public static final int sync_summery_noCPK = 2131427485;
        public static final int threeStrikesResult = 2131427486;
        public static final int threestrikes = 2131427487;
        public static final int threestrikes_text = 2131427488;
        public static final int title_activity_profile_settings = 2131427489;
        public static final int totalTime = 2131427490;
        public static final int user_account_settings = 2131427493;
        public static final int user_change_user_settings = 2131427494;
        public static final int user_displayname = 2131427495;
        public static final int user_displayname_dialog = 2131427496;
        public static final int user_displayname_summary = 2131427497;
        public static final int user_email = 2131427498;
        public static final int user_email_dialog = 2131427499;
        public static final int user_email_summary = 2131427500;
        public static final int user_facebook_settings = 2131427501;
        public static final int user_name = 2131427502;
        public static final int user_name_dialog = 2131427503;
        public static final int user_name_summary = 2131427504;
        public static final int user_password = 2131427505;
        public static final int user_password_dialog = 2131427506;
        public static final int user_password_summary = 2131427507;
        public static final int user_profile_settings = 2131427508;
        public static final int user_settings = 2131427509;
        public static final int usernameHint = 2131427510;
        public static final int yes = 2131427512;
        public static final int CPK_install_dialog = 2131427328;
        public static final int CPK_install_error = 2131427329;
        public static final int CPK_install_finished = 2131427330;
        public static final int CPK_install_use = 2131427331;
        public static final int anonymous = 2131427335;
        public static final int avatar = 2131427341;
        public static final int avatar_summary = 2131427342;
        public static final int back_button = 2131427343;
        public static final int button_answerFour = 2131427344;
        public static final int button_answerOne = 2131427345;
        public static final int button_answerThree = 2131427346;
        public static final int button_answerTwo = 2131427347;
        public static final int button_back = 2131427348;
        public static final int cancel = 2131427349;
        public static final int com_facebook_choose_friends = 2131427351;
        public static final int com_facebook_dialogloginactivity_ok_button = 2131427352;
        public static final int com_facebook_internet_permission_error_message = 2131427353;
        public static final int com_facebook_internet_permission_error_title = 2131427354;
        public static final int com_facebook_loading = 2131427355;
        public static final int com_facebook_loginview_cancel_action = 2131427356;
        public static final int com_facebook_loginview_log_in_button = 2131427357;
        public static final int com_facebook_loginview_log_out_action = 2131427358;
        public static final int com_facebook_loginview_log_out_button = 2131427359;
        public static final int com_facebook_loginview_logged_in_as = 2131427360;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131427361;
        public static final int com_facebook_logo_content_description = 2131427362;
        public static final int com_facebook_nearby = 2131427363;
        public static final int com_facebook_picker_done_button_text = 2131427364;
        public static final int com_facebook_placepicker_subtitle_catetory_only_format = 2131427365;
        public static final int com_facebook_placepicker_subtitle_format = 2131427366;
        public static final int com_facebook_placepicker_subtitle_were_here_only_format = 2131427367;
        public static final int com_facebook_requesterror_password_changed = 2131427368;
        public static final int com_facebook_requesterror_permissions = 2131427369;
        public static final int com_facebook_requesterror_reconnect = 2131427370;
        public static final int com_facebook_requesterror_relogin = 2131427371;
        public static final int com_facebook_requesterror_web_login = 2131427372;
        public static final int com_facebook_usersettingsfragment_log_in_button = 2131427373;
        public static final int com_facebook_usersettingsfragment_logged_in = 2131427374;
        public static final int com_facebook_usersettingsfragment_not_logged_in = 2131427375;
        public static final int cpk_list_loader = 2131427378;
        public static final int cpk_list_loader_error = 2131427379;
        public static final int cpk_list_path = 2131427380;
        public static final int deviceos = 2131427391;
        public static final int empty = 2131427395;
        public static final int errorNoNetwork = 2131427397;
        public static final int errorNotAllAnswersSynced = 2131427398;
        public static final int errorNotAllScoresSynced = 2131427399;
        public static final int errorQuestionPoolNotFilled = 2131427400;
        public static final int errorUnsupportedHttpMethod = 2131427401;
        public static final int errorUnsupportedReturnType = 2131427402;
        public static final int exit_button = 2131427406;
        public static final int facebook = 2131427407;
        public static final int facebook_dialog = 2131427409;
        public static final int facebook_summary = 2131427411;
        public static final int fb_signIn_progress = 2131427413;
        public static final int finish_game_message = 2131427415;
        public static final int finish_game_nobutton = 2131427416;
        public static final int finish_game_okbutton = 2131427417;
        public static final int font_button_big = 2131427418;
        public static final int font_button_small = 2131427419;
        public static final int gameCancelled = 2131427426;
        public static final int gameCompleted = 2131427427;
        public static final int gameover = 2131427430;
        public static final int highscore_error = 2131427433;
        public static final int licences = 2131427435;
        public static final int ok = 2131427447;
        public static final int signIn_progress = 2131427463;
        public static final int signUp_progress = 2131427467;
        public static final int signup_API = 2131427468;
        public static final int sync_inprogress = 2131427478;
        public static final int update_settings_to_service_error = 2131427491;
        public static final int visitQuizkeyOn = 2131427511;
        public static final int answer_API = 2131427336;
        public static final int auth_error = 2131427339;
        public static final int cpk_API = 2131427376;
        public static final int cpk_list_API = 2131427377;
        public static final int depricated_dialog_message = 2131427387;
        public static final int depricated_dialog_negative = 2131427388;
        public static final int depricated_dialog_positive = 2131427389;
        public static final int depricated_dialog_title = 2131427390;
        public static final int facebook_dialog_off = 2131427410;
        public static final int facebook_summary_off = 2131427412;
        public static final int fblogin_API = 2131427414;
        public static final int font_game_answer_button = 2131427420;
        public static final int font_game_question_text = 2131427421;
        public static final int font_game_start_header = 2131427422;
        public static final int font_main_user_name = 2131427423;
        public static final int font_results_header = 2131427424;
        public static final int hub_Quizkey_URL = 2131427434;
        public static final int login_API = 2131427437;
        public static final int obsolete_dialog_message = 2131427445;
        public static final int obsolete_dialog_title = 2131427446;
        public static final int question_API = 2131427452;
        public static final int retry = 2131427455;
        public static final int score_API = 2131427456;
        public static final int signOut_message = 2131427465;
        public static final int sync_summary = 2131427480;
        public static final int sync_summary_days_ago = 2131427481;
        public static final int sync_summary_hours_ago = 2131427482;
        public static final int sync_summary_just_now = 2131427483;
        public static final int sync_summary_minutes_ago = 2131427484;
        public static final int syn_success = 2131427474;
        public static final int user_API = 2131427492;
    }

    public static final class style {

        public static final int AppTheme = 0x7f0c0001;
        public static final int com_facebook_loginview_default_style = 0x7f0c0003;
        public static final int com_facebook_loginview_silver_style = 0x7f0c0004;
        public static final int Theme_Transparent = 0x7f0c0002;
    }

    public static final class xml {

        public static final int quizkey_preferences = 0x7f050000;
        public static final int quizkey_profile_preferences = 0x7f050001;
    }

    public static final class styleable {
        public static final int[] com_facebook_friend_picker_fragment = { 0x7f010000 };

        public static final int com_facebook_friend_picker_fragment_multi_select = 0;
        public static final int[] com_facebook_login_view = { 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004 };

        public static final int com_facebook_login_view_confirm_logout = 0;
        public static final int com_facebook_login_view_fetch_user_info = 1;
        public static final int com_facebook_login_view_login_text = 2;
        public static final int com_facebook_login_view_logout_text = 3;
        public static final int[] com_facebook_picker_fragment = { 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b };

        public static final int com_facebook_picker_fragment_extra_fields = 1;
        public static final int com_facebook_picker_fragment_show_pictures = 0;
        public static final int com_facebook_picker_fragment_show_title_bar = 2;
        public static final int com_facebook_picker_fragment_title_bar_background = 5;
        public static final int com_facebook_picker_fragment_done_button_background = 6;
        public static final int com_facebook_picker_fragment_done_button_text = 4;
        public static final int com_facebook_picker_fragment_title_text = 3;
        public static final int[] com_facebook_place_picker_fragment = { 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f };

        public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
        public static final int com_facebook_place_picker_fragment_results_limit = 1;
        public static final int com_facebook_place_picker_fragment_search_text = 2;
        public static final int com_facebook_place_picker_fragment_show_search_box = 3;
        public static final int com_facebook_profile_picture_view_is_cropped = 1;
        public static final int com_facebook_profile_picture_view_preset_size = 0;
        public static final int[] com_facebook_profile_picture_view = { 0x7f010010, 0x7f010011 };
    }

}
