/*
 * Holds shared constant values: two integer result codes, three keys built on one package prefix,
 * and a long run of strings that mostly equal their own field names. Only the first six fields are
 * final. The rest are plain static fields that any code can reassign at runtime, and every reader
 * then sees the new value. Several values differ from their names (typeNotification, userDetails,
 * menulist, prePackage and the two product labels), so code that matches on strings must use the
 * value, not the name.
 */
package com.renrera.app.constants;

// used for global variables
public class Constant {
    /**
     * SUCCESS_RESULT and FAILURE_RESULT are compile-time constants, 0 and 1, so javac copies them
     * into the classes that use them. Changing one means recompiling every user, and the two must
     * stay distinct for a caller to tell them apart.
     */
    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;
    /**
     * The prefix keeps the three keys below apart from keys of other packages. It is also a
     * constant expression, so the keys built from it are inlined into callers like the result
     * codes.
     */
    public static final String PACKAGE_NAME =
            "com.google.android.gms.location.sample.locationaddress";
    /**
     * The concatenation gives "com.google.android.gms.location.sample.locationaddress.RECEIVER".
     * RESULT_DATA_KEY and LOCATION_DATA_EXTRA follow the same pattern with their own suffixes.
     */
    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
    public static final String RESULT_DATA_KEY = PACKAGE_NAME +
            ".RESULT_DATA_KEY";
    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME +
            ".LOCATION_DATA_EXTRA";
    /**
     * From here on the fields are not final. They are read at runtime rather than inlined, and an
     * assignment anywhere changes them for the whole process.
     */
    public static String typeSetting="typeSetting";
    public static String typeProblemComment="typeProblemComment";
    public static String typeEngineerComment="typeEngineerComment";
    public static String typeAddProblem="typeAddProblem";
    public static String typeAddJob="typeAddJob";
    public static String typeAddRequest="typeAddRequest";
    public static String typeAddRent="typeAddRent";
    public static String  typeChat="typeChat";
    /**
     * The value is "typeMessage", not "typeNotification", so anything sending or matching this
     * type sees "typeMessage".
     */
    public static String typeNotification="typeMessage";
    public static String typeIntent="typeIntent";
    public static String comment_user_id="comment_user_id";
    public static String comment_user_name="comment_user_name";
    public static String reply_id="reply_id";
    public static String answer="answer";
    public static String question_id="question_id";
    public static String comments="comments";
    public static String answer_id="answer_id";
    public static String user_type="user_type";
    /**
     * username and user_name are separate values, as are user_type and usertype further down.
     * Picking the wrong spelling gives a different string.
     */
    public static String username="username";
    public static String user_name="user_name";
    public static String discount_price="discount_price";
    public static String seller_contact="seller_contact";
    public static String seller_name="seller_name";
    public static String category_id="category_id";
    public static String verification = "verification";
    public static String id = "id";
    public static String app_id = "app_id";
    public static String c_password = "c_password";
    public static String password = "password";
    public static String record_id = "record_id";
    public static String action = "action";
    public static String user_id = "user_id";
    public static String mark = "mark";
    public static String reason_text = "reason_text";
    public static String report_content = "report_content";
    public static String variations = "variations";
    public static String attributes = "attributes";
    public static String lat = "lat";
    public static String lng = "lng";
    public static String newsletter = "newsletter";
    public static String premiumOption = "premiumOption";
    public static String make_premium = "make_premium";
    /**
     * Unlike most fields here, this value has capitals and a space, "User Details". menulist
     * likewise holds "menu list".
     */
    public static String userDetails = "User Details";
    public static String refreshList = "refreshList";
    public static String reportads = "reportads";
    public static String mobileNumber = "mobileNumber";
    public static String loginChecked="loginChecked";
    public static String menulist = "menu list";
    public static String status = "status";
    public static String package_order = "package_order";
    public static String modify_on = "modify_on";
    public static String is_package="is_package";
    public static String all_ads = "all_ads";
    public static String listings = "listings";
    public static String category = "category";
    public static String search_result = "search_result";
    public static String favourite_status = "favourite_status";
    public static String modified = "modified";
    public static String offered_by = "offered_by";
    public static String price = "price";
    /**
     * These two hold Arabic-script text rather than the field name, so any comparison against them
     * depends on that exact text.
     */
    public static String usedProduct = "مستخدم";
    public static String newProduct = "جديد";
    public static String likes = "likes";
    public static String dislikes = "dislikes";
    public static String created_on = "created_on";
    public static String views = "views";
    public static String page = "page";
    public static String term = "term";
    public static String message = "message";
    public static String created_at = "created_at";
    public static String receiver_id = "receiver_id";
    public static String sender_id = "sender_id";
    public static String sender_name = "sender_name";
    public static String country_id = "country_id";
    public static String state = "state";
    public static String state_id = "state_id";
    public static String city = "city";
    public static String locality = "locality";
    public static String image = "image";
    public static String img = "img";
    public static String title = "title";
    public static String seller_id = "seller_id";
    public static String seller_phone = "seller_phone";
    public static String notifications = "notifications";
    public static String unread_count = "unread_count";
    public static String notify_me = "notify_me";
    public static String description = "description";
    public static String picture = "picture";
    public static String main_category = "main_category";
    public static String main_category_name = "main_category_name";
    public static String is_fav = "is_fav";
    public static String date = "date";
    public static String time = "time";
    public static String sub_categories = "sub_categories";
    public static String product_category_id = "product_category_id";
    public static String category_name = "category_name";
    public static String mark_featured = "mark_featured";
    public static String mark_status = "mark_status";
    public static String alerts="alerts";
    public static String last_name="last_name";
    public static String first_name="first_name";
    public static String email = "email";
    public static String otp = "otp";
    public static String reset_password_otp = "reset_password_otp";
    public static String cities="cities";
    public static String email_id = "email_id";
    public static String token = "token";
    public static String last_login = "last_login";
    public static String fcmServerKey="";
    public static String otp_verify = "otp_verify";
    public static String ad_id = "ad_id";
    public static String device_id="device_id";
    public static String oauth_provider="oauth_provider";
    public static String oauth_uid="oauth_uid";
    public static String created="created";
    public static String success="success";
    public static String device_type="device_type";
    public static String gender="gender";
    public static String phone="phone";
    public static String mobile_status="mobile_status";
    public static String lang="lang";
    public static String block_status="block_status";
    public static String link_hide_status="link_hide_status";
    public static String favourite_status_sender="favourite_status_sender";
    /**
     * user_type_is_approved and usertype_is_approved are two distinct values that differ only by
     * an underscore.
     */
    public static String user_type_is_approved="user_type_is_approved";
    public static String comment_id="comment_id";
    public static String comment="comment";
    public static String chat_id="chat_id";
    public static String latest_message="latest_message";
    public static String msg="msg";
    public static String messages="messages";
    public static String responces="responces";
    public static String ad_type = "ad_type";
    public static String trash_status = "trash_status";
    public static String usertype_is_approved = "usertype_is_approved";
    /**
     * modified_on, modify_on and modified are three distinct strings, and each matches only
     * itself.
     */
    public static String modified_on = "modified_on";
    public static String usertype="usertype";
    public static String adMobBanner="ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";
    public static String ad_title="ad_title";
    public static String ad_image="ad_image";
    public static String lat_lon="lat_lon";
    /**
     * The value is "pre-package", with a hyphen, unlike the field name.
     */
    public static String prePackage="pre-package";
    public static String ad_images="ad_images";
    public static String unmark="unmark";
    public static String trash_sender="trash_sender";
    public static String adtype="adtype";
    public static String ads_validity="ads_validity";
    public static String trash_receiver="trash_receiver";
    public static String ad_data="ad_data";
    public static String address="address";
    public static String name="name";
    /**
     * otp_status is its own value, separate from otp, otp_verify and reset_password_otp.
     */
    public static String otp_status="otp_status";
    public static String subject="subject";
    public static String send="send";
    public static String job_id="job_id";
}
