// Part of the stand-in server (see StandInServer): changes to the caller's own profile.
package com.sydetro.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class ProfileApi {
    static void register(StandInServer server) {
        final Store store = server.store();
        server.api("session_set_current_user", (caller, req) -> setCurrentUser(store, caller, req));
    }

    /**
     * Sets whichever of nickname (1-32 characters), sex (0-2), grade (students only, a known grade
     * code) and avatar (an uploaded path) the request holds, all or none, and returns the user.
     */
    private static Object setCurrentUser(Store store, Caller caller, JsonObject req) throws ApiException {
        String nickname = StandInServer.string(req, "nickname");
        JsonElement sex = StandInServer.opt(req, "sex");
        JsonElement grade = StandInServer.opt(req, "grade");
        String avatar = StandInServer.string(req, "avatar");
        if (nickname == null && sex == null && grade == null && avatar == null) {
            throw new ApiException(-10, "nothing to set");
        }
        if (nickname != null) {
            int length = nickname.codePointCount(0, nickname.length());
            if (length < 1 || length > 32) {
                throw new ApiException(-10, "nickname must have 1 to 32 characters");
            }
        }
        if (sex != null && (sex.getAsInt() < 0 || sex.getAsInt() > 2)) {
            throw new ApiException(-10, "sex must be 0, 1 or 2");
        }
        if (grade != null) {
            if (caller.role != 100) {
                throw new ApiException(-15, "only students have a grade");
            }
            int g = grade.getAsInt();
            if (!(g >= 1001 && g <= 1005 || g >= 2001 && g <= 2003 || g >= 3001 && g <= 3003)) {
                throw new ApiException(-10, "no such grade");
            }
        }
        // the avatar must be a path issued to this uid and uploaded (UploadApi)
        if (avatar != null && !Integer.valueOf(caller.uid).equals(store.uploads.get(avatar))) {
            throw new ApiException(-8, "no such uploaded file");
        }
        JsonObject user = store.users.get(caller.uid);
        if (nickname != null) {
            user.addProperty("nickname", nickname);
        }
        if (sex != null) {
            user.addProperty("sex", sex.getAsInt());
        }
        if (grade != null) {
            user.addProperty("grade", grade.getAsInt());
        }
        if (avatar != null) {
            user.addProperty("avatar", avatar);
        }
        return user.deepCopy();
    }
}
