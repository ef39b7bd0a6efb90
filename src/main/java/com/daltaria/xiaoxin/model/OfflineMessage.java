/*
 * A message record with public fields, a nested extras bean and an inner data bean.
 */
package com.daltaria.xiaoxin.model;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;

public class OfflineMessage{

    /**
     * Most Strings here start as "" rather than null, so they are safe to read without a null
     * check.
     */
    public String title = "";
    public String msg_content = "";
    public String content_type = "";
    /**
     * Starts as null, unlike the String fields, so check it before reading its members.
     */
    public ExtrasBean extras = null;
    /**
     * Created with the object, so it is never null unless reassigned.
     */
    public Bundle bundle = new Bundle();
    /**
     * Both ints start at 0.
     */
    public int notificationId = 0;
    public String deleteIds = "";
    public int msgCount = 0;
    /**
     * Starts as null, so check it before use.
     */
    public ArrayMap<String, Integer> arrayMap = null;

    public static class ExtrasBean {
        /**
         * id : 10000011
         * from : parents
         * senderId : 123456782
         * type : inform
         * createTime : 2015-09-24 15:44:12
         * infoId : 10000011
         * classId : 10000011
         */

        public String createTime = "";
        /**
         * Every String in this bean starts as "".
         */
        public String classId = "";
        public String id = "";
        public String senderId = "";
        public String from = "";
        public String infoId = "";
        public String type = "";
        /**
         * Starts as null, unlike the Strings beside it.
         */
        public DataBean data = null;

        public static class DataBean {
            /**
             * PopupContent : 您收到一条新的通讯录消息
             * isSilent : false
             * groupId : 3
             */

            public String PopupContent = "";
            public String groupId = "";
            /**
             * Held as text, not as a boolean, so compare it to "true" or "false" as a String.
             */
            public String isSilent = "";
        }
    }
}
