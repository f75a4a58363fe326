/*
 * Models the signed-in user's profile: names, email, role, measurement unit and language. Gson
 * fills the instance fields, while the static helpers read the current user from Cache or pass
 * account actions (login, signup, profile, password and email changes, password reset) to WebAPI,
 * with results returned through Volley listeners. The Unit and Language enums map stored strings
 * to constants and fall back to US and EN when nothing matches.
 */
package com.teldevio.home.spriteData;

import com.android.volley.Response;
import com.teldevio.home.serverAPI.Cache;
import com.teldevio.home.serverAPI.WebAPI;

public class User extends DBData {
    private static final String TAG = "User";

    public enum UserRole {
        REGULAR,
        PRO,
        ADMIN,
        CORPORATION,
        TESTER,
        MANAGER,
        MANUFACTURE
    }

    /**
     * name is the stored string, so CA is written and read as "SI-w"; detail starts empty and can
     * be changed at runtime.
     */
    public enum Unit {
        US("US", ""),
        SI("SI", ""),
        CA("SI-w", "");

        private String name;
        private String detail;

        Unit(String name, String detail) {
            this.detail = detail;
            this.name = name;
        }

        /**
         * Enum constants are single shared instances, so a detail set here is seen by every user
         * of that constant for the life of the process.
         */
        public void setDetail(String detail) {
            this.detail = detail;
        }

        public String getName(){
            return this.name;
        }

        public String getDetail() {
            return this.detail;
        }

        /**
         * Exact, case-sensitive match on name; an unmatched string returns US, even though a new
         * User starts with SI.
         */
        public static Unit getByName(String name) {
            Unit[] values = Unit.values();
            for(Unit unit : values) {
                if(unit.name.equals(name)) {
                    return unit;
                }
            }
            return Unit.US;
        }
    }

    public enum Language {
        EN("en"),
        ES("es"),
        FR("fr"),
        DE("de"),
        IT("it"),
        PT("pt"),
        ZH("zh"),
        PL("pl"),
        RU("ru"),
        NL("nl");

        private String code;
        Language(String c){
            this.code = c;
        }

        public String getCode() {
            return code;
        }

        /**
         * Exact match on the two-letter code; an unmatched code, or null, returns EN.
         */
        public static Language getLanguageByCode(String code) {
            Language[] languages = Language.values();
            for (Language language : languages) {
                if(language.code.equals(code))
                    return language;
            }

            return Language.EN;
        }
    }

    public String name = "";
    public String email = "";
    public String first_name = "";
    public String last_name = "";
    public UserRole role = UserRole.REGULAR;
    public Unit unit = Unit.SI;
    public Language lang = Language.EN;
    public boolean default_lang = false;

    public static User fromJson(String json) {
    	return gson.fromJson(json, User.class);
    }

    public String toJson() {
        return gson.toJson(this);
    }


    @Override
    public void validate() {

    }

    /**
     * Returns whatever Cache holds; the getters below dereference it directly, so they need a
     * cached user to exist.
     */
    public static User get() {
        return Cache.getUser();
    }

    public static void update(Unit unit, Language language, final Response.Listener<Void> success, final Response.ErrorListener error) {
        WebAPI.updateUserProfile(unit, language, success, error);
    }

    public static void updatePassword(String oldPwd, final String pwd, final Response.Listener<Void> success, final Response.ErrorListener error) {
        WebAPI.updateUserPassword(oldPwd, pwd, success, error);
    }

    public static void updateEmail(String email, final String oldPwd, final Response.Listener<Void> success, final Response.ErrorListener error) {
        WebAPI.updateUserEmail(email, oldPwd, success, error);
    }

    public static String getName() {
        return Cache.getUser().name;
    }

    public static String getEmail() {
        return Cache.getUser().email;
    }

    public static UserRole getRole() {
        return Cache.getUser().role;
    }

    public static int getId() {
        return Cache.getUser().id;
    }

    /**
     * On success the listener gets an UpdateResult rather than a User.
     */
    public static void login(String id, String pw, String token, Response.Listener<UpdateResult> success, Response.ErrorListener error) {
        WebAPI.login(id, pw, token, success, error);
    }

    public static void signup(String name, String email, String pw, Response.Listener<User> success, Response.ErrorListener error) {
        WebAPI.signup(name, email, pw, success, error);
    }

    public static void resetPassword(String email, Response.Listener<Void> success, Response.ErrorListener error) {
        WebAPI.resetPassword(email, success, error);
    }

    /**
     * Leaves out id.
     */
    @Override
    public String toString() {
        return "User{" +
                "name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", first_name='" + first_name + '\'' +
                ", last_name='" + last_name + '\'' +
                ", role=" + role + '\'' +
                ", unit=" + unit +
                ", lang=" + lang +
                ", default_lang=" + default_lang +
                '}';
    }

}
