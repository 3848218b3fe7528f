/*
 * Typed form of a line graphic's payload, holding the line's points in order, as produced by
 * Graphics.getLine.
 */
package com.sydetro.app.util.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PayloadLine {
    @Expose(serialize = true, deserialize = true)
    @SerializedName(value = "points")              private ArrayList<Point> points = new ArrayList<Point>();

    /**
     * A null list gives a new empty list that is not stored back.
     */
    public ArrayList<Point> getPoints() {return this.points == null ? new ArrayList<Point>() : this.points;}

}
