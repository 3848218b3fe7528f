/*
 * Lesson type parsed from JSON, holding a Goods item and a free-form define_data payload.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sydetro.app.util.bizapi.Const;

/**
 * 课程类型
 */

public class LessonType {
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("klass")
    private int klass;
    @Expose
    @SerializedName("goods")
    private Goods goods;
    @Expose
    @SerializedName("define_data")
    private Object defineData;

    public int getId() {
        return id;
    }

    public int getKlass() {
        return klass;
    }

    public Goods getGoods() {
        return goods;
    }

    // klass 为 1 时 define_data 按年级/学科解析
    public Object getDefineData() {
        // Re-serializes the generic parsed value and reads it back as LessonType_GradeSubject,
        // turning Gson's map form into a typed object; each call builds a new instance, and any
        // other klass yields null.
        return klass == Const.LessonClass.forGradeSubject ? new Gson().fromJson(new Gson().toJson(defineData), LessonType_GradeSubject.class) : null;
    }
}
