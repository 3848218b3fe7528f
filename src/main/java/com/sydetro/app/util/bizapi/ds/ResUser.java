/*
 * Raw user record as decoded by Gson, holding the fields for every role in one flat form. The get
 * method turns it into a User, Student or Teacher, chosen by role, so callers receive the typed
 * classes rather than this record.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sydetro.app.util.bizapi.Const;

public class ResUser {
    @Expose
    @SerializedName("uid")
    private int uid;

    @Expose
    @SerializedName("account")
    private String account;

    @Expose
    @SerializedName("nickname")
    private String nickname;

    @Expose
    @SerializedName("realname")
    private String realname;

    @Expose
    @SerializedName("sex")
    private int sex;

    @Expose
    @SerializedName("avatar")
    private String avatar;

    @Expose
    @SerializedName("mobile")
    private String mobile;

    @Expose
    @SerializedName("province")
    private String province;

    @Expose
    @SerializedName("city")
    private String city;

    @Expose
    @SerializedName("role")
    private int role;

    @Expose
    @SerializedName("school")
    private String school;

    @Expose
    @SerializedName("grade")
    private int grade;

    @Expose
    @SerializedName("experience")
    private int experience;

    @Expose
    @SerializedName("educated")
    private String educated;

    @Expose
    @SerializedName("graduated_school")
    private String graduated_school;

    @Expose
    @SerializedName("introduce")
    private String introduce;

    @Expose
    @SerializedName("achievement")
    private String achievement;

    @Expose
    @SerializedName("style")
    private String style;

    @Expose
    @SerializedName("source")
    private String source;


    /**
     * Picks the subclass by matching role against the Const.Role constants and passes the fields
     * in the order each constructor declares them. Fields the chosen class has no slot for are
     * dropped: a Student keeps no city or experience. A role matching neither constant yields a
     * plain User with only the eight shared fields.
     */
    public User get() {
        User user;
        switch (role) {
            case Const.Role.Student:
                user = new Student(uid, account, role, mobile, realname, nickname, sex, avatar, school, grade,
                        province, source);
                break;
            case Const.Role.Teacher:
                user = new Teacher(uid, account, role, mobile, realname, nickname, sex, avatar, experience, province,
                        city, educated, graduated_school, introduce, achievement, style, source);
                break;
            default:
                user = new User(uid, account, role, mobile, realname, nickname, sex, avatar);
        }
        return user;
    }
}
