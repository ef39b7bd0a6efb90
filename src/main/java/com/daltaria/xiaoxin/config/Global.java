package com.daltaria.xiaoxin.config;

import android.os.Environment;

import com.daltaria.xiaoxin.model.Clazz;

import java.io.File;
import java.util.HashMap;

/**
 * 全局配置：服务器地址、本地目录和运行时共享的状态
 * <p>
 * 所有服务器地址都由一个设置得出：Java 系统属性 {@code xiaoxin.server}，形如
 * {@code http://127.0.0.1:PORT/}（以 "/" 结尾）。地址在本类第一次加载时读取一次。
 */
public class Global {

    /**
     * 服务器地址的设置名
     */
    private static final String SERVER_PROPERTY = "xiaoxin.server";

    private static String server() {
        String server = System.getProperty(SERVER_PROPERTY, "");
        if (server.length() > 0 && !server.endsWith("/")) {
            server = server + "/";
        }
        return server;
    }

    /**
     * 接口地址，调用处拼接 "api/v2/..."
     */
    public static String UrlApi = server();
    /**
     * 接口地址，调用处拼接 "v1/..."
     */
    public static String BoBoApi = UrlApi;
    /**
     * 文件、图片地址前缀（不带结尾的 "/"），调用处拼接以 "/" 开头的相对路径
     */
    public static String baseURL = UrlApi.endsWith("/") ? UrlApi.substring(0, UrlApi.length() - 1) : UrlApi;
    /**
     * 上传文件（图片、语音、课件）
     */
    public static String requestURL1 = UrlApi + "api/v2/upload";
    /**
     * 报平安，调用处拼接 "peace/..."
     */
    public static String REPORT_SAFETY = UrlApi + "api/v2/";
    /**
     * e校园，调用处拼接 "schoolId=..."
     */
    public static String EschoolUrl = baseURL + "/html/eschool.html?";

    // 网页
    public static String ABOUTXIAOXIN = baseURL + "/html/about.html";// 关于
    public static String FEEDBACK = baseURL + "/html/feedback.html";// 意见反馈
    public static String helpUrl = baseURL + "/html/help.html";// 帮助
    public static String jieshaoUrl = baseURL + "/html/introduce.html";// 功能介绍
    public static String XXClause = baseURL + "/html/clause.html";// 用户协议
    public static String SCORERULE = baseURL + "/html/scorerule.html";// 积分规则
    public static String ONECARDINTRODUCE = baseURL + "/html/onecard.html";// 一卡通介绍
    public static String reportHTML = baseURL + "/html/report.html";// 举报
    public static String ARTICLEDELETEHTML = baseURL + "/html/articledelete.html";// 文章已删除
    public static String ZHUMADIANURL = baseURL + "/html/topedu_zhumadian.html";// 驻马店
    public static String DONGNINGURL = baseURL + "/html/topedu_dongning.html";// 东宁

    /**
     * 收藏增删的广播
     */
    public static final String ADDANDDELETECOLLECTION = "com.daltaria.xiaoxin.ADDANDDELETECOLLECTION";

    /**
     * 是否开启使用统计
     */
    public static final boolean CANSTATISTIC = true;

    // 本地目录（以 "/" 结尾）
    public static String filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "xiaoxin" + File.separator;
    public static String VOICEPATH = filePath + "voice" + File.separator;// 语音
    public static String SAVEPICTURE = filePath + "picture" + File.separator;// 保存的图片

    // 运行时状态
    public static String userId = "";// 当前登录用户
    public static int count = 0;// 好友申请等未读数
    public static int msg_Count = 0;// 聊天未读数
    public static int onlinecount = 0;// 网校未读数
    public static long date = 0;// 服务器时间与本机时间之差（毫秒）
    public static int loginid = 0;// 0 已登录 2 未登录或已退出
    public static HashMap<String, Clazz> cHashMap = new HashMap<String, Clazz>();// 用户所在班级，key 为班级ID
    public static boolean hasRedPoint = false;// 有新版本提示
    public static boolean hasPaySuccess = false;// 支付成功
    public static boolean isDNSOpen = true;// 是否使用 HttpDNS
    public static int homeworkFlag = 0;// 作业列表：0 班级作业
    public static int ShareFlag = 0;// 分享来源：1 红包 2 话题
    public static String topicID = "";// 分享的话题ID
}
