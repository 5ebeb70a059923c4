package com.cylevel.android;

/**
 * View and other id entries for the app package, in the Android 0xPPTTEEEE layout: package byte
 * 0x7f, type byte 0x0d for every entry here, and a 16-bit entry index. For example, action0 =
 * 0x7f0d00c5 has entry index 0xc5, which is 197. Fields are listed by name, not by index, so no
 * order between names can be read from the numbers.
 */
public final class R$id {
    /**
     * Java copies static final int constants into every class that reads them at compile time. If
     * resources are added or removed the numbers can shift, so any code holding a copied value has
     * to be rebuilt along with this class. Ids should not be written to storage or sent elsewhere;
     * store the name and resolve it with Resources.getIdentifier when a lasting reference is
     * needed.
     */
    public static final int action0 = 0x7f0d00c5;
    public static final int action_bar = 0x7f0d0050;
    public static final int action_bar_activity_content = 0x7f0d0000;
    public static final int action_bar_container = 0x7f0d004f;
    public static final int action_bar_root = 0x7f0d004b;
    public static final int action_bar_spinner = 0x7f0d0001;
    public static final int action_bar_subtitle = 0x7f0d0034;
    public static final int action_bar_title = 0x7f0d0033;
    public static final int action_context_bar = 0x7f0d0051;
    public static final int action_divider = 0x7f0d00c9;
    public static final int action_menu_divider = 0x7f0d0002;
    public static final int action_menu_presenter = 0x7f0d0003;
    public static final int action_mode_bar = 0x7f0d004d;
    public static final int action_mode_bar_stub = 0x7f0d004c;
    public static final int action_mode_close_button = 0x7f0d0035;
    public static final int activity_chooser_view_content = 0x7f0d0036;
    public static final int adjust_height = 0x7f0d001e;
    public static final int adjust_width = 0x7f0d001f;
    public static final int alertTitle = 0x7f0d0040;
    /**
     * always, ifRoom, never, withText and collapseActionView are ordinary id entries in this
     * table. Passing one where a menu show-as-action flag is expected passes a resource id, not
     * the flag.
     */
    public static final int always = 0x7f0d0023;
    public static final int autoShareBusiness = 0x7f0d00a5;
    public static final int autoShareRedeem = 0x7f0d00a6;
    public static final int autoShareWallet = 0x7f0d00a4;
    public static final int beginning = 0x7f0d001c;
    public static final int birthday = 0x7f0d0081;
    public static final int birthdayLabel = 0x7f0d0080;
    public static final int bottom = 0x7f0d002c;
    public static final int box_count = 0x7f0d0029;
    public static final int business = 0x7f0d00d9;
    public static final int businessCard = 0x7f0d00ac;
    public static final int businessCardStub = 0x7f0d00ab;
    public static final int button = 0x7f0d002a;
    public static final int buttonDefaultNegative = 0x7f0d00c1;
    public static final int buttonDefaultNeutral = 0x7f0d00c0;
    public static final int buttonDefaultPositive = 0x7f0d00c2;
    public static final int buttonPanel = 0x7f0d0046;
    public static final int buttons = 0x7f0d0084;
    public static final int cancel_action = 0x7f0d00c6;
    public static final int category = 0x7f0d00da;
    public static final int center = 0x7f0d000a;
    public static final int checkbox = 0x7f0d0048;
    public static final int chronometer = 0x7f0d00cb;
    public static final int collapseActionView = 0x7f0d0024;
    /**
     * The com_facebook_ entries carry the same 0x7f0d prefix as the app's own ids, so they are
     * looked up through this class and share its single name space.
     */
    public static final int com_facebook_body_frame = 0x7f0d0097;
    public static final int com_facebook_button_xout = 0x7f0d0099;
    public static final int com_facebook_login_activity_progress_bar = 0x7f0d0087;
    public static final int com_facebook_picker_activity_circle = 0x7f0d0086;
    public static final int com_facebook_picker_checkbox = 0x7f0d0089;
    public static final int com_facebook_picker_checkbox_stub = 0x7f0d008d;
    public static final int com_facebook_picker_divider = 0x7f0d0091;
    public static final int com_facebook_picker_done_button = 0x7f0d0090;
    public static final int com_facebook_picker_image = 0x7f0d008a;
    public static final int com_facebook_picker_list_section_header = 0x7f0d008e;
    public static final int com_facebook_picker_list_view = 0x7f0d0085;
    public static final int com_facebook_picker_profile_pic_stub = 0x7f0d008b;
    public static final int com_facebook_picker_row_activity_circle = 0x7f0d0088;
    public static final int com_facebook_picker_search_text = 0x7f0d0096;
    public static final int com_facebook_picker_title = 0x7f0d008c;
    public static final int com_facebook_picker_title_bar = 0x7f0d0093;
    public static final int com_facebook_picker_title_bar_stub = 0x7f0d0092;
    public static final int com_facebook_picker_top_bar = 0x7f0d008f;
    public static final int com_facebook_search_bar_view = 0x7f0d0095;
    public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 0x7f0d009b;
    public static final int com_facebook_tooltip_bubble_view_text_body = 0x7f0d009a;
    public static final int com_facebook_tooltip_bubble_view_top_pointer = 0x7f0d0098;
    public static final int com_facebook_usersettingsfragment_login_button = 0x7f0d009e;
    public static final int com_facebook_usersettingsfragment_logo_image = 0x7f0d009c;
    public static final int com_facebook_usersettingsfragment_profile_name = 0x7f0d009d;
    public static final int confirmPassword = 0x7f0d0078;
    public static final int confirmPasswordLabel = 0x7f0d0077;
    public static final int content = 0x7f0d00ba;
    public static final int contentListView = 0x7f0d00be;
    public static final int contentListViewFrame = 0x7f0d00bd;
    public static final int contentPanel = 0x7f0d0041;
    public static final int contentScrollView = 0x7f0d00b9;
    public static final int content_frame = 0x7f0d0068;
    public static final int control = 0x7f0d00bf;
    public static final int countExpires = 0x7f0d00af;
    public static final int couponCard = 0x7f0d00aa;
    public static final int couponCardStub = 0x7f0d00a9;
    public static final int custom = 0x7f0d0045;
    public static final int customPanel = 0x7f0d0044;
    public static final int customViewFrame = 0x7f0d00bb;
    public static final int day = 0x7f0d00d2;
    public static final int decline = 0x7f0d00ae;
    public static final int decor_content_parent = 0x7f0d004e;
    public static final int default_activity_button = 0x7f0d0039;
    public static final int description = 0x7f0d00db;
    public static final int dev = 0x7f0d00e2;
    public static final int disableHome = 0x7f0d0010;
    public static final int distance = 0x7f0d00b0;
    public static final int divider = 0x7f0d00b1;
    public static final int done = 0x7f0d0082;
    public static final int drawer_item_icon = 0x7f0d00b6;
    public static final int drawer_item_text = 0x7f0d00b7;
    public static final int drawer_layout = 0x7f0d0066;
    public static final int edit_query = 0x7f0d0052;
    public static final int empty = 0x7f0d00a1;
    public static final int end = 0x7f0d000b;
    public static final int end_padder = 0x7f0d00d0;
    public static final int expand_activities_button = 0x7f0d0037;
    public static final int expanded_menu = 0x7f0d0047;
    public static final int expiration = 0x7f0d00dc;
    public static final int favorite = 0x7f0d00ec;
    public static final int finish = 0x7f0d00a8;
    public static final int firstName = 0x7f0d0076;
    /**
     * firstNameLabel (index 0x79) is not next to firstName (index 0x76). Indices follow no field
     * pairing, so a label id can't be worked out from its field id by arithmetic.
     */
    public static final int firstNameLabel = 0x7f0d0079;
    public static final int forgot_password = 0x7f0d0065;
    public static final int gender = 0x7f0d007f;
    public static final int genderLabel = 0x7f0d007e;
    public static final int header = 0x7f0d00a3;
    public static final int home = 0x7f0d0004;
    public static final int homeAsUp = 0x7f0d0011;
    public static final int hours = 0x7f0d00df;
    public static final int hybrid = 0x7f0d0020;
    public static final int icon = 0x7f0d003b;
    public static final int ifRoom = 0x7f0d0025;
    public static final int image = 0x7f0d0038;
    public static final int image_holder = 0x7f0d00d6;
    public static final int info = 0x7f0d00cf;
    public static final int inline = 0x7f0d002d;
    public static final int input = 0x7f0d009f;
    public static final int item_frame = 0x7f0d00b5;
    public static final int item_touch_helper_previous_elevation = 0x7f0d0005;
    public static final int label = 0x7f0d00c3;
    public static final int large = 0x7f0d0031;
    public static final int lastName = 0x7f0d007b;
    public static final int lastNameLabel = 0x7f0d007a;
    public static final int left = 0x7f0d002f;
    public static final int leftLine = 0x7f0d0070;
    public static final int line1 = 0x7f0d00ca;
    public static final int line3 = 0x7f0d00cd;
    public static final int listMode = 0x7f0d000d;
    public static final int list_item = 0x7f0d003a;
    public static final int loggingInto = 0x7f0d0075;
    public static final int login = 0x7f0d0064;
    public static final int login_coupcash = 0x7f0d0074;
    public static final int login_facebook = 0x7f0d006f;
    public static final int login_google = 0x7f0d006e;
    public static final int mainContent = 0x7f0d00d8;
    public static final int mainProgress = 0x7f0d00de;
    public static final int media_actions = 0x7f0d00c8;
    public static final int message = 0x7f0d00b4;
    public static final int middle = 0x7f0d001d;
    public static final int minMax = 0x7f0d00bc;
    public static final int month = 0x7f0d00d1;
    public static final int multiply = 0x7f0d0017;
    public static final int name = 0x7f0d00b2;
    public static final int nav_drawer_frame = 0x7f0d0069;
    public static final int never = 0x7f0d0026;
    public static final int next = 0x7f0d00ad;
    public static final int none = 0x7f0d0012;
    public static final int normal = 0x7f0d000e;
    public static final int orText = 0x7f0d0071;
    public static final int pager = 0x7f0d0083;
    public static final int parentPanel = 0x7f0d003d;
    public static final int password = 0x7f0d0062;
    public static final int passwordLabel = 0x7f0d0063;
    public static final int picker_subtitle = 0x7f0d0094;
    public static final int pm = 0x7f0d00e3;
    public static final int previous = 0x7f0d00a7;
    public static final int progress = 0x7f0d00a2;
    public static final int progress_circular = 0x7f0d0006;
    public static final int progress_horizontal = 0x7f0d0007;
    public static final int radio = 0x7f0d004a;
    public static final int recyclerView = 0x7f0d00a0;
    public static final int redeem = 0x7f0d00dd;
    public static final int register_coupcash = 0x7f0d0073;
    public static final int reset = 0x7f0d006b;
    public static final int resultText = 0x7f0d006c;
    public static final int right = 0x7f0d0030;
    public static final int rightLine = 0x7f0d0072;
    public static final int root = 0x7f0d005f;
    public static final int satellite = 0x7f0d0021;
    public static final int screen = 0x7f0d0018;
    public static final int scroll = 0x7f0d00d5;
    public static final int scrollView = 0x7f0d0042;
    public static final int search = 0x7f0d00e0;
    public static final int search_badge = 0x7f0d0054;
    public static final int search_bar = 0x7f0d0053;
    public static final int search_button = 0x7f0d0055;
    public static final int search_close_btn = 0x7f0d005a;
    public static final int search_edit_frame = 0x7f0d0056;
    public static final int search_go_btn = 0x7f0d005c;
    public static final int search_mag_icon = 0x7f0d0057;
    public static final int search_plate = 0x7f0d0058;
    public static final int search_src_text = 0x7f0d0059;
    public static final int search_voice_btn = 0x7f0d005d;
    public static final int select_dialog_listview = 0x7f0d005e;
    public static final int share = 0x7f0d00ed;
    public static final int shortcut = 0x7f0d0049;
    public static final int showCustom = 0x7f0d0013;
    public static final int showHome = 0x7f0d0014;
    public static final int showTitle = 0x7f0d0015;
    public static final int sideShadow = 0x7f0d006a;
    public static final int small = 0x7f0d0032;
    public static final int sort = 0x7f0d00e5;
    public static final int sortCategory = 0x7f0d00e8;
    public static final int sortDistance = 0x7f0d00e7;
    public static final int sortExpirationDate = 0x7f0d00e6;
    public static final int sortNameAZ = 0x7f0d00ea;
    public static final int sortNameZA = 0x7f0d00eb;
    public static final int sortRetailer = 0x7f0d00e9;
    public static final int spinner = 0x7f0d00b8;
    public static final int split_action_bar = 0x7f0d0008;
    public static final int src_atop = 0x7f0d0019;
    public static final int src_in = 0x7f0d001a;
    public static final int src_over = 0x7f0d001b;
    public static final int standard = 0x7f0d002b;
    public static final int start = 0x7f0d000c;
    public static final int status_bar_latest_event_content = 0x7f0d00c7;
    public static final int stores = 0x7f0d00d7;
    public static final int submit_area = 0x7f0d005b;
    public static final int switchServer = 0x7f0d00e1;
    public static final int tabMode = 0x7f0d000f;
    public static final int terrain = 0x7f0d0022;
    public static final int test = 0x7f0d00e4;
    /**
     * One name maps to one id across all layouts, so every layout that declares text gets
     * 0x7f0d00ce. findViewById on a parent that holds two such views returns only one of them.
     */
    public static final int text = 0x7f0d00ce;
    public static final int text2 = 0x7f0d00cc;
    public static final int textSpacerNoButtons = 0x7f0d0043;
    public static final int thumbnail = 0x7f0d00d4;
    public static final int time = 0x7f0d00b3;
    public static final int title = 0x7f0d003c;
    public static final int titleFrame = 0x7f0d00c4;
    public static final int title_template = 0x7f0d003f;
    /**
     * toolbar also exists in R$layout as 0x7f030066. The differing type byte keeps the two numbers
     * apart, so the constants are not interchangeable even though the names match.
     */
    public static final int toolbar = 0x7f0d0067;
    public static final int top = 0x7f0d002e;
    public static final int topPanel = 0x7f0d003e;
    public static final int up = 0x7f0d0009;
    public static final int useLogo = 0x7f0d0016;
    public static final int username = 0x7f0d0061;
    public static final int usernameLabel = 0x7f0d0060;
    public static final int welcomeMessage = 0x7f0d006d;
    public static final int withText = 0x7f0d0027;
    public static final int wrap_content = 0x7f0d0028;
    public static final int year = 0x7f0d00d3;
    public static final int zipCode = 0x7f0d007d;
    public static final int zipCodeLabel = 0x7f0d007c;

    /**
     * The class only carries constants; an instance holds no state, and all fields are read
     * statically.
     */
    public R$id() {
    }
}
