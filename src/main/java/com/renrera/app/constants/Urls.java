/*
 * Builds the server addresses the app uses and the short request names that go with them.
 * Addresses on the shop and test hosts pass through at(). When the renrera.server property is set
 * before the class loads, at() swaps their scheme and host for that value. The store and social
 * links are left as written.
 */
package com.renrera.app.constants;

public class Urls {

    /**
     * The system property renrera.server (e.g. http://127.0.0.1:8080), when set, takes the place of
     * the shop's and the test server's scheme and host in the addresses below.
     */
    private static final String server = System.getProperty("renrera.server");

    private static String at(String url) {
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    public static String mainUrl = at("https://shop.example/api/api.php?");
    public static String testUrl = at("https://testserver.example/app-api.php");
    public static String imageAds = at("https://shop.example/images/ad_photos/");
    /**
     * Built from imageAds after that has been rewritten, so it needs no at() call of its own and
     * always shares the host of imageAds.
     */
    public static String imageAdsThumb = imageAds + "thumb/";
    public static String imageCat = at("https://shop.example/admin/img/category_images/");

    public static String adPage = at("https://shop.example/details.php?ad=");
    /**
     * Not passed through at(), so this and the social links keep their host whatever the property
     * says.
     */
    public static String appLink = "https://play.google.com/store/apps/developer?id=ExampleDeveloper";
    /**
     * The pattern accepts http as well as https, so this address is rewritten too.
     */
    public static String officialPage = at("http://shop.example/");
    public static String twitterPage = "https://twitter.com/exampleaccount";
    public static String facebookPage = "";
    public static String googlePage = "";

    public static String user_login = "user_login";
    public static String user_signup = "user_signup";
    public static String user_info = "user_info";
    public static String savecontactdetails = "savecontactdetails";
    public static String changephonenumber = "changephonenumber";
    public static String changeuserpassword = "changeuserpassword";
    public static String vrerifyregistrationotp = "vrerifyregistrationotp";
    public static String resend_otp = "resend_otp";
    public static String updateusertype = "updateusertype";
    public static String changeuseremail = "changeuseremail";
    public static String deleteaccount = "deleteaccount";
    public static String statecitylist = "statecitylist";
    public static String savepref="savepref";
    public static String userdeactiveads="userdeactiveads";
    public static String userallads="userallads";
    public static String markfavourite="markfavourite";
    public static String favouriteads="favouriteads";
    public static String update_post="update_post";
    public static String user_logout="user_logout";
    public static String vrerifyforgotpasswordotp="vrerifyforgotpasswordotp";
    public static String forgotpassword="forgotpassword";
    public static String categorydata = "categorydata";


    public static String getallads="getallads";
    public static String getallfeaturedads="getallfeaturedads";

    public static String getanswers="getanswers";
    public static String getproblems="getproblems";
    public static String addanswer="addanswer";
    public static String addanswercomment="addanswercomment";
    public static String getallwantedads="getallwantedads";
    public static String getjobs="getjobs";
    public static String getjobcomments="getjobcomments";
    public static String addjobcomment="addjobcomment";

    /**
     * Several request names here hold values that differ from their field names: "order_post",
     * "problem_post" and "job_post".
     */
    public static String addUserRequest = "order_post";
    public static String addUserProblem = "problem_post";
    public static String ad_info = "ad_info";
    public static String makepremiumads = "makepremiumads";
    public static String addUserJob = "job_post";
    public static String search_result = "search_result";
    public static String contactus="contactus";
    public static String report_ads="report_ads";
    public static String clickactivead="clickactivead";
    public static String clickdeactivead="clickdeactivead";

    public static String chat="chat";
    public static String unread_chat_notifications="unread_chat_notifications";
    public static String user_chat="user_chat";

}
