package com.calsarel;

public final class R {
  private R() {}
  public static final class attr {
    private attr() {}

    public static int cursorColor = 0x7f0301db;

    public static int cursorWidth = 0x7f0301dd;

    public static int hideLineWhenFilled = 0x7f0302b4;

    public static int itemCount = 0x7f0302e5;

    public static int itemHeight = 0x7f0302e7;

    public static int itemRadius = 0x7f0302f2;

    public static int itemSpacing = 0x7f0302fb;

    public static int itemWidth = 0x7f030304;

    public static int lineColor = 0x7f030361;

    public static int lineWidth = 0x7f030364;

    public static int pinViewStyle = 0x7f03043a;

    public static int viewType = 0x7f0305bc;
  }

  public static final class color {
    private color() {}

    public static int bg_color = 0x7f050021;

    public static int bg_color_solid = 0x7f050022;

    public static int black = 0x7f050023;

    public static int helmet_color = 0x7f050076;

    public static int ic_launcher_background = 0x7f050079;

    public static int icon_color = 0x7f05007a;

    public static int light_blue_color = 0x7f05007b;

    public static int main_blue_color = 0x7f05022f;

    public static int main_color = 0x7f050230;

    public static int main_light_color = 0x7f050231;

    public static int red_color = 0x7f050318;

    public static int selected_color = 0x7f05031f;

    public static int text_color = 0x7f050327;

    public static int text_gray = 0x7f050328;

    public static int transparent = 0x7f05032b;

    public static int white = 0x7f05032c;
  }

  public static final class dimen {
    private dimen() {}

    public static int fab_margin = 0x7f060394;

    public static int pv_pin_view_cursor_width = 0x7f060629;

    public static int pv_pin_view_item_line_width = 0x7f06062a;

    public static int pv_pin_view_item_radius = 0x7f06062b;

    public static int pv_pin_view_item_size = 0x7f06062c;

    public static int pv_pin_view_item_spacing = 0x7f06062d;
  }

  public static final class drawable {
    private drawable() {}

    public static int avatar = 0x7f070078;

    public static int bg_all_round_border = 0x7f07007b;

    public static int bg_all_round_border_blue = 0x7f07007c;

    public static int bg_blue_round_top = 0x7f07007d;

    public static int bg_border_blue = 0x7f07007e;

    public static int bg_bottom = 0x7f07007f;

    public static int board_1 = 0x7f070080;

    public static int board_2 = 0x7f070081;

    public static int board_3 = 0x7f070082;

    public static int board_4 = 0x7f070083;

    public static int border_bottom = 0x7f070084;

    public static int btn_bg = 0x7f070085;

    public static int btn_bg_small = 0x7f070086;

    public static int btn_bg_white = 0x7f070087;

    public static int btn_login = 0x7f07008c;

    public static int btn_login_outline = 0x7f07008d;

    public static int btn_main = 0x7f07008e;

    public static int btn_main_blue_small = 0x7f07008f;

    public static int btn_main_small = 0x7f070090;

    public static int bubble_left = 0x7f070095;

    public static int bubble_left_tail = 0x7f070096;

    public static int bubble_right = 0x7f070098;

    public static int bubble_right_tail = 0x7f070099;

    public static int chat_text_input = 0x7f07009c;

    public static int chat_wallpaper = 0x7f07009d;

    public static int ic_launcher_background = 0x7f0701c2;

    public static int ic_launcher_foreground = 0x7f0701c3;

    public static int icon_4_seater = 0x7f0701d3;

    public static int icon_7_seater = 0x7f0701d4;

    public static int icon_activity = 0x7f0701d5;

    public static int icon_back = 0x7f0701d6;

    public static int icon_bike = 0x7f0701d8;

    public static int icon_chat = 0x7f0701d9;

    public static int icon_close = 0x7f0701da;

    public static int icon_edit = 0x7f0701db;

    public static int icon_edit_tint = 0x7f0701dc;

    public static int icon_empty = 0x7f0701dd;

    public static int icon_file = 0x7f0701de;

    public static int icon_forward = 0x7f0701df;

    public static int icon_google = 0x7f0701e0;

    public static int icon_helmet = 0x7f0701e1;

    public static int icon_helmet_white = 0x7f0701e2;

    public static int icon_home = 0x7f0701e3;

    public static int icon_hospital = 0x7f0701e4;

    public static int icon_hospital_location = 0x7f0701e5;

    public static int icon_image = 0x7f0701e6;

    public static int icon_info = 0x7f0701e7;

    public static int icon_language = 0x7f0701e8;

    public static int icon_location = 0x7f0701e9;

    public static int icon_logout = 0x7f0701ea;

    public static int icon_patient = 0x7f0701eb;

    public static int icon_phone = 0x7f0701ec;

    public static int icon_privacy = 0x7f0701ed;

    public static int icon_profile = 0x7f0701ee;

    public static int icon_rate = 0x7f0701ef;

    public static int icon_rider = 0x7f0701f0;

    public static int icon_search = 0x7f0701f1;

    public static int icon_send = 0x7f0701f2;

    public static int icon_share = 0x7f0701f3;

    public static int icon_sos = 0x7f0701f4;

    public static int icon_wallet = 0x7f0701f5;

    public static int logo = 0x7f0701f8;

    public static int logo_drawable = 0x7f0701f9;

    public static int rounded_corner = 0x7f070243;

    public static int splash_logo = 0x7f070244;

    public static int text_input = 0x7f070248;
  }

  public static final class font {
    private font() {}

    public static int font_bold = 0x7f080000;

    public static int font_extra_bold = 0x7f080001;

    public static int font_medium = 0x7f080002;

    public static int font_regular = 0x7f080003;
  }

  public static final class id {
    private id() {}

    public static int FirstFragment = 0x7f090017;

    public static int SecondFragment = 0x7f09004d;

    public static int action_FirstFragment_to_SecondFragment = 0x7f090082;

    public static int action_SecondFragment_to_FirstFragment = 0x7f090083;

    public static int additional = 0x7f090098;

    public static int additionalInformation = 0x7f090099;

    public static int affiliation = 0x7f09009c;

    public static int amount = 0x7f0900a3;

    public static int animationView = 0x7f0900a7;

    public static int anotherOTP = 0x7f0900a8;

    public static int back = 0x7f0900b3;

    public static int bottomSheet = 0x7f0900bb;

    public static int btnAccept = 0x7f0900c5;

    public static int btnCancel = 0x7f0900c6;

    public static int btnCancelContinue = 0x7f0900c7;

    public static int btnComplete = 0x7f0900c8;

    public static int btnContinue = 0x7f0900c9;

    public static int btnCreateAccount = 0x7f0900ca;

    public static int btnEdit = 0x7f0900cb;

    public static int btnFind = 0x7f0900cc;

    public static int btnGoogle = 0x7f0900cd;

    public static int btnHospitals = 0x7f0900ce;

    public static int btnLogin = 0x7f0900cf;

    public static int btnNext = 0x7f0900d0;

    public static int btnRegister = 0x7f0900d1;

    public static int btnSkip = 0x7f0900d2;

    public static int btnVerify = 0x7f0900d3;

    public static int cancel = 0x7f0900d7;

    public static int chat = 0x7f0900e6;

    public static int client = 0x7f0900ed;

    public static int condition = 0x7f0900f5;

    public static int contactName = 0x7f0900f8;

    public static int countryCodePicker = 0x7f090102;

    public static int dashboard = 0x7f09010b;

    public static int date = 0x7f09010c;

    public static int description = 0x7f090114;

    public static int dob = 0x7f090122;

    public static int dotsIndicator = 0x7f090124;

    public static int eCountryCodePicker = 0x7f09012e;

    public static int editA = 0x7f090134;

    public static int editC = 0x7f090135;

    public static int editEc = 0x7f090136;

    public static int editF = 0x7f090137;

    public static int editL = 0x7f090138;

    public static int editP = 0x7f090139;

    public static int editPhone = 0x7f09013a;

    public static int email = 0x7f09013f;

    public static int emergency = 0x7f090141;

    public static int emergencyName = 0x7f090142;

    public static int emergencyPhone = 0x7f090143;

    public static int emergencySearch = 0x7f090144;

    public static int emergencyTypes = 0x7f090145;

    public static int fName = 0x7f09014e;

    public static int gender = 0x7f090162;

    public static int google_map_location = 0x7f09016b;

    public static int header = 0x7f090172;

    public static int heading = 0x7f090174;

    public static int helpLine = 0x7f090175;

    public static int history = 0x7f090178;

    public static int home = 0x7f090179;

    public static int icon = 0x7f090184;

    public static int image = 0x7f09018a;

    public static int info = 0x7f090192;

    public static int invalidPhone = 0x7f090193;

    public static int lName = 0x7f09019b;

    public static int line = 0x7f0901a2;

    public static int loader = 0x7f0901aa;

    public static int location = 0x7f0901ac;

    public static int main = 0x7f0901b0;

    public static int menu = 0x7f0901cb;

    public static int message = 0x7f0901cc;

    public static int messageInput = 0x7f0901cd;

    public static int messages = 0x7f0901ce;

    public static int name = 0x7f0901f1;

    public static int nav_graph = 0x7f0901f3;

    public static int noData = 0x7f0901ff;

    public static int none = 0x7f090202;

    public static int onBoard = 0x7f09020a;

    public static int onRoute = 0x7f09020c;

    public static int otp = 0x7f09021c;

    public static int patient = 0x7f09022a;

    public static int patientLocation = 0x7f09022b;

    public static int phone = 0x7f09022e;

    public static int photo = 0x7f09022f;

    public static int pic = 0x7f090230;

    public static int pinView = 0x7f090232;

    public static int plateNo = 0x7f090233;

    public static int profile = 0x7f090239;

    public static int reason = 0x7f09023e;

    public static int rectangle = 0x7f09023f;

    public static int recyclerView = 0x7f090243;

    public static int request = 0x7f090247;

    public static int rider = 0x7f09024b;

    public static int search = 0x7f090261;

    public static int searchLabel = 0x7f090262;

    public static int searching = 0x7f09026d;

    public static int sendMsg = 0x7f090271;

    public static int status = 0x7f090298;

    public static int successful = 0x7f09029d;

    public static int swipeContainer = 0x7f09029f;

    public static int time = 0x7f0902c4;

    public static int title = 0x7f0902c5;

    public static int toolbar2 = 0x7f0902c9;

    public static int tripId = 0x7f0902d8;

    public static int type = 0x7f0902d9;

    public static int userId = 0x7f0902df;

    public static int uuid = 0x7f0902e0;

    public static int viewPager = 0x7f0902e3;
  }

  public static final class layout {
    private layout() {}

    public static int activity_active_emergency = 0x7f0c001c;

    public static int activity_chat = 0x7f0c001d;

    public static int activity_driver_request = 0x7f0c001e;

    public static int activity_hospitals = 0x7f0c001f;

    public static int activity_login = 0x7f0c0020;

    public static int activity_main = 0x7f0c0021;

    public static int activity_on_board = 0x7f0c0022;

    public static int activity_otp = 0x7f0c0023;

    public static int activity_profile = 0x7f0c0024;

    public static int activity_register = 0x7f0c0025;

    public static int activity_request = 0x7f0c0026;

    public static int activity_rider_main = 0x7f0c0027;

    public static int activity_splash = 0x7f0c0028;

    public static int fragment_activities = 0x7f0c0042;

    public static int fragment_home = 0x7f0c0043;

    public static int fragment_on_board = 0x7f0c0044;

    public static int fragment_profile = 0x7f0c0045;

    public static int fragment_rider_home = 0x7f0c0046;

    public static int fragment_search = 0x7f0c0047;

    public static int layout_active_emergency = 0x7f0c004b;

    public static int layout_activity = 0x7f0c004c;

    public static int layout_back = 0x7f0c004d;

    public static int layout_cancel_item = 0x7f0c004e;

    public static int layout_chat = 0x7f0c004f;

    public static int layout_header = 0x7f0c0052;

    public static int layout_item = 0x7f0c0053;

    public static int layout_left_message = 0x7f0c0054;

    public static int layout_patient_bubble = 0x7f0c0055;

    public static int layout_patient_request = 0x7f0c0056;

    public static int layout_profile_item = 0x7f0c0058;

    public static int layout_ride = 0x7f0c005a;

    public static int layout_rider = 0x7f0c005b;

    public static int layout_right_message = 0x7f0c005c;

    public static int layout_user_marker = 0x7f0c005d;

    public static int loader = 0x7f0c005e;

    public static int spinner_item = 0x7f0c009d;
  }

  public static final class menu {
    private menu() {}

    public static int bottom_menu = 0x7f0e0000;

    public static int rider_bottom_menu = 0x7f0e0002;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0f0000;

    public static int ic_launcher_foreground = 0x7f0f0001;

    public static int ic_launcher_round = 0x7f0f0002;
  }

  public static final class navigation {
    private navigation() {}

    public static int nav_graph = 0x7f100000;
  }

  public static final class raw {
    private raw() {}

    public static int helmet_circle = 0x7f120039;

    public static int red_button = 0x7f120040;

    public static int user_marker = 0x7f120043;

    public static int verification = 0x7f120044;
  }

  public static final class string {
    private string() {}

    public static int about_us = 0x7f13001b;

    public static int accept = 0x7f13001c;

    public static int activity = 0x7f13001d;

    public static int additional_information = 0x7f13001e;

    public static int calsarel = 0x7f13001f;

    public static int calsarel_logo = 0x7f130020;

    public static int ambulance = 0x7f130021;

    public static int amount = 0x7f130022;

    public static int app_name = 0x7f130026;

    public static int are_you_in_need_of_quick_emergency_help = 0x7f130028;

    public static int are_you_sure = 0x7f130029;

    public static int are_you_sure_you_want_to_logout = 0x7f13002a;

    public static int arrived = 0x7f13002b;

    public static int back_button = 0x7f13002c;

    public static int bike_speed = 0x7f13002d;

    public static int call_for_help = 0x7f130034;

    public static int camera_gallery_permission = 0x7f13003c;

    public static int camera_gallery_permission_request = 0x7f13003d;

    public static int cancel = 0x7f13003e;

    public static int cancel_service = 0x7f13003f;

    public static int cash = 0x7f130040;

    public static int change_language = 0x7f130041;

    public static int chat_background = 0x7f130045;

    public static int choosefromgallery = 0x7f130046;

    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f130049;

    public static int continue_ = 0x7f13005c;

    public static int continue_with_google = 0x7f13005d;

    public static int continue_with_request = 0x7f13005e;

    public static int create_an_account = 0x7f130060;

    public static int current_location_permission = 0x7f130064;

    public static int date_of_birth = 0x7f130065;

    public static int declare_emergency = 0x7f130066;

    public static int default_web_client_id = 0x7f130067;

    public static int edit = 0x7f13006b;

    public static int edit_profile = 0x7f13006c;

    public static int email_address = 0x7f13006d;

    public static int emergency_contact_name = 0x7f13006e;

    public static int emergency_contact_name_opt = 0x7f13006f;

    public static int emergency_contact_nature_of_affiliation = 0x7f130070;

    public static int emergency_contact_phone = 0x7f130071;

    public static int emergency_type = 0x7f130072;

    public static int enter_contact_relationship = 0x7f130073;

    public static int enter_email_address = 0x7f130074;

    public static int enter_first_name = 0x7f130075;

    public static int enter_last_name = 0x7f130076;

    public static int enter_your_emergency = 0x7f130077;

    public static int enter_your_phone_number = 0x7f130078;

    public static int error_empty_dob = 0x7f13007a;

    public static int error_empty_email = 0x7f13007b;

    public static int error_empty_emergency_type = 0x7f13007c;

    public static int error_empty_first_name = 0x7f13007d;

    public static int error_empty_gender = 0x7f13007e;

    public static int error_empty_last_name = 0x7f13007f;

    public static int error_empty_otp = 0x7f130080;

    public static int error_empty_phone = 0x7f130081;

    public static int error_empty_ride = 0x7f130082;

    public static int error_invalid_phone = 0x7f130084;

    public static int error_valid_first_name = 0x7f130085;

    public static int error_valid_last_name = 0x7f130086;

    public static int estimated_cost = 0x7f130087;

    public static int fee = 0x7f13008e;

    public static int find_rider = 0x7f13008f;

    public static int firebase_database_url = 0x7f130090;

    public static int first_fragment_label = 0x7f130091;

    public static int first_name = 0x7f130092;

    public static int four_seater = 0x7f130093;

    public static int full_name = 0x7f130094;

    public static int gcm_defaultSenderId = 0x7f130095;

    public static int gender = 0x7f130096;

    public static int get_started = 0x7f130097;

    public static int google_api = 0x7f130098;

    public static int google_api_key = 0x7f130099;

    public static int google_app_id = 0x7f13009a;

    public static int google_crash_reporting_api_key = 0x7f13009b;

    public static int google_storage_bucket = 0x7f13009c;

    public static int haven_t_received_the_code_resend_another_code = 0x7f13009d;

    public static int hello_blank_fragment = 0x7f13009e;

    public static int help_center = 0x7f13009f;

    public static int help_line = 0x7f1300a0;

    public static int hi_ivan = 0x7f1300a1;

    public static int home = 0x7f1300a3;

    public static int hospitals_nearby = 0x7f1300a4;

    public static int icon = 0x7f1300aa;

    public static int invalid_number = 0x7f1300ac;

    public static int known_medical_condition = 0x7f1300ae;

    public static int last_name = 0x7f1300af;

    public static int location_icon = 0x7f1300b9;

    public static int location_permission_desc = 0x7f1300ba;

    public static int login = 0x7f1300bb;

    public static int logout = 0x7f1300bc;

    public static int message = 0x7f1300e3;

    public static int my_profile = 0x7f130122;

    public static int name = 0x7f130123;

    public static int next = 0x7f130126;

    public static int no = 0x7f130127;

    public static int no_data = 0x7f130128;

    public static int no_internet = 0x7f130129;

    public static int no_internet_connection = 0x7f13012a;

    public static int no_records_available = 0x7f13012b;

    public static int ok_button_title = 0x7f13012d;

    public static int onboarding_slide = 0x7f13012e;

    public static int online = 0x7f13012f;

    public static int or_choose_from_below = 0x7f130130;

    public static int or_sign_in_with = 0x7f130131;

    public static int order_number = 0x7f130132;

    public static int pages = 0x7f130133;

    public static int param_amount = 0x7f130134;

    public static int param_condition = 0x7f130135;

    public static int param_contact_name = 0x7f130136;

    public static int param_contact_phone = 0x7f130137;

    public static int param_contact_relationship = 0x7f130138;

    public static int param_dob = 0x7f130139;

    public static int param_email = 0x7f13013a;

    public static int param_emergency = 0x7f13013b;

    public static int param_fname = 0x7f13013c;

    public static int param_gender = 0x7f13013d;

    public static int param_info = 0x7f13013e;

    public static int param_latitude = 0x7f13013f;

    public static int param_lname = 0x7f130140;

    public static int param_location = 0x7f130141;

    public static int param_longitude = 0x7f130142;

    public static int param_message = 0x7f130143;

    public static int param_otp = 0x7f130144;

    public static int param_phone = 0x7f130145;

    public static int param_photo = 0x7f130146;

    public static int param_reason = 0x7f130147;

    public static int param_trip_id = 0x7f130148;

    public static int param_user_id = 0x7f130149;

    public static int param_user_type = 0x7f13014a;

    public static int patient_location = 0x7f130150;

    public static int payment_method = 0x7f130151;

    public static int permission_denied = 0x7f130152;

    public static int permission_granted = 0x7f130153;

    public static int personal_details = 0x7f130154;

    public static int phone = 0x7f130155;

    public static int phone_call = 0x7f130156;

    public static int phone_number = 0x7f130157;

    public static int please_accept_app_permissions = 0x7f13015b;

    public static int press_once_again_to_exit = 0x7f13015c;

    public static int press_the_sos_button_help_will_arrive_soon = 0x7f13015d;

    public static int previous = 0x7f13015e;

    public static int privacy_policy = 0x7f13015f;

    public static int profile = 0x7f130160;

    public static int project_id = 0x7f130161;

    public static int provide_known_medical_condition = 0x7f130162;

    public static int rate_app = 0x7f130163;

    public static int reject = 0x7f130166;

    public static int reject_request = 0x7f130167;

    public static int request_another_code = 0x7f130168;

    public static int rider = 0x7f130169;

    public static int rider_pin = 0x7f13016a;

    public static int rides_history = 0x7f13016b;

    public static int save_profile = 0x7f13016c;

    public static int search = 0x7f13016d;

    public static int searching_for = 0x7f130171;

    public static int second_fragment_label = 0x7f130174;

    public static int send_message = 0x7f130176;

    public static int service_provided = 0x7f130177;

    public static int service_provided_sure = 0x7f130178;

    public static int seven_seater = 0x7f130179;

    public static int share_app = 0x7f13017a;

    public static int sign_in_with_google = 0x7f13017d;

    public static int sign_up = 0x7f13017e;

    public static int skip = 0x7f13017f;

    public static int sos = 0x7f130180;

    public static int splash_image = 0x7f130181;

    public static int takephoto = 0x7f130183;

    public static int terms_and_conditions = 0x7f130184;

    public static int title = 0x7f130185;

    public static int travel_time = 0x7f130187;

    public static int two_wheels_one_mission_saving_lives = 0x7f130188;

    public static int url_about = 0x7f130189;

    public static int url_contact = 0x7f13018a;

    public static int user_id = 0x7f13018b;

    public static int verified_successfully = 0x7f13018c;

    public static int verify_your_account = 0x7f13018d;

    public static int wallet = 0x7f13018e;

    public static int we_ve_sent_the_code_to_your_phone = 0x7f13018f;

    public static int welcome_to_calsarel = 0x7f130190;

    public static int yes = 0x7f130191;

    public static int your_account_has_been_verified = 0x7f130192;

    public static int your_current_address = 0x7f130193;

    public static int yyyy_mm_dd = 0x7f130194;
  }

  public static final class style {
    private style() {}

    public static int Base_Theme_Calsarel = 0x7f14004e;

    public static int Base_Theme_App_Starting = 0x7f14004f;

    public static int DialogStyle = 0x7f140131;

    public static int MapsTheme = 0x7f140134;

    public static int PinWidget = 0x7f140149;

    public static int PinWidget_PinView = 0x7f14014a;

    public static int Theme_Calsarel = 0x7f140220;

    public static int Theme_App_Starting = 0x7f140221;
  }

  public static final class styleable {
    private styleable() {}

    public static int[] PinView = {
      0x01010130, 0x01010152, 0x7f0301db, 0x7f0301dd,
      0x7f0302b4, 0x7f0302e5, 0x7f0302e7, 0x7f0302f2,
      0x7f0302fb, 0x7f030304, 0x7f030361, 0x7f030364,
      0x7f0305bc
    };

    public static int PinViewTheme_pinViewStyle = 0;

    public static int[] PinViewTheme = { 0x7f03043a };

    public static int PinView_android_cursorVisible = 1;

    public static int PinView_android_itemBackground = 0;

    public static int PinView_cursorColor = 2;

    public static int PinView_cursorWidth = 3;

    public static int PinView_hideLineWhenFilled = 4;

    public static int PinView_itemCount = 5;

    public static int PinView_itemHeight = 6;

    public static int PinView_itemRadius = 7;

    public static int PinView_itemSpacing = 8;

    public static int PinView_itemWidth = 9;

    public static int PinView_lineColor = 10;

    public static int PinView_lineWidth = 11;

    public static int PinView_viewType = 12;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f160000;

    public static int data_extraction_rules = 0x7f160001;
  }
}
