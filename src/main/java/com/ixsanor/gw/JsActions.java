/*
 * Holds the action names passed with messages to the game layer; each is a public static String
 * that is not final, so reassigning one changes the name used by every later send.
 */
package com.ixsanor.gw;

abstract class JsActions {
    public static String PAY = "pay";
    public static String CLEAN = "clean";
    public static String LOGIN = "login";
    public static String CHARGE_OPEN = "chargeopen";
    public static String SWITCH_ACCOUNT = "switchAccount";
    public static String GAME_REPORT = "gamereport";
    public static String EVENT_REPORT = "eventreport";

    /**
     * CacheManager sends these three: CACHE_SETUP answers loadResource, RES_UPDATE each loadUrl
     * outcome, CACHE_CHANGE the disabling by recordFailure.
     */
    public static String CACHE_SETUP = "cache_setup";
    public static String RES_UPDATE = "res_update";
    public static String CACHE_CHANGE = "cache_change";


    public static String SURVEY_VIEW = "survey_view";
    public static String IS_SUPPORT_SURVEY_VIEW = "isSupportSurveyView";

    public static String OPEN_FB_SHARE = "openFbShare";

    public static String OPEN_DIANZAN = "openDianzan";

    public static String OPEN_GOOGLE_PLAY_INAPP_REVIEW = "openGooglePlayInappReview";

    public static String MEMORY_TO_GAME = "memoryToGame";
    public static String EXIT_GAME = "exit_game";

    public static  String BIND_ACCOUNT = "bind_account" ;
    public static  String OPEN_LINKS = "open_links";
    public static String COPY_CLIPBOARD_DATA ="copy_clipboard_data" ;

    public static String MEASURE_WIDTH="measure_width";


}
