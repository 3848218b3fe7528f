/*
 * User subtype built by ResUser.get for the teacher role, adding profile fields such as
 * experience, city and graduated_school. These extra fields are set only in the constructor, and
 * no accessor for them is declared here.
 */
package com.sydetro.app.util.bizapi.ds;

public class Teacher extends User {
    private int experience;
    private String province;
    private String city;
    private String educated;
    private String graduated_school;
    private String introduce;
    private String achievement;
    private String style;
    private String source;

    public Teacher(int uid, String account, int role,
                   String mobile, String realname, String nickname, int sex, String avatar,
                   int experience,
                   String province, String city,
                   String educated, String graduated_school,
                   String introduce,
                   String achievement,
                   String style,
                   String source
    ) {
        // Shared fields go to User first, and the rest follow the parameter order that ResUser.get
        // relies on. Many adjacent String parameters would silently accept each other's values if
        // the order were swapped.
        super(uid, account, role, mobile, realname, nickname, sex, avatar);

        this.experience = experience;
        this.province = province;
        this.city = city;
        this.educated = educated;
        this.graduated_school = graduated_school;
        this.introduce = introduce;
        this.achievement = achievement;
        this.style = style;
        this.source = source;
    }
}
