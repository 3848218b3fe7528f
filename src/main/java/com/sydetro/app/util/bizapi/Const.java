/*
 * Groups the integer codes shared with the server into nested holder classes of public static
 * final fields. Several holders add a str method that maps a code to display text with a switch
 * and falls back to the unknown text for any unlisted value. LessonType also exposes per-subject
 * lists of its codes. Ranges overlap between holders: 1001 is both Grade.primary_1 and
 * LessonType.middle_1_chinese, so a bare number means something only together with the field it
 * came from.
 */
package com.sydetro.app.util.bizapi;

import java.util.Arrays;
import java.util.List;

/**
 * 常量
 */
public class Const {

    /**
     * 响应状态码
     */
    public static class ResCode {
        /**
         * These are the values BizAPI.call passes to ErrorHandler.biz when the server's code is
         * nonzero. All are negative because 0 is the success code there, and -1 is also what call
         * reports when a reply cannot be parsed.
         */
        public static final int unknown = -1;//未知错误
        public static final int notInWhiteList = -2;//非法调用（请求保护）
        public static final int nonExistFunc = -3;//非法函数
        public static final int notLogined = -4;//未登录
        public static final int frequently = -5;//操作频繁
        public static final int nonExistVerfiyCode = -6;//不存在校验码
        public static final int unvalidVerfiyCode = -7;//校验码错误
        public static final int nonExistResource = -8;//资源不存在
        public static final int existResource = -9;//资源已经存在
        public static final int unvalidValue = -10;//无效值
        public static final int resourceStatus = -11;//资源状态异常
        public static final int nonExistFreetime = -12;//空闲时间不存在
        public static final int nonExistLessonType = -13;//课堂类型不存在
        public static final int nonEnoughGoods = -14;//商品不足
        public static final int nonPermission = -15;//权限不足
    }

    /**
     * 调用角色
     */
    public static class Role {
        /**
         * Roles are plain ints; System is 0 and the other roles form the consecutive block 100 to
         * 104.
         */
        public static final int System = 0;
        public static final int Student = 100;
        public static final int Parent = 101;
        public static final int Teacher = 102;
        public static final int Sale = 103;
        public static final int ClassTeacher = 104;
    }

    /**
     * 排序
     */
    public static class Order {
        public static final int asc = 0;//正序
        public static final int desc = 1;//逆序
    }

    /**
     * 年级
     */
    public static class Grade {
        /**
         * Codes are the stage number times 1000 plus the year: primary runs 1001 to 1005, middle
         * 2001 to 2003 and high 3001 to 3003. No 1006 exists.
         */
        public static final int primary_1 = 1001;//小学一年级
        public static final int primary_2 = 1002;//小学二年级
        public static final int primary_3 = 1003;//小学三年级
        public static final int primary_4 = 1004;//小学四年级
        public static final int primary_5 = 1005;//小学五年级
        public static final int middle_1 = 2001;//初中一年级
        public static final int middle_2 = 2002;//初中二年级
        public static final int middle_3 = 2003;//初中三年级
        public static final int high_1 = 3001;//高中一年级
        public static final int high_2 = 3002;//高中二年级
        public static final int high_3 = 3003;//高中三年级

        /**
         * Each constant has its own case, so str(2002) returns the middle-school second-year text,
         * while a value outside the table such as 1006 or 0 falls through to the unknown text.
         */
        public static String str(int grade) {
            switch (grade) {
                case primary_1:
                    return "小学一年级";
                case primary_2:
                    return "小学二年级";
                case primary_3:
                    return "小学三年级";
                case primary_4:
                    return "小学四年级";
                case primary_5:
                    return "小学五年级";
                case middle_1:
                    return "初中一年级";
                case middle_2:
                    return "初中二年级";
                case middle_3:
                    return "初中三年级";
                case high_1:
                    return "高中一年级";
                case high_2:
                    return "高中二年级";
                case high_3:
                    return "高中三年级";
            }
            return "未知";
        }
    }

    /**
     * 科目
     */
    public static class Subject {
        /**
         * Subject codes run 1 to 9, and this holder has no str helper.
         */
        public static final int chinese = 1;//语文
        public static final int math = 2;//数学
        public static final int english = 3;//英语
        public static final int physics = 4;//物理
        public static final int chemistry = 5;//化学
        public static final int history = 6;//历史
        public static final int geography = 7;//地理
        public static final int politics = 8;//政治
        public static final int biology = 9;//生物
    }

    /**
     * 性别
     */
    public static class Sex {
        public static final int unknown = 0;//未知
        public static final int male = 1;//男
        public static final int female = 2;//女

        /**
         * unknown (0) has no case of its own and reaches the same fallback text as any unlisted
         * number, for example str(7).
         */
        public static String str(int sex) {
            switch (sex) {
                case male:
                    return "男";
                case female:
                    return "女";
            }
            return "未知";
        }
    }

    /**
     * 课堂类型
     */
    public static class LessonType {
        /**
         * Middle-school types run 1001 to 1018 and high-school types 2001 to 2018. In each block
         * the regular type is odd and its trial version is the next even code; for example,
         * middle_2_math 1009 pairs with middle_2_math_try 1010. Each grade's six codes start at
         * block base + 6 * (year - 1), ordered chinese, math, english; middle_2 gives 1001 + 6 =
         * 1007 for chinese.
         */
        public static final int middle_1_chinese = 1001;//初中一年级语文
        public static final int middle_1_chinese_try = 1002;//初中一年级语文（试听品）
        public static final int middle_1_math = 1003;//初中一年级数学
        public static final int middle_1_math_try = 1004;//初中一年级数学（试听品）
        public static final int middle_1_english = 1005;//初中一年级英语
        public static final int middle_1_english_try = 1006;//初中一年级英语（试听品）
        public static final int middle_2_chinese = 1007;//初中二年级语文
        public static final int middle_2_chinese_try = 1008;//初中二年级语文（试听品）
        public static final int middle_2_math = 1009;//初中二年级数学
        public static final int middle_2_math_try = 1010;//初中二年级数学（试听品）
        public static final int middle_2_english = 1011;//初中二年级英语
        public static final int middle_2_english_try = 1012;//初中二年级英语（试听品）
        public static final int middle_3_chinese = 1013;//初中三年级语文
        public static final int middle_3_chinese_try = 1014;//初中三年级语文（试听品）
        public static final int middle_3_math = 1015;//初中三年级数学
        public static final int middle_3_math_try = 1016;//初中三年级数学（试听品）
        public static final int middle_3_english = 1017;//初中三年级英语
        public static final int middle_3_english_try = 1018;//初中三年级英语（试听品）
        public static final int high_1_chinese = 2001;//高中一年级语文
        public static final int high_1_chinese_try = 2002;//高中一年级语文（试听品）
        public static final int high_1_math = 2003;//高中一年级数学
        public static final int high_1_math_try = 2004;//高中一年级数学（试听品）
        public static final int high_1_english = 2005;//高中一年级英语
        public static final int high_1_english_try = 2006;//高中一年级英语（试听品）
        public static final int high_2_chinese = 2007;//高中二年级语文
        public static final int high_2_chinese_try = 2008;//高中二年级语文（试听品）
        public static final int high_2_math = 2009;//高中二年级数学
        public static final int high_2_math_try = 2010;//高中二年级数学（试听品）
        public static final int high_2_english = 2011;//高中二年级英语
        public static final int high_2_english_try = 2012;//高中二年级英语（试听品）
        public static final int high_3_chinese = 2013;//高中三年级语文
        public static final int high_3_chinese_try = 2014;//高中三年级语文（试听品）
        public static final int high_3_math = 2015;//高中三年级数学
        public static final int high_3_math_try = 2016;//高中三年级数学（试听品）
        public static final int high_3_english = 2017;//高中三年级英语
        public static final int high_3_english_try = 2018;//高中三年级英语（试听品）

        /**
         * all holds all 36 codes, the middle block then the high block, in declaration order.
         */
        private static final Integer[] all = new Integer[]{
                middle_1_chinese, middle_1_chinese_try,
                middle_1_math, middle_1_math_try,
                middle_1_english, middle_1_english_try,
                middle_2_chinese, middle_2_chinese_try,
                middle_2_math, middle_2_math_try,
                middle_2_english, middle_2_english_try,
                middle_3_chinese, middle_3_chinese_try,
                middle_3_math, middle_3_math_try,
                middle_3_english, middle_3_english_try,
                high_1_chinese, high_1_chinese_try,
                high_1_math, high_1_math_try,
                high_1_english, high_1_english_try,
                high_2_chinese, high_2_chinese_try,
                high_2_math, high_2_math_try,
                high_2_english, high_2_english_try,
                high_3_chinese, high_3_chinese_try,
                high_3_math, high_3_math_try,
                high_3_english, high_3_english_try
        };
        /**
         * Each subject array holds 12 codes: the regular and trial type for every grade from
         * middle 1 to high 3, in rising grade order.
         */
        private static final Integer[] chinese = new Integer[]{
                middle_1_chinese, middle_1_chinese_try,
                middle_2_chinese, middle_2_chinese_try,
                middle_3_chinese, middle_3_chinese_try,
                high_1_chinese, high_1_chinese_try,
                high_2_chinese, high_2_chinese_try,
                high_3_chinese, high_3_chinese_try
        };
        private static final Integer[] math = new Integer[]{
                middle_1_math, middle_1_math_try,
                middle_2_math, middle_2_math_try,
                middle_3_math, middle_3_math_try,
                high_1_math, high_1_math_try,
                high_2_math, high_2_math_try,
                high_3_math, high_3_math_try
        };
        private static final Integer[] english = new Integer[]{
                middle_1_english, middle_1_english_try,
                middle_2_english, middle_2_english_try,
                middle_3_english, middle_3_english_try,
                high_1_english, high_1_english_try,
                high_2_english, high_2_english_try,
                high_3_english, high_3_english_try
        };

        /**
         * Arrays.asList wraps the shared static array without copying. The list is fixed-size, so
         * add or remove throws UnsupportedOperationException, and set would change the array every
         * later caller sees.
         */
        public static List<Integer> chinese() {
            return Arrays.asList(chinese);
        }

        /**
         * Membership checks work directly on the wrapper; for example, math().contains(1009) is
         * true because 1009 is middle_2_math.
         */
        public static List<Integer> math() {
            return Arrays.asList(math);
        }

        public static List<Integer> english() {
            return Arrays.asList(english);
        }
    }

    /**
     * 课程状态
     */
    public static class LessonStatus {
        /**
         * Statuses are numbered 1 to 5 with no zero, and this holder has no str helper.
         */
        public static final int init = 1;//初始化
        public static final int prepare = 2;//准备中
        public static final int inClass = 3;//上课中
        public static final int done = 4;//已完成
        public static final int cancel = 5;//课程取消
    }

    /**
     * 课堂标志
     */
    public static class LessonFlag {
        public static final int join = 1;//参课
        public static final int replay = 2;//回放
    }

    /**
     * 课堂类别
     */
    public static class LessonClass {
        public static final int forGradeSubject = 1;//年级科目班
    }

    /**
     * 商品类型
     */
    public static class GoodsType {
        /**
         * Goods types 1 to 12 come in pairs: each odd code is a regular class and the next even
         * code is its trial version. They are grouped by primary (1 to 4), middle (5 to 8) and
         * high school (9 to 12), with non-graduating before graduating.
         */
        public static final int primaryNonGraduate = 1;//小学非毕业班
        public static final int primaryNonGraduateTry = 2;//小学非毕业班（试听）
        public static final int primaryGraduate = 3;//小学毕业班
        public static final int primaryGraduateTry = 4;//小学毕业班（试听）
        public static final int middleNonGraduate = 5;//初中非毕业班
        public static final int middleNonGraduateTry = 6;//初中非毕业班（试听）
        public static final int middleGraduate = 7;//初中毕业班
        public static final int middleGraduateTry = 8;//初中毕业班（试听）
        public static final int highNonGraduate = 9;//高中非毕业班
        public static final int highNonGraduateTry = 10;//高中非毕业班（试听）
        public static final int highGraduate = 11;//高中毕业班
        public static final int highGraduateTry = 12;//高中毕业班（试听）

        /**
         * str(6) returns the middle non-graduating trial text; 0, 13 or any other unlisted value
         * gets the fallback.
         */
        public static String str(int goodsType) {
            switch (goodsType) {
                case primaryNonGraduate:
                    return "小学非毕业班";
                case primaryNonGraduateTry:
                    return "小学非毕业班（试听）";
                case primaryGraduate:
                    return "小学毕业班";
                case primaryGraduateTry:
                    return "小学毕业班（试听）";
                case middleNonGraduate:
                    return "初中非毕业班";
                case middleNonGraduateTry:
                    return "初中非毕业班（试听）";
                case middleGraduate:
                    return "初中毕业班";
                case middleGraduateTry:
                    return "初中毕业班（试听）";
                case highNonGraduate:
                    return "高中非毕业班";
                case highNonGraduateTry:
                    return "高中非毕业班（试听）";
                case highGraduate:
                    return "高中毕业班";
                case highGraduateTry:
                    return "高中毕业班（试听）";
            }
            return "未知";
        }
    }

    /**
     * 订单状态
     */
    public static class OrderStatus {
        /**
         * needPay is 0, so str(0) yields the awaiting-payment text rather than the fallback; a
         * negative value or one above 2 gets the fallback.
         */
        public static final int needPay = 0;//待支付
        public static final int paid = 1;//已支付
        public static final int cancel = 2;//已取消

        public static String str(int orderStatus) {
            switch (orderStatus) {
                case needPay:
                    return "待支付";
                case paid:
                    return "已支付";
                case cancel:
                    return "已取消";
            }
            return "未知";
        }
    }

    /**
     * 支付方式
     */
    public static class PayType {
        /**
         * unknown has an explicit case that returns the same text as the fallback, so str(0) and
         * str(9) give identical output.
         */
        public static final int unknown = 0;
        public static final int aliPay = 1;
        public static final int weixin = 2;
        public static final int unionPay = 3;

        public static String str(int payType) {
            switch (payType) {
                case unknown:
                    return "未知";
                case aliPay:
                    return "支付宝支付";
                case weixin:
                    return "微信支付";
                case unionPay:
                    return "银联支付";
            }
            return "未知";
        }
    }

    /**
     * 资金流水来源类型
     */
    public static class FromType_Account {
        /**
         * Values are not contiguous: the order event uses 1 and lesson events use 10 to 12, so 2
         * through 9 are unlisted and str returns the fallback for them.
         */
        public static final int orderPaid = 1;//订单支付完成
        public static final int lessonNew = 10;//新排课程
        public static final int lessonDone = 11;//下课
        public static final int lessonCancel = 12;//取消课程

        public static String str(int fromType) {
            switch (fromType) {
                case orderPaid:
                    return "订单支付完成";
                case lessonNew:
                    return "新排课程";
                case lessonDone:
                    return "下课";
                case lessonCancel:
                    return "取消课程";
            }
            return "未知";
        }
    }
}
