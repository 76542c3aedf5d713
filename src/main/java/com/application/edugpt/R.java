package com.application.edugpt;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int background_color = 2131034141;
        public static final int black = 2131034146;
        public static final int color1 = 2131034159;
        public static final int color10 = 2131034160;
        public static final int color2 = 2131034161;
        public static final int color3 = 2131034162;
        public static final int color4 = 2131034163;
        public static final int color5 = 2131034164;
        public static final int color6 = 2131034165;
        public static final int color7 = 2131034166;
        public static final int color8 = 2131034167;
        public static final int color9 = 2131034168;
        public static final int ic_launcher_background = 2131034230;
        public static final int purple_200 = 2131034728;
        public static final int purple_500 = 2131034729;
        public static final int purple_700 = 2131034730;
        public static final int teal_200 = 2131034743;
        public static final int teal_700 = 2131034744;
        public static final int text_card_background = 2131034746;
        public static final int white = 2131034749;

        private color() {
        }
    }

    public static final class dimen {
        public static final int design_bottom_navigation_height = 2131099748;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int account_background = 2131165314;
        public static final int alert = 2131165315;
        public static final int amount_back = 2131165316;
        public static final int amount_text_back = 2131165317;
        public static final int avatar = 2131165318;
        public static final int avatar_1 = 2131165319;
        public static final int avatar_2 = 2131165320;
        public static final int avatar_3 = 2131165321;
        public static final int back = 2131165324;
        public static final int background = 2131165325;
        public static final int chat = 2131165335;
        public static final int chat_history_background = 2131165336;
        public static final int chat_history_dialog_back = 2131165337;
        public static final int chat_text_background = 2131165338;
        public static final int check = 2131165339;
        public static final int clip_path_group = 2131165340;
        public static final int close_round = 2131165341;
        public static final int coin = 2131165342;
        public static final int coins = 2131165343;
        public static final int copy = 2131165363;
        public static final int credit_back = 2131165364;
        public static final int date_today = 2131165365;
        public static final int dislike = 2131165371;
        public static final int error_background = 2131165372;
        public static final int expand = 2131165373;
        public static final int export = 2131165374;
        public static final int faq = 2131165375;
        public static final int filled_dislike = 2131165378;
        public static final int filled_like = 2131165379;
        public static final int filter = 2131165380;
        public static final int forward = 2131165628;
        public static final int graph = 2131165631;
        public static final int graph2 = 2131165632;
        public static final int graph_2 = 2131165633;
        public static final int history_gradient = 2131165634;
        public static final int home = 2131165635;
        public static final int ic_baseline_search_24 = 2131165637;
        public static final int ic_launcher_background = 2131165641;
        public static final int ic_launcher_foreground = 2131165642;
        public static final int icon1 = 2131165650;
        public static final int icon10 = 2131165651;
        public static final int icon11 = 2131165652;
        public static final int icon2 = 2131165653;
        public static final int icon3 = 2131165654;
        public static final int icon4 = 2131165655;
        public static final int icon5 = 2131165656;
        public static final int icon6 = 2131165657;
        public static final int icon7 = 2131165658;
        public static final int icon8 = 2131165659;
        public static final int icon9 = 2131165660;
        public static final int information = 2131165661;
        public static final int input_background = 2131165662;
        public static final int langauge = 2131165663;
        public static final int like = 2131165664;
        public static final int lines = 2131165665;
        public static final int lines2 = 2131165666;
        public static final int lines3 = 2131165667;
        public static final int lines4 = 2131165668;
        public static final int logo = 2131165669;
        public static final int logo_with_circle = 2131165670;
        public static final int logo_with_text = 2131165671;
        public static final int mask_group = 2131165680;
        public static final int pattern = 2131165741;
        public static final int refresh = 2131165742;
        public static final int search = 2131165743;
        public static final int send_fill = 2131165744;
        public static final int setting = 2131165745;
        public static final int share = 2131165746;
        public static final int signout = 2131165747;
        public static final int signout_back = 2131165748;
        public static final int splash_background = 2131165749;
        public static final int sun_fill = 2131165750;
        public static final int uncheck = 2131165754;
        public static final int union = 2131165755;
        public static final int view_fill = 2131165756;
        public static final int view_hide_fill = 2131165757;
        public static final int wallet = 2131165758;

        private drawable() {
        }
    }

    public static final class font {
        public static final int bungee_hairline_regular = 2131230720;
        public static final int montserrat_medium = 2131230721;
        public static final int montserrat_regular = 2131230722;
        public static final int roboto_medium = 2131230723;
        public static final int roboto_regular = 2131230724;

        private font() {
        }
    }

    public static final class id {
        public static final int account = 2131296377;
        public static final int action_chatFragment_to_chatHistoryFragment = 2131296388;
        public static final int action_chatFragment_to_homeFragment = 2131296389;
        public static final int action_chatHistoryFragment_to_chatFragment = 2131296390;
        public static final int action_chatHistoryFragment_to_homeFragment = 2131296391;
        public static final int action_homeFragment_to_chatFragment = 2131296395;
        public static final int action_homeFragment_to_chatHistoryFragment = 2131296396;
        public static final int action_homeFragment_to_walletFragment = 2131296397;
        public static final int action_settingFragment_to_homeFragment = 2131296404;
        public static final int action_walletFragment_to_homeFragment = 2131296406;
        public static final int adCopy = 2131296409;
        public static final int amountText = 2131296418;
        public static final int back = 2131296431;
        public static final int bottomNav = 2131296439;
        public static final int buyCard = 2131296445;
        public static final int cancel = 2131296448;
        public static final int cancelCard = 2131296449;
        public static final int chatFragment = 2131296461;
        public static final int chatHistoryFragment = 2131296462;
        public static final int chatsRV = 2131296463;
        public static final int check = 2131296464;
        public static final int closeButton = 2131296473;
        public static final int codeText1 = 2131296475;
        public static final int codeText2 = 2131296476;
        public static final int codeText3 = 2131296477;
        public static final int codeText4 = 2131296478;
        public static final int codeText5 = 2131296479;
        public static final int codeText6 = 2131296480;
        public static final int coinImage = 2131296481;
        public static final int confirmPassword = 2131296484;
        public static final int confirmPasswordLayout = 2131296485;
        public static final int copy = 2131296494;
        public static final int countyCodePicker = 2131296498;
        public static final int dateText = 2131296505;
        public static final int descriptionText = 2131296513;
        public static final int dislike = 2131296528;
        public static final int divider = 2131296529;
        public static final int email = 2131296546;
        public static final int emailLayout = 2131296547;
        public static final int errorText = 2131296553;
        public static final int errorText1 = 2131296554;
        public static final int errorText2 = 2131296555;
        public static final int errorText3 = 2131296556;
        public static final int essayOutline = 2131296557;
        public static final int examplesRV = 2131296558;
        public static final int explainCode = 2131296562;
        public static final int feedbackLayout = 2131296565;
        public static final int filledDislike = 2131296570;
        public static final int filledLike = 2131296571;
        public static final int forgotPassword = 2131296581;
        public static final int fragmentContainer = 2131296582;
        public static final int gptLayout = 2131296590;
        public static final int gptText = 2131296591;
        public static final int grammarCorrection = 2131296592;
        public static final int historyRV = 2131296601;
        public static final int homeFragment = 2131296604;
        public static final int icon1 = 2131296608;
        public static final int icon10 = 2131296609;
        public static final int icon11 = 2131296610;
        public static final int icon2 = 2131296611;
        public static final int icon3 = 2131296612;
        public static final int icon4 = 2131296613;
        public static final int icon5 = 2131296614;
        public static final int icon6 = 2131296615;
        public static final int icon7 = 2131296616;
        public static final int icon8 = 2131296617;
        public static final int icon9 = 2131296618;
        public static final int img1 = 2131296627;
        public static final int img2 = 2131296628;
        public static final int img3 = 2131296629;
        public static final int img4 = 2131296630;
        public static final int img5 = 2131296631;
        public static final int img6 = 2131296632;
        public static final int interviewQuestions = 2131296640;
        public static final int languageTranslate = 2131296648;
        public static final int layout1 = 2131296650;
        public static final int layout2 = 2131296651;
        public static final int like = 2131296656;
        public static final int loaderText = 2131296664;
        public static final int login = 2131296666;
        public static final int loginCard = 2131296667;
        public static final int logo = 2131296668;
        public static final int message = 2131296693;
        public static final int nav_graph = 2131296728;
        public static final int new_text = 2131296740;
        public static final int next = 2131296741;
        public static final int nextCard = 2131296742;
        public static final int old_text = 2131296752;
        public static final int parentLayout = 2131296761;
        public static final int password = 2131296765;
        public static final int passwordLayout = 2131296766;
        public static final int paymentsRV = 2131296770;
        public static final int plansRV = 2131296774;
        public static final int points = 2131296775;
        public static final int pointsText = 2131296776;
        public static final int privacyPolicyLayout = 2131296781;
        public static final int qa = 2131296787;
        public static final int questionRV = 2131296788;
        public static final int questionsLayout = 2131296789;
        public static final int refreshCard = 2131296794;
        public static final int resend = 2131296795;
        public static final int seeAll = 2131296827;
        public static final int send = 2131296831;
        public static final int sendLayout = 2131296832;
        public static final int settingFragment = 2131296833;
        public static final int shareCard = 2131296834;
        public static final int showEye = 2131296839;
        public static final int showEye2 = 2131296840;
        public static final int signOutLayout = 2131296843;
        public static final int signoutCard = 2131296844;
        public static final int signup = 2131296845;
        public static final int signupCard = 2131296846;
        public static final int sql = 2131296865;
        public static final int studyNotes = 2131296879;
        public static final int submit = 2131296881;
        public static final int submitCard = 2131296882;
        public static final int t1 = 2131296885;
        public static final int t2 = 2131296886;
        public static final int t3 = 2131296887;
        public static final int tabs = 2131296889;
        public static final int termsOfServiceLayout = 2131296903;
        public static final int text = 2131296904;
        public static final int text1 = 2131296905;
        public static final int text2 = 2131296906;
        public static final int timerText = 2131296927;
        public static final int timestampText = 2131296928;
        public static final int titleText = 2131296931;
        public static final int tldr = 2131296933;
        public static final int tokensText = 2131296935;
        public static final int toolbar = 2131296936;
        public static final int topLayout = 2131296938;
        public static final int typeLayout = 2131296949;
        public static final int uncheck = 2131296950;
        public static final int user = 2131296956;
        public static final int userLayout = 2131296957;
        public static final int userText = 2131296958;
        public static final int user_image = 2131296959;
        public static final int user_text = 2131296960;
        public static final int username = 2131296961;
        public static final int viewPager = 2131296963;
        public static final int walletFragment = 2131296972;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_code_verification = 2131492892;
        public static final int activity_forgot_password = 2131492893;
        public static final int activity_login = 2131492894;
        public static final int activity_main = 2131492895;
        public static final int activity_new_password = 2131492896;
        public static final int activity_reset_password_code_verification = 2131492897;
        public static final int activity_signup = 2131492898;
        public static final int activity_splash = 2131492899;
        public static final int chat_history_dialog = 2131492900;
        public static final int chat_history_item = 2131492901;
        public static final int example_item = 2131492919;
        public static final int fragment_chat = 2131492921;
        public static final int fragment_chat_history = 2131492922;
        public static final int fragment_credit = 2131492923;
        public static final int fragment_credit_history = 2131492924;
        public static final int fragment_home = 2131492925;
        public static final int fragment_setting = 2131492926;
        public static final int fragment_wallet = 2131492927;
        public static final int gpt_chat = 2131492928;
        public static final int payment_history_item = 2131492987;
        public static final int plan_card = 2131492988;
        public static final int question_card = 2131492989;
        public static final int questions_layout = 2131492990;
        public static final int signout_dialog = 2131492994;
        public static final int toolbar = 2131492996;
        public static final int user_chat = 2131492997;

        private layout() {
        }
    }

    public static final class menu {
        public static final int bottom_nav = 2131623936;
        public static final int toolbar_menu = 2131623937;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131689472;
        public static final int ic_launcher_foreground = 2131689473;
        public static final int ic_launcher_round = 2131689474;

        private mipmap() {
        }
    }

    public static final class navigation {
        public static final int nav_graph = 2131755008;

        private navigation() {
        }
    }

    public static final class string {
        public static final int Rs = 2131951616;
        public static final int app_name = 2131951645;
        public static final int com_google_firebase_crashlytics_mapping_file_id = 2131951658;
        public static final int default_web_client_id = 2131951677;
        public static final int development_text = 2131951678;
        public static final int error_occurred = 2131951682;
        public static final int example_text = 2131951683;
        public static final int gcm_defaultSenderId = 2131951688;
        public static final int google_api_key = 2131951689;
        public static final int google_app_id = 2131951690;
        public static final int google_crash_reporting_api_key = 2131951691;
        public static final int google_storage_bucket = 2131951692;
        public static final int hello_blank_fragment = 2131951693;
        public static final int invalid_email = 2131951699;
        public static final int msg_token_fmt = 2131951732;
        public static final int password_validation_length = 2131951794;
        public static final int password_validation_lower_case = 2131951795;
        public static final int password_validation_number_character = 2131951796;
        public static final int password_validation_upper_case = 2131951797;
        public static final int project_id = 2131951803;
        public static final int rationale_desc = 2131951804;
        public static final int rationale_title = 2131951805;
        public static final int required_field = 2131951806;
        public static final int verification_text = 2131951812;

        private string() {
        }
    }

    public static final class style {
        public static final int MyCustomTextAppearance = 2132017444;
        public static final int Theme_EduGPT = 2132017666;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2132148224;
        public static final int data_extraction_rules = 2132148225;

        private xml() {
        }
    }
}
