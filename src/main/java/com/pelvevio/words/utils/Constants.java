/*
 * Shared constant values: preference keys, push-notification type codes, a string separator, the
 * seed-word threshold and Facebook settings.
 */
package com.pelvevio.words.utils;

public final class Constants {

    public static final String SHAREDPREFERENCES_NAME = "words_prefs";
    public static final boolean DEBUG_LOG = false;

    /**
     * ProfileFragment reads this key as a long player id, defaulting to -1.
     */
    public static final String KEY_LOGIN = "keylogin";
    public static final String KEY_NAME = "keyname";
    public static final String KEY_GAME = "keygame";
    public static final String KEY_FRIENDS_ID = "keyfriendsid";
    public static final String KEY_FRIENDS_FACEBOOK_IDS = "keyfriendsfacebookids";
    public static final String KEY_FRIENDS_NAMES = "keyfriendsnames";
    /**
     * Holds a language code string, which the profile spinner and onActivityResult write and
     * DatabaseHandler uses to pick a word table.
     */
    public static final String KEY_LANGUAGE = "keylanguage";
    public static final String KEY_LEAGUE = "keyleague";
    public static final String KEY_GAMEIDS = "keygameids";
    /**
     * Read as an int solo-mode record, defaulting to 0.
     */
    public static final String KEY_SOLOMODE_RECORD = "keysolomoderecord";

    // PUSH NOTIFICATION TYPE
    public static final int PUSH_TYPE_JOIN = 0;
    public static final int PUSH_TYPE_ANSWER = 1;
    public static final int PUSH_YOU_WON = 2;
    public static final int PUSH_CHALLENGE_RECEIVED = 3;
    public static final int PUSH_CHALLENGE_ACCEPTED = 4;
    public static final int PUSH_CHALLENGE_DECLINED = 5;

    public static final String SEPARATOR = "@&§#";

    /**
     * generateSeed keeps only words whose possibilities column is strictly greater than this
     * value: 10 qualifies, 9 does not.
     */
    public static final int POSSIBILITIES_THRESHOLD = 9;

    /** FACEBOOK */
    public final static String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    public final static String FACEBOOK_DEFAULT_PRIVACY = "SECRET";
    /**
     * Each of these Facebook arrays lists permission names as plain strings.
     */
    public static final String[] FACEBOOK_AUTHORIZATION = {
            "user_events", "create_event"
    };
    public static final String[] FACEBOOK_READ_PERMISSION = {
            "user_events", "email"
    };
    public static final String[] FACEBOOK_PUBLISH_PERMISSION = {
            "create_event", "rsvp_event"
    };
}
