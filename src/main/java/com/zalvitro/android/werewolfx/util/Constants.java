/*
 * Holds the shared keys and numbers the app uses: names inside the user_data SharedPreferences
 * file, node and child names in the Firebase Realtime Database, member status codes, countdown
 * timing, activity result codes and view-type ids. Every member is a static final compile-time
 * constant, so classes that import them statically get the values inlined.
 */
package com.zalvitro.android.werewolfx.util;

public class Constants {
    // TAG
    public static final String TAG = "Alex-Werewolf_X";
    public static final String FIREBASE_URL = "https://your-project-id.firebaseio.com/";

    // Share preferences
    public static final String USER_DATA = "user_data";
    /**
     * Keys stored in the user_data preferences file; UserManager saves the profile under the user
     * keys, and CountDownTimer reads ROOM_ID and MEMBER_NUMBER from the same file.
     */
    public static final String USER_NAME = "user_name";
    public static final String USER_IMAGE = "user_image";
    public static final String USER_ID = "user_id";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_FB_ID = "user_fb_id";
    public static final String ROOM_ID = "room_id";
    public static final String ROOM_NUMBER = "room_number";
    public static final String MEMBER_NUMBER = "member_number";
    public static final String MEMBER_CHAR = "member_char";
    public static final String MEMBER_STATUS = "member_status";
    public static final String MASTER_NUMBER = "master_number";
    public static final String WOLF_COMP = "wolf_comp";
    public static final String CURRENT_TURN = "current_turn";
    public static final String LOADED_INDEX = "loaded_index";

    // Common characters
    public static final String COMMA = ",";
    /**
     * Single-character role markers; COMMA above is the separator CountDownTimer uses when joining
     * a member's ready value.
     */
    public static final String WOLF = "狼";
    public static final String VILLAGER = "民";
    public static final String SEER = "知";

    // Count down related
    public static final int COUNT_DURATION = 250;
    public static final int COUNT_LIMIT = 100;  // Count down to 25 sec (100 * 0.25)
    /**
     * Ticks per second: with the 250 ms COUNT_DURATION period, 4 ticks make 1000 ms, so
     * CountDownTimer multiplies second values by this and divides tick counts by it, rounding up.
     */
    public static final int COUNT_FACTOR = 4;
    /**
     * Counts named after their value; CountDownTimer.startTimer takes its start and stop values in
     * seconds and scales them by COUNT_FACTOR.
     */
    public static final int COUNT_0 = 0;
    public static final int COUNT_3 = 3;
    public static final int COUNT_5 = 5;
    public static final int COUNT_10 = 10;
    public static final int COUNT_15 = 15;
    public static final int COUNT_20 = 20;
    public static final int COUNT_40 = 40;
    public static final int COUNT_60 = 60;

    // Sign in result
    public static final int LOGIN_ACTIVITY = 1;
    public static final int LOGIN_SUCCESS = 17;

    // Login exit intent result
    public static final int LOGIN_EXIT = 18;

    // Create mode
    public static final int CREATE_MODE = 0;
    public static final int ENTER_MODE = 1;

    // Room list status
    public static final String AVAILABLE = "available";

    // Members alive status
    public static final String KILLED_BY_WOLF = "1";
    /**
     * Member states are stored as strings, so comparisons must use these string values, not ints.
     */
    public static final String KILLED_BY_VOTE = "2";
    public static final String ALIVE = "0";

    // Firebase Database
    // Users
    public static final String USERS = "users";
    /**
     * Child keys under each users/<id> node; UserManager sets USERS_IS_LOGIN to true when a saved
     * user logs in again.
     */
    public static final String USERS_NAME = "name";
    public static final String USERS_ID = "id";
    public static final String USERS_EMAIL = "email";
    public static final String USERS_IMAGE = "image";
    public static final String USERS_FB_ID = "fbId";
    public static final String USERS_BACKGROUND_MUSIC = "backgroundMusic";
    public static final String USERS_MUSIC_EFFECT = "musicEffect";
    public static final String USERS_LOGIN_TYPE = "loginType";
    public static final String USERS_IS_LOGIN = "isLogin";
    public static final String USERS_TOTAL_GAMES = "totalGames";
    public static final String USERS_AVERAGE_WIN_RATE = "averageWinRate";
    public static final String USERS_VILLAGER_WINS = "villagerWins";
    public static final String USERS_WOLF_WINS = "wolfWins";
    public static final String USERS_SEER_WINS = "seerWins";
    public static final String USERS_MODE_WINS_1 = "modeWins1";

    // Rooms
    public static final String ROOMS = "rooms";
    /**
     * Child keys under each rooms/<roomId> node.
     */
    public static final String ROOMS_ROOM_ID = "roomId";
    public static final String ROOMS_GAME_DATE = "gameDate";
    public static final String ROOMS_LEVEL = "level";
    public static final String ROOMS_MODE = "mode";
    public static final String ROOMS_ROOM_NUMBER = "roomNumber";
    public static final String ROOMS_ROOM_STATUS = "roomStatus";
    public static final String ROOMS_GAME_STATUS = "gameStatus";
    public static final String ROOMS_GAME_FLOW = "gameFlow";
    public static final String ROOMS_FIRST_KILLED = "firstKilled";
    public static final String ROOMS_MEMBER_COUNTS = "memberCounts";
    /**
     * CountDownTimer merges one entry here per member, keyed by member number, whose value is
     * date, status and flow joined by COMMA.
     */
    public static final String ROOMS_READY_COUNTS = "readyCounts";
    public static final String ROOMS_KEY = "key";

    // Game Members
    public static final String MEMBERS = "members";
    /**
     * Names of member fields and lists kept in the database.
     */
    public static final String MEMBERS_ALIVE_NOT_WOLF = "aliveNotWolf";
    public static final String MEMBERS_ALIVE_WOLF = "aliveWolf";
    public static final String MEMBERS_ALIVE_MEMBERS = "aliveMembers";
    public static final String MEMBERS_COMMENT_MEMBERS = "commentMembers";
    public static final String MEMBERS_CURRENT = "current";
    public static final String MEMBERS_WOLF = "wolf";
    public static final String MEMBERS_ID = "memberId";
    public static final String MEMBERS_NAME = "memberName";
    public static final String MEMBERS_IMAGE = "memberImage";
    public static final String MEMBERS_NUMBER = "memberNumber";
    public static final String MEMBERS_CHAR = "memberChar";
    public static final String MEMBERS_STATUS = "memberStatus";
    public static final String MEMBERS_IS_ONLINE = "isOnline";
    public static final String MEMBERS_IS_CHECKED = "isChecked";
    public static final String MEMBERS_MASTER_INFO = "masterInfo";

    // Game votes
    public static final String VOTES = "votes";
    public static final String VOTES_RESULT = "voteResult";

    // Count down view type
    public static final int DAY_VIEW_TYPE = 0;
    /**
     * Countdown view types numbered from DAY_VIEW_TYPE at 0.
     */
    public static final int NIGHT_WOLF_VIEW_TYPE = 1;
    public static final int NIGHT_SEER_VIEW_TYPE = 2;
}
