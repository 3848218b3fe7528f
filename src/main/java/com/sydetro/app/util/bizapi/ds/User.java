/*
 * Base user model holding the fields common to every role; ResUser.get builds it directly for
 * roles that are neither student nor teacher, and Student and Teacher extend it. The constructor
 * sets every field, and only avatar can change afterwards.
 */
package com.sydetro.app.util.bizapi.ds;

public class User {
    private int uid;
    private String account;
    private int role;
    private String mobile;
    private String realname;
    private String nickname;
    private int sex;
    private String avatar;

    public User(int uid, String account, int role, String mobile, String realname, String nickname, int sex, String avatar) {
        this.uid = uid;
        this.account = account;
        this.role = role;
        this.mobile = mobile;
        this.realname = realname;
        this.nickname = nickname;
        this.sex = sex;
        this.avatar = avatar;
    }

    public int getUid() {
        return uid;
    }

    public String getAccount() {
        return account;
    }

    public int getRole() {
        return role;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRealname() {
        return realname;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    /**
     * The only mutator, so the avatar can be replaced in place without rebuilding the User.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }
}
