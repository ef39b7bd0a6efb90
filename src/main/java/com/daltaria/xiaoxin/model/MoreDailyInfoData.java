/*
 * Response model for a grouped daily-content feed: the top level holds a result code, a message
 * and a list of GroupBean; each GroupBean holds two text markers and a list of DailyListBean; each
 * DailyListBean is one content item. All three levels are getter/setter beans with no constructors
 * and null-default fields, so a caller or a JSON mapper fills them from outside, using the key
 * names shown in the class comment. Every value, counts and times included, is held as a String.
 * Lists are stored and returned by reference, never copied, and none of the classes implements
 * Serializable.
 */
package com.daltaria.xiaoxin.model;

import java.util.ArrayList;

/**
 * Function: 精彩推荐大数据
 */

public class MoreDailyInfoData {

    /**
     * code : 10000
     * data : [{"dailyList":[{"p_id":"546bf4e212714651b1541630c18a6545","s_author":"","s_browseTime":"0","s_content":null,"s_createUuid":"4a81af66c8244cfeb9b7a8a718f67d26","s_createtime":"0","s_dailyType":"b203b269967e4bbca4f6401ef1adf480","s_isDel":"0","s_picUrl":"/upload/system/Default.jpg","s_picUrl2":"/upload/system/Default.jpg","s_title":"坚定\u2014\u2014习近平强军思想的鲜明品质","s_url":"http://www.baidu.com","s_updateTime":"2017-06-27 09:45:00"},{"p_id":"62ea1c1907bf4a42b98fbab3936d1a6f","s_author":"","s_browseTime":"0","s_content":null,"s_createUuid":"4a81af66c8244cfeb9b7a8a718f67d26","s_createtime":"0","s_dailyType":"b203b269967e4bbca4f6401ef1adf480","s_isDel":"0","s_picUrl":"/upload/system/Default.jpg","s_picUrl2":"/upload/system/Default.jpg","s_title":"新华网","s_url":"http://www.xinhuanet.com","s_updateTime":"2017-06-23 16:12:02"},{"p_id":"cf4d817849914b059fb369184529b502","s_author":"","s_browseTime":"0","s_content":"教育家","s_createUuid":"4a81af66c8244cfeb9b7a8a718f67d26","s_createtime":"0","s_dailyType":"b203b269967e4bbca4f6401ef1adf480","s_isDel":"0","s_picUrl":"/upload/system/Default.jpg","s_picUrl2":"/upload/system/Default.jpg","s_title":"对话人大代表  教育家是如何炼成的","s_url":"http://www.xinhuanet.com/politics/2017lh/2017-03/08/c_1120601001.htm","s_updateTime":"2017-03-09 11:07:00"},{"p_id":"fa4a4a55d8f14ab3a9a50b6cb7c810c0","s_author":"","s_browseTime":"0","s_content":"考生","s_createUuid":"4a81af66c8244cfeb9b7a8a718f67d26","s_createtime":"0","s_dailyType":"b203b269967e4bbca4f6401ef1adf480","s_isDel":"0","s_picUrl":"/upload/system/Default.jpg","s_picUrl2":"/upload/system/Default.jpg","s_title":"数千考生赴京赶考 期待播撒梦想种子","s_url":"http://www.xinhuanet.com/photo/2017-06/07/c_129627780.htm","s_updateTime":"2017-06-07 11:57:43"},{"p_id":"fe5b569e18ee417abf39622be88b5d5b","s_author":"","s_browseTime":"0","s_content":null,"s_createUuid":"4a81af66c8244cfeb9b7a8a718f67d26","s_createtime":"0","s_dailyType":"b203b269967e4bbca4f6401ef1adf480","s_isDel":"0","s_picUrl":"/upload/system/Default.jpg","s_picUrl2":"/upload/system/Default.jpg","s_title":"微辅导中心","s_url":"http://www.baidu.com","s_updateTime":"2017-06-27 09:44:00"}],"time":"1","lastTime":"1500021128000"},{"dailyList":[{"p_id":"2bddcccca6d749b99aac86b11b30d598","s_author":"","s_browseTime":"0","s_content":"建设强大的国防，为逐步实现全面小康社会",null,"s_createtime":"0","s_dailyType":"98abc3cea147420fa0a2bdf99bc46d6f","s_isDel":"0","s_picUrl":"/upload/daily/5bbc382eb70c42f7baf8878e13e56b79.jpg","s_picUrl2":"/upload/daily/80f9b2f818cb4d00bde5446c97f0422d.jpg","s_title":"国际航空周开幕 关注歼－20战机动向","s_title2":"重要讲话","s_url":"http://www.baidu.com","s_updateTime":"2017-07-27 16:26:35"},{"p_id":"620be6ee23f048dcb4103f118a305c15","s_author":"","s_browseTime":"0","s_content":null,null,"s_createtime":"0","s_dailyType":"98abc3cea147420fa0a2bdf99bc46d6f","s_isDel":"0","s_picUrl":"/upload/daily/76e541a8624340928e963fd06276c965.jpg","s_picUrl2":"/upload/daily/5a6d828818bc41a5bf6c2a49dd6b44ed.jpg","s_title":"新华社军报记者：拥抱世界的中国军队开放","s_title2":"重要讲话","s_url":"http://www.baidu.com","s_updateTime":"2017-07-27 16:27:29"},{"p_id":"7251ae2088214b62b93c1137a4ea896f","s_author":"","s_browseTime":"0","s_content":null,null,"s_createtime":"0","s_dailyType":"98abc3cea147420fa0a2bdf99bc46d6f","s_isDel":"0","s_picUrl":"/upload/daily/b07840cca4e84b92a496a5b2d13693e1.jpg","s_picUrl2":"/upload/daily/db7add70eb7c9b22edc0a9448a35d8c7.jpg","s_title":"习近平关心、爱护子女的故事","s_title2":"训子有方","s_url":"http://www.baidu.com","s_updateTime":"2017-07-26 18:32:02"},{"p_id":"753b7113b6ee4e93a82a69a3bd2f5b58","s_author":"","s_browseTime":"0","s_content":"深刻总结了我国我军历史反复证明的一条宝贵经验",null,"s_createtime":"0","s_dailyType":"98abc3cea147420fa0a2bdf99bc46d6f","s_isDel":"0","s_picUrl":"/upload/daily/883628c33c32d737dfc10abb907753cf.jpg","s_picUrl2":"/upload/daily/fa6963974551719c12ec1b9904955f05.jpg","s_title":"以军之名致敬中国军队","s_title2":"强国必先强军","s_url":"http://www.baidu.com","s_updateTime":"2017-07-26 18:32:39"},{"p_id":"fa4a4a55d8f14ab3a9a50b6cb7c810c0","s_author":"","s_browseTime":"0","s_content":"考生","s_createtime":"0","s_dailyType":"98abc3cea147420fa0a2bdf99bc46d6f","s_isDel":"0","s_picUrl":"/upload/system/Default.jpg","s_picUrl2":"/upload/system/Default.jpg","s_title":"数千考生赴京赶考 期待播撒梦想种子","s_title2":"校园风采","s_url":"http://www.xinhuanet.com/photo/2017-06/07/c_129627780.htm","s_updateTime":"2017-06-07 11:57:43"}],"time":"2","lastTime":"20170727155736"}]
     * errorMsg : success
     */

    private String code;
    /**
     * The sample pairs this message with a code value; both are plain strings, and this class does
     * not decide success or failure from either.
     */
    private String errorMsg;
    /**
     * Stays null unless setData is called, so callers must check it before iterating over the
     * groups.
     */
    private ArrayList<GroupBean> data;

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * Returned as a String, so a check for a particular code is an equals call, not a numeric
     * comparison.
     */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Returns the stored list itself, not a copy; changes made through it alter this response.
     */
    public ArrayList<GroupBean> getData() {
        return data;
    }

    /**
     * Keeps the caller's list by reference, so later edits to that list show through getData.
     */
    public void setData(ArrayList<GroupBean> data) {
        this.data = data;
    }

    /**
     * One group of feed items; in the sample the two groups differ in their markers and in which
     * optional fields their items carry.
     */
    public static class GroupBean {
        /**
         * dailyList : [{"p_id":"546bf4e212714651b1541630c18a6545","s_author":"","s_browseTime":"0","s_content":null,"s_createUuid":"4a81af66c8244cfeb9b7a8a718f67d26","s_createtime":"0","s_dailyType":"b203b269967e4bbca4f6401ef1adf480","s_isDel":"0","s_picUrl":"/upload/system/Default.jpg","s_picUrl2":"/upload/system/Default.jpg","s_title":"坚定\u2014\u2014习近平强军思想的鲜明品质","s_url":"http://www.baidu.com","s_updateTime":"2017-06-27 09:45:00"},{"p_id":"62ea1c1907bf4a42b98fbab3936d1a6f","s_author":"","s_browseTime":"0","s_content":null,"s_createUuid":"4a81af66c8244cfeb9b7a8a718f67d26","s_createtime":"0","s_dailyType":"b203b269967e4bbca4f6401ef1adf480","s_isDel":"0","s_picUrl":"/upload/system/Default.jpg","s_picUrl2":"/upload/system/Default.jpg","s_title":"新华网","s_url":"http://www.xinhuanet.com","s_updateTime":"2017-06-23 16:12:02"},{"p_id":"cf4d817849914b059fb369184529b502","s_author":"","s_browseTime":"0","s_content":"教育家","s_createUuid":"4a81af66c8244cfeb9b7a8a718f67d26","s_createtime":"0","s_dailyType":"b203b269967e4bbca4f6401ef1adf480","s_isDel":"0","s_picUrl":"/upload/system/Default.jpg","s_picUrl2":"/upload/system/Default.jpg","s_title":"对话人大代表  教育家是如何炼成的","s_url":"http://www.xinhuanet.com/politics/2017lh/2017-03/08/c_1120601001.htm","s_updateTime":"2017-03-09 11:07:00"},{"p_id":"fa4a4a55d8f14ab3a9a50b6cb7c810c0","s_author":"","s_browseTime":"0","s_content":"考生","s_createUuid":"4a81af66c8244cfeb9b7a8a718f67d26","s_createtime":"0","s_dailyType":"b203b269967e4bbca4f6401ef1adf480","s_isDel":"0","s_picUrl":"/upload/system/Default.jpg","s_picUrl2":"/upload/system/Default.jpg","s_title":"数千考生赴京赶考 期待播撒梦想种子","s_url":"http://www.xinhuanet.com/photo/2017-06/07/c_129627780.htm","s_updateTime":"2017-06-07 11:57:43"},{"p_id":"fe5b569e18ee417abf39622be88b5d5b","s_author":"","s_browseTime":"0","s_content":null,"s_createUuid":"4a81af66c8244cfeb9b7a8a718f67d26","s_createtime":"0","s_dailyType":"b203b269967e4bbca4f6401ef1adf480","s_isDel":"0","s_picUrl":"/upload/system/Default.jpg","s_picUrl2":"/upload/system/Default.jpg","s_title":"微辅导中心","s_url":"http://www.baidu.com","s_updateTime":"2017-06-27 09:44:00"}]
         * time : 1
         * lastTime : 1500021128000
         */

        private String lastTime;
        /**
         * Each sample group has its own small value here, stored as text; nothing in this class
         * interprets it.
         */
        private String time;
        /**
         * Null until setDailyList runs, since no constructor creates an empty list.
         */
        private ArrayList<DailyListBean> dailyList;

        /**
         * In the sample, lastTime is a digit string of a different length in each group, so code
         * that parses it must not assume a single format.
         */
        public String getLastTime() {
            return lastTime;
        }

        public void setLastTime(String lastTime) {
            this.lastTime = lastTime;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        /**
         * Returns the stored list itself, or null if it was never set.
         */
        public ArrayList<DailyListBean> getDailyList() {
            return dailyList;
        }

        /**
         * Stores the given list by reference without copying or null checks.
         */
        public void setDailyList(ArrayList<DailyListBean> dailyList) {
            this.dailyList = dailyList;
        }

        /**
         * One content item; every field is a String, flags and counters included, and any of them
         * may be null when its key is missing or null in the source.
         */
        public static class DailyListBean {
            /**
             * p_id : 546bf4e212714651b1541630c18a6545
             * s_author :
             * s_browseTime : 0
             * s_content : null
             * s_createUuid : 4a81af66c8244cfeb9b7a8a718f67d26
             * s_createtime : 0
             * s_dailyType : b203b269967e4bbca4f6401ef1adf480
             * s_isDel : 0
             * s_picUrl : /upload/system/Default.jpg
             * s_picUrl2 : /upload/system/Default.jpg
             * s_title : 坚定——习近平强军思想的鲜明品质
             * s_url : http://www.baidu.com
             * s_updateTime : 2017-06-27 09:45:00
             * s_title2 : 训子有方   国际航空周开幕 关注歼－20战机动向 ...
             */

            private String p_id;
            /**
             * Empty in every sample item, so callers should handle both an empty string and null
             * here.
             */
            private String s_author;
            /**
             * Held as text, 0 in the sample, and never parsed into a number here.
             */
            private String s_browseTime;
            /**
             * The sample has both text and JSON null for this key, so this field can be null after
             * mapping.
             */
            private String s_content;
            /**
             * Some sample items lack this key entirely, which leaves the field null for them.
             */
            private String s_createUuid;
            private String s_createtime;
            /**
             * Within one sample group every item carries the same value here, and the two groups
             * carry different values.
             */
            private String s_dailyType;
            /**
             * A text flag, not parsed to a number or boolean, so compare it as a string.
             */
            private String s_isDel;
            /**
             * In the sample this is a relative path, not a full address, and it is sometimes
             * identical to s_picUrl2.
             */
            private String s_picUrl;
            private String s_picUrl2;
            private String s_title;
            /**
             * Only items of the second sample group carry this key, so it is null for the others.
             */
            private String s_title2;
            /**
             * Date-time text, unlike s_createtime, which is 0 in every sample item.
             */
            private String s_updateTime;
            /**
             * Unlike the picture paths, the sample values here are full addresses.
             */
            private String s_url;


            public String getS_url() {
                return s_url;
            }

            public void setS_url(String s_url) {
                this.s_url = s_url;
            }

            public String getS_title() {
                return s_title;
            }

            public void setS_title(String s_title) {
                this.s_title = s_title;
            }

            public String getS_title2() {
                return s_title2;
            }

            public void setS_title2(String s_title2) {
                this.s_title2 = s_title2;
            }

            /**
             * The same p_id appears in both sample groups, so p_id is not unique across the groups
             * of one reply.
             */
            public String getP_id() {
                return p_id;
            }

            public void setP_id(String p_id) {
                this.p_id = p_id;
            }

            public String getS_author() {
                return s_author;
            }

            public void setS_author(String s_author) {
                this.s_author = s_author;
            }

            public String getS_browseTime() {
                return s_browseTime;
            }

            public void setS_browseTime(String s_browseTime) {
                this.s_browseTime = s_browseTime;
            }

            /**
             * May return null, so guard before calling string methods on the result.
             */
            public String getS_content() {
                return s_content;
            }

            public void setS_content(String s_content) {
                this.s_content = s_content;
            }

            public String getS_createUuid() {
                return s_createUuid;
            }

            public void setS_createUuid(String s_createUuid) {
                this.s_createUuid = s_createUuid;
            }

            /**
             * Returns raw text, 0 in every sample item, rather than a date.
             */
            public String getS_createtime() {
                return s_createtime;
            }

            public void setS_createtime(String s_createtime) {
                this.s_createtime = s_createtime;
            }

            public String getS_dailyType() {
                return s_dailyType;
            }

            public void setS_dailyType(String s_dailyType) {
                this.s_dailyType = s_dailyType;
            }

            /**
             * Returns the raw flag; this class filters nothing by it, so callers decide whether a
             * flagged item is shown.
             */
            public String getS_isDel() {
                return s_isDel;
            }

            public void setS_isDel(String s_isDel) {
                this.s_isDel = s_isDel;
            }

            public String getS_picUrl() {
                return s_picUrl;
            }

            public void setS_picUrl(String s_picUrl) {
                this.s_picUrl = s_picUrl;
            }

            public String getS_picUrl2() {
                return s_picUrl2;
            }

            public void setS_picUrl2(String s_picUrl2) {
                this.s_picUrl2 = s_picUrl2;
            }

            /**
             * Returns the raw text; no parsing or time-zone handling happens here.
             */
            public String getS_updateTime() {
                return s_updateTime;
            }

            public void setS_updateTime(String s_updateTime) {
                this.s_updateTime = s_updateTime;
            }
        }
    }
}
