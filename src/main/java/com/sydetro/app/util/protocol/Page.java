/*
 * Gson-mapped board page with an id, path, creator, add and remove times and its graphics. It has
 * no constructor or setters and is filled by deserialization, for example inside the CmdBoardState
 * and CmdPageState responses.
 */
package com.sydetro.app.util.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Page {
    @Expose(serialize = true, deserialize = true)
    @SerializedName(value = "id")           private String     id;
    @Expose(serialize = true, deserialize = true)
    @SerializedName(value = "path")         private String     path;
    @Expose(serialize = true, deserialize = true)
    @SerializedName(value = "graphics")     private ArrayList<Graphics> graphics = new ArrayList<Graphics>();
    @Expose(serialize = true, deserialize = true)
    @SerializedName(value = "creator")      private int        creator;
    @Expose(serialize = true, deserialize = true)
    @SerializedName(value = "add_time")     private long       addTime;
    @Expose(serialize = true, deserialize = true)
    @SerializedName(value = "remove_time")  private long       removeTime;

    public String getId() {return this.id;}
    public String getPath() {return this.path;}
    public int getCreator() {return this.creator;}
    public long getAddTime() {return this.addTime;}
    public long getRemoveTime() {return this.removeTime;}

    /**
     * Never returns null. A null field gives a new empty list, so changes made to that list are
     * not kept.
     */
    public ArrayList<Graphics> getGraphics() {return this.graphics == null ? new ArrayList<Graphics>() : this.graphics;}

}
