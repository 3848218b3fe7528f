/*
 * Gson-mapped "cmd.add_line" command. Cmd holds a page id and a Line made of an id, a color value
 * and its points.
 */
package com.sydetro.app.util.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CmdAddLine {

    // type cmd
    public static final String TypeCmd = "cmd.add_line";

    public static class Cmd {

        public static class Line {
            @Expose(serialize = true, deserialize = true)
            @SerializedName(value = "id")                       private String id;
            @Expose(serialize = true, deserialize = true)
            @SerializedName(value = "color")                    private long color;
            @Expose(serialize = true, deserialize = true)
            @SerializedName(value = "points")                   private ArrayList<Point> points;

            /**
             * Copies points into a new list, so later changes to the caller's list do not reach
             * the command. points must not be null, and getPoints returns the internal list
             * itself.
             */
            public Line(String id, long color, List<Point> points) {
                this.id = id;
                this.color = color;
                this.points = new ArrayList<Point>();
                this.points.addAll(points);
            }

            public String getId() {return this.id;}
            public long getColor() {return this.color;}
            public List<Point> getPoints() {return this.points;}

        }

        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "page")                     private String page;
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "line")                     private Line line;

        public Cmd(String page, Line line) {
            this.page = page;
            this.line = line;
        }

        public String getPage() {return this.page;}
        public Line getLine() {return this.line;}
    }
}
