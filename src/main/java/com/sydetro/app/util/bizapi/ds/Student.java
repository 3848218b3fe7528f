/*
 * User subtype built by ResUser.get for the student role, adding school, grade, province and
 * source to the shared fields.
 */
package com.sydetro.app.util.bizapi.ds;

public class Student extends User {
    private String school;
    private int grade;
    private String province;
    private String source;

    public Student(int uid, String account, int role,
                   String mobile, String realname, String nickname, int sex, String avatar,
                   String school, int grade,
                   String province,
                   String source
    ) {
        // The eight shared fields go to User in its declared order; swapping two String arguments
        // such as realname and nickname would compile but mix the values.
        super(uid, account, role, mobile, realname, nickname, sex, avatar);

        this.school = school;
        this.grade = grade;
        this.province = province;
        this.source = source;
    }

    public String getSchool() {
        return school;
    }

    public int getGrade() {
        return grade;
    }

    public String getProvince() {
        return province;
    }

    public String getSource() {
        return source;
    }
}
