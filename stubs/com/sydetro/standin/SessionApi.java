// Part of the stand-in server (see StandInServer): verify codes, login, the current user, users by id.
package com.sydetro.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class SessionApi {
    static final long CODE_INTERVAL = 60;
    static final long CODE_LIFETIME = 10 * 60;

    static void register(StandInServer server) {
        final Store store = server.store();
        server.openApi("session_get_verify_code", (caller, req) -> issueCode(store, req, "SMS"));
        server.openApi("session_get_voice_verify_code", (caller, req) -> issueCode(store, req, "voice"));
        server.openApi("session_login", (caller, req) -> login(store, req));
        server.api("session_get_current_user", (caller, req) -> store.users.get(caller.uid).deepCopy());
        server.api("user_get_users", (caller, req) -> {
            List<Integer> ids = new ArrayList<>();
            for (JsonElement id : req.getAsJsonArray("ids")) {
                ids.add(id.getAsInt());
            }
            return store.userViews(ids);
        });
    }

    // No SMS or call can be made: the code is printed instead.
    private static Object issueCode(Store store, JsonObject req, String channel) throws ApiException {
        String mobile = StandInServer.string(req, "mobile");
        if (mobile == null || !mobile.matches("[0-9]{11}")) {
            throw new ApiException(-10, "mobile must be 11 digits");
        }
        if (store.userByMobile(mobile) == null) {
            throw new ApiException(-8, "no user with this mobile");
        }
        long now = Store.now();
        Store.Code last = store.codes.get(mobile);
        if (last != null && now < last.issued + CODE_INTERVAL) {
            throw new ApiException(-5, "too frequent, retry in " + (last.issued + CODE_INTERVAL - now) + " s");
        }
        Store.Code code = new Store.Code();
        code.code = String.format("%06d", store.random.nextInt(1000000));
        code.issued = now;
        code.expires = now + CODE_LIFETIME;
        store.codes.put(mobile, code);
        System.out.println("[stand-in] " + channel + " verify code for " + mobile + ": " + code.code);
        return null;
    }

    private static Object login(Store store, JsonObject req) throws ApiException {
        String mobile = StandInServer.string(req, "mobile");
        Store.Code code = mobile == null ? null : store.codes.get(mobile);
        if (code == null || code.used || Store.now() >= code.expires) {
            throw new ApiException(-6, "no verify code");
        }
        if (!code.code.equals(StandInServer.string(req, "verify_code"))) {
            throw new ApiException(-7, "wrong verify code");
        }
        code.used = true;
        JsonObject user = store.userByMobile(mobile);
        String sid = store.newId();
        store.sessions.put(sid, user.get("uid").getAsInt());
        JsonObject result = new JsonObject();
        result.addProperty("sid", sid);
        result.add("user", user.deepCopy());
        return result;
    }
}
