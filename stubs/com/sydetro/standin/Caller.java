// Part of the stand-in server (see StandInServer): the user behind a request's session.
package com.sydetro.standin;

public final class Caller {
    public final String sid;
    public final int uid;
    public final int role;

    Caller(String sid, int uid, int role) {
        this.sid = sid;
        this.uid = uid;
        this.role = role;
    }
}
