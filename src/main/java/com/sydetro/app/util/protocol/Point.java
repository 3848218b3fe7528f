/*
 * Gson-mapped point with float x and y and a long create_time. The accessors carry no get prefix.
 */
package com.sydetro.app.util.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Point {

    @Expose(serialize = true, deserialize = true)
    @SerializedName(value = "x")                  private float x;
    @Expose(serialize = true, deserialize = true)
    @SerializedName(value = "y")                  private float y;
    @Expose(serialize = true, deserialize = true)
    @SerializedName(value = "create_time")           private long createTime;


    public Point(float x, float y, long createTime) {
        this.x = x;
        this.y = y;
        this.createTime = createTime;
    }

    /**
     * Sets createTime to 0 when no time is given.
     */
    public Point(float x, float y) {
        this(x, y, 0);
    }

    public float x() { return this.x; }
    public float y() { return this.y; }
    public long createTime() {return this.createTime;}

}
