/*
 * Gson model of a replay record. The root holds a timeline, a list of user tags and a list of
 * pages. The timeline has two parts: each user's presence intervals, and the page intervals that
 * say which page is shown from when. Every field is @Expose for both directions under snake_case
 * JSON keys, so it round-trips even when Gson honors only exposed fields.
 */
package com.sydetro.app.util.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of a lesson's replay record: who was present when, which page was shown when, the tags,
 * and the pages with their graphics. All times are absolute ms.
 */
public class ReplayInfo {
    /**
     * The lists start empty, so when Gson builds the object through its no-arg constructor, a key
     * missing from the JSON leaves an empty list rather than null.
     */
    @Expose(serialize = true, deserialize = true)
    @SerializedName(value = "timeline")     private Timeline timeline = new Timeline();
    @Expose(serialize = true, deserialize = true)
    @SerializedName(value = "tags")         private ArrayList<UserTag> tags = new ArrayList<>();
    @Expose(serialize = true, deserialize = true)
    @SerializedName(value = "pages")        private ArrayList<Page> pages = new ArrayList<>();

    public Timeline getTimeline() {return this.timeline;}
    public ArrayList<UserTag> getTags() {return this.tags;}
    /**
     * Only an Iterable is exposed, so callers can loop over the pages but not index or resize the
     * list through this getter.
     */
    public Iterable<Page> getPages() {return this.pages;}

    public static class Timeline {
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "user")     private ArrayList<User> user = new ArrayList<>();
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "page")     private ArrayList<PageTimeline> page = new ArrayList<>();

        public ArrayList<User> getUser() {return this.user;}
        public List<PageTimeline> getPage() {return this.page;}
    }

    /**
     * One user's presence intervals.
     */
    public static class User {
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "user")     private int user;
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "timeline") private ArrayList<UserTimeline> timeline = new ArrayList<>();

        public int getUser() {return this.user;}
        public Iterable<UserTimeline> getTimeline() {return this.timeline;}
    }

    /**
     * An end time of 0 marks an interval still open.
     */
    public static class UserTimeline {
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "begin_time")   private long beginTime;
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "end_time")     private long endTime;

        public UserTimeline(long beginTime, long endTime) {
            this.beginTime = beginTime;
            this.endTime = endTime;
        }

        public long getBeginTime() {return this.beginTime;}
        public long getEndTime() {return this.endTime;}
    }

    /**
     * The page shown from beginTime on.
     */
    public static class PageTimeline {
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "begin_time")   private long beginTime;
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "end_time")     private long endTime;
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "page")         private String page;

        public long getBeginTime() {return this.beginTime;}
        public long getEndTime() {return this.endTime;}
        public String getPage() {return this.page;}
    }
}
