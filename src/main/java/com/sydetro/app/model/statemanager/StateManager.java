/*
 * Process-wide holder of the signed-in user and the replay search filter. init restores the user
 * saved as JSON under the "currentUser" preference and hands its session id to BizAPI.
 * setCurrentUser and clearCurrentUser keep the field, the BizAPI session and the saved JSON in
 * step. The replay search is kept only in memory.
 */
package com.sydetro.app.model.statemanager;

import com.a.a.d_2;
import com.a.a.e_2;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonSyntaxException;
import com.sydetro.app.util.prefs.PreferenceStore;
import com.sydetro.app.util.bizapi.BizAPI;

public class StateManager {

    public static class CurrentUser {
        public CurrentUser(String sid, int uid, int role) {
            this.sid = sid;
            this.uid = uid;
            this.role = role;
        }

        public String getSid() {
            return sid;
        }

        public int getUid() {
            return uid;
        }

        public int getRole() {
            return role;
        }

        @Expose
        @SerializedName("sid")
        String sid;
        @Expose
        @SerializedName("uid")
        int uid;
        @Expose
        @SerializedName("role")
        int role;
    }


    private static final d_2 xLog = e_2.a(StateManager.class.getSimpleName()).a();
    private static Object lock = new Object();
    private static StateManager instance = null;

    private LessonReplaySearch replaySearch;
    private CurrentUser currentUser;

    private StateManager(){

    }

    /**
     * Creation is guarded by lock so concurrent first calls share one instance.
     */
    public static StateManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new StateManager();
            }
        }
        return instance;
    }

    public void init(){
        loadCurrentUser();
    }

    private void loadCurrentUser(){
        String js = PreferenceStore.getString("currentUser");
        // An empty string is what clearCurrentUser saves, so it counts as no user; malformed JSON
        // is logged and leaves currentUser as it was.
        if(js != null && js.length() != 0) {
            try {
                currentUser = new Gson().fromJson(js, CurrentUser.class);
                if(currentUser != null){
                    BizAPI.getInstance().setSession(currentUser.getSid());
                }
            } catch (JsonSyntaxException e) {
                xLog.a("", e);
            }
        }
    }

    public void setCurrentUser(String sid, int uid, int role){
        CurrentUser user = new CurrentUser(sid, uid, role);
        setCurrentUser(user);
    }

    public void setCurrentUser(CurrentUser currentUser) {
        BizAPI.getInstance().setSession(currentUser.getSid());
        this.currentUser = currentUser;
        Gson gson = new Gson();
        String js = gson.toJson(this.currentUser);
        PreferenceStore.putString("currentUser", js);
    }

    public void clearCurrentUser(){
        BizAPI.getInstance().setSession("");
        this.currentUser = null;
        PreferenceStore.putString("currentUser", "");
    }

    public CurrentUser getCurrentUser(){
        return currentUser;
    }

    /**
     * Starts lazily as the last-month preset with no subject set and keeps that object until it is
     * replaced.
     */
    public LessonReplaySearch getReplaySearch() {
        if(replaySearch == null){
            replaySearch = LessonReplaySearch.lastMonth(null);
        }
        return replaySearch;
    }

    public void setReplaySearch(LessonReplaySearch replaySearch) {
        this.replaySearch = replaySearch;
    }
}
