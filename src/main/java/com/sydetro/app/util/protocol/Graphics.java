/*
 * Gson-mapped graphic on a page, with an id, a type, creator, color, add and remove times, and an
 * untyped payload. Only the "line" type is decoded further, by getLine.
 */
package com.sydetro.app.util.protocol;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Graphics {
    @Expose(serialize = true, deserialize = true)
    @SerializedName(value = "id")                  private String id;
    @Expose(serialize = true, deserialize = true)
    @SerializedName(value = "type")                private String type;
    @Expose(serialize = true, deserialize = true)
    @SerializedName(value = "creator")             private int creator;
    @Expose(serialize = true, deserialize = true)
    @SerializedName(value = "color")               private long color;
    @Expose(serialize = true, deserialize = true)
    @SerializedName(value = "add_time")            private long addTime;
    @Expose(serialize = true, deserialize = true)
    @SerializedName(value = "remove_time")         private long removeTime;
    /**
     * Declared as Object, so Gson fills it with generic map and list values rather than a concrete
     * class.
     */
    @Expose(serialize = true, deserialize = true)
    @SerializedName(value = "payload")             private Object payload;

    public String getId() {return this.id;}
    public String getType() {return this.type;}
    public int getCreator() {return this.creator;}
    public long getColor() {return this.color;}
    public long getAddTime() {return this.addTime;}
    public long getRemoveTime() {return this.removeTime;}

    /**
     * Throws NullPointerException when type is null.
     */
    public boolean isLine() {return this.type.equals( "line" );}

    /**
     * Converts the generic payload by writing it back to JSON and parsing that as PayloadLine. Any
     * type other than "line" gives null.
     */
    public PayloadLine getLine() {
        if(isLine()) {
            Gson gson = new Gson();
            return gson.fromJson( gson.toJson( this.payload ), PayloadLine.class );
        } else {
            return null;
        }
    }

}
