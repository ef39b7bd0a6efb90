package com.daltaria.xiaoxin.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.cricle.CircleAndTopicModel;
import com.daltaria.xiaoxin.cricle.CircleMems;
import com.daltaria.xiaoxin.cricle.CircleTopicInfoCommentListModel;
import com.daltaria.xiaoxin.cricle.CircleTopicInfoCommentModel;
import com.daltaria.xiaoxin.manager.CityListManager;
import com.daltaria.xiaoxin.model.AccountDetail;
import com.daltaria.xiaoxin.model.Area;
import com.daltaria.xiaoxin.model.AreaChild;
import com.daltaria.xiaoxin.model.AreaMap;
import com.daltaria.xiaoxin.model.Article;
import com.daltaria.xiaoxin.model.AttendanceInfo;
import com.daltaria.xiaoxin.model.BankCard;
import com.daltaria.xiaoxin.model.ClassDynamicAll;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.model.Clue;
import com.daltaria.xiaoxin.model.Comment;
import com.daltaria.xiaoxin.model.CommentAll;
import com.daltaria.xiaoxin.model.Courses;
import com.daltaria.xiaoxin.model.Exam;
import com.daltaria.xiaoxin.model.Gift;
import com.daltaria.xiaoxin.model.Goods;
import com.daltaria.xiaoxin.model.HomeworkInfo;
import com.daltaria.xiaoxin.model.LostInfo;
import com.daltaria.xiaoxin.model.News;
import com.daltaria.xiaoxin.model.OnlineSchool;
import com.daltaria.xiaoxin.model.RedPackage;
import com.daltaria.xiaoxin.model.RewardAnswerType;
import com.daltaria.xiaoxin.model.Save;
import com.daltaria.xiaoxin.model.Score;
import com.daltaria.xiaoxin.model.SignIn;
import com.daltaria.xiaoxin.model.Student;
import com.daltaria.xiaoxin.model.Teacher;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.model.VersionInfo;
import com.daltaria.xiaoxin.model.Watch;
import com.daltaria.xiaoxin.model.WorkDetail;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 服务端返回数据的解析。
 * <p>
 * 接口的返回格式（服务端据此作答）：
 * <ul>
 * <li>列表放在 "data" 数组里：{"data":[...]}，单个对象放在 "data" 对象里：{"data":{...}}；
 * 数组元素的字段名就是对应 model 类的字段名（用 Gson 解析）。</li>
 * <li>圈子接口另带 "code"（"000000" 为成功）和 "errorMsg"。</li>
 * <li>用户（登录、联系人、群成员）的字段见 {@link #parseUser}，班级的字段见 {@link #parseClazz}。</li>
 * <li>出错时服务端回 HTTP 错误码，正文为 {"error":{"key":"...","message":"..."}}。</li>
 * </ul>
 * 解析失败时返回空列表或空对象，调用处不必判空。
 */
public class JsonUtil {

    private static final Gson gson = new Gson();

    /********************************
     * 公共解析
     ********************************/

    private static JSONObject object(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** "data" 数组，没有就是空数组 */
    private static JSONArray dataArray(String json) {
        JSONArray array = object(json).optJSONArray("data");
        return array == null ? new JSONArray() : array;
    }

    /** "data" 对象，没有就是空对象 */
    private static JSONObject dataObject(String json) {
        JSONObject obj = object(json).optJSONObject("data");
        return obj == null ? new JSONObject() : obj;
    }

    private static <T> ArrayList<T> list(JSONArray array, Class<T> clazz) {
        ArrayList<T> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                list.add(gson.fromJson(obj.toString(), clazz));
            }
        }
        return list;
    }

    private static <T> T one(JSONObject obj, Class<T> clazz) {
        return gson.fromJson(obj.toString(), clazz);
    }

    /** 对象里的值都作为字符串放进 map */
    private static HashMap<String, String> stringMap(JSONObject obj) {
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, obj.optString(key));
        }
        return map;
    }

    /** 相对路径的图片补上服务器地址 */
    private static String fullUrl(String url) {
        if (!CommonTools.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")) {
            return Global.baseURL + url;
        }
        return url;
    }

    /********************************
     * 登录、用户、注册
     ********************************/

    /**
     * 用户：userId, accessToken, time, fullName, userName, userImageUrl, phoneNumber, xxCode, role,
     * type, openType, isSchoolOwner, isClassOwner, provinceId/Name, cityId/Name, districtId/Name,
     * studentName, registered, addGlag, pinyin, firstChar, friendsTimeNows, isChat, isTeacher,
     * sjh_pic, sjh_url, sjh_word, totalRole，以及班级数组 parentInfos, teacherInfos, teacherOwnerInfo,
     * schoolInfo, openClazz。
     */
    private static User parseUser(JSONObject o) {
        User user = new User();
        user.userId = o.optString("userId");
        user.accessToken = o.optString("accessToken");
        user.time = o.optString("time");
        user.fullName = o.optString("fullName");
        user.userName = o.optString("userName");
        user.userImageUrl = o.optString("userImageUrl");
        user.phoneNumber = o.optString("phoneNumber");
        user.xxCode = o.optString("xxCode");
        user.role = o.optString("role");
        user.totalRole = o.optString("totalRole");
        user.type = o.optInt("type");
        user.openType = o.optInt("openType");
        user.isSchoolOwner = o.optString("isSchoolOwner");
        user.isClassOwner = o.optString("isClassOwner");
        user.provinceId = o.optString("provinceId");
        user.provinceName = o.optString("provinceName");
        user.cityId = o.optString("cityId");
        user.cityName = o.optString("cityName");
        user.districtId = o.optString("districtId");
        user.districtName = o.optString("districtName");
        user.studentName = o.optString("studentName");
        user.registered = o.optString("registered");
        user.addGlag = o.optString("addGlag");
        user.pinyin = o.optString("pinyin");
        user.firstChar = o.optString("firstChar");
        user.friendsTimeNows = o.optString("friendsTimeNows");
        user.isChat = o.optInt("isChat");
        user.isTeacher = o.optBoolean("isTeacher");
        user.sjh_pic = o.optString("sjh_pic");
        user.sjh_url = o.optString("sjh_url");
        user.sjh_word = o.optString("sjh_word");
        user.parentInfos = parseClazzs(o.optJSONArray("parentInfos"));
        user.teacherInfos = parseClazzs(o.optJSONArray("teacherInfos"));
        user.teacherOwnerInfo = parseClazzs(o.optJSONArray("teacherOwnerInfo"));
        user.schoolInfo = parseClazzs(o.optJSONArray("schoolInfo"));
        user.openClazz = parseClazzs(o.optJSONArray("openClazz"));
        return user;
    }

    /**
     * 班级：classId, className, schoolId, schoolName, subjectId, subjectName, studentId,
     * studentName, role, owner, blocked, chatFun, sendFun, academicCode, cardNumber,
     * schoolIPAndPort, address, eXiaoYuanUrl（与推送里的班级信息同名）。
     */
    private static Clazz parseClazz(JSONObject o) {
        Clazz clazz = new Clazz();
        clazz.classId = o.optString("classId");
        clazz.className = o.optString("className");
        clazz.schoolId = o.optString("schoolId");
        clazz.schoolName = o.optString("schoolName");
        clazz.subjectId = o.optString("subjectId");
        clazz.subjectName = o.optString("subjectName");
        clazz.studentId = o.optString("studentId");
        clazz.studentName = o.optString("studentName");
        clazz.role = o.optString("role");
        clazz.owner = o.optString("owner");
        clazz.classBlocked = o.optString("blocked");
        clazz.shiflag = o.optString("chatFun");
        clazz.disflag = o.optString("sendFun");
        clazz.academicCode = o.optString("academicCode");
        clazz.cardNumber = o.optString("cardNumber");
        clazz.schoolIPAndPort = o.optString("schoolIPAndPort");
        clazz.address = o.optString("address");
        clazz.eXiaoYuanUrl = o.optString("eXiaoYuanUrl");
        return clazz;
    }

    private static ArrayList<Clazz> parseClazzs(JSONArray array) {
        ArrayList<Clazz> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    list.add(parseClazz(obj));
                }
            }
        }
        return list;
    }

    private static ArrayList<User> parseUsers(JSONArray array) {
        ArrayList<User> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                list.add(parseUser(obj));
            }
        }
        return list;
    }

    /** 登录：{"data":{用户, "accessToken", "time"}} */
    public static User getLoginJson(String json) {
        return parseUser(dataObject(json));
    }

    /** 好友信息：{"data":[用户...]} */
    public static ArrayList<User> getContactJson(String json) {
        return parseUsers(dataArray(json));
    }

    /** 手机通讯录里的用户：{"data":[用户...]}（addGlag, registered, userName, phoneNumber） */
    public static ArrayList<User> getPhoneContactJson(String json) {
        return parseUsers(dataArray(json));
    }

    /** 班级成员：{"data":[用户...]}（role 为 "教师" 或 "家长"） */
    public static ArrayList<User> getMemsJson(String json) {
        return parseUsers(dataArray(json));
    }

    /** 按手机号找用户：{"data":{"userId":...}} */
    public static HashMap<String, String> getUserId(String json) {
        return stringMap(dataObject(json));
    }

    /** 手机号是否注册：{"data":{"registered":"true|false","existed":"true|false","userId":...}} */
    public static HashMap<String, String> getRegisterCertification(String json) {
        return stringMap(dataObject(json));
    }

    /** 验证码：{"data":{"code":...,"userId":...}} */
    public static HashMap<String, String> getRegisterCertificationCode(String json) {
        return stringMap(dataObject(json));
    }

    /********************************
     * 启动、版本、广告、资讯
     ********************************/

    /** 启动页：{"data":{"picUrl","url","title"}}，返回 {图片, 链接, 标题} */
    public static String[] getStartInfo(String json) {
        JSONObject data = dataObject(json);
        return new String[]{data.optString("picUrl"), data.optString("url"), data.optString("title")};
    }

    /** 最新版本：{"data":{VersionInfo}} */
    public static VersionInfo getAppVersion(String json) {
        return one(dataObject(json), VersionInfo.class);
    }

    /** 首页广告：{"data":[News...]}，picUrl2 为小图地址 */
    public static ArrayList<News> getAdsJson(String json) {
        return list(dataArray(json), News.class);
    }

    /** 校信资讯：{"data":[News...]} */
    public static ArrayList<News> getNewsJson(String json) {
        return list(dataArray(json), News.class);
    }

    /** 可安装的应用：{"data":[Watch...]} */
    public static ArrayList<Watch> getWatch(String json) {
        return list(dataArray(json), Watch.class);
    }

    /********************************
     * 省市区
     ********************************/

    private static ArrayList<Area> areas(String json, String idKey, String nameKey) {
        ArrayList<Area> list = new ArrayList<>();
        JSONArray array = dataArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                Area area = new Area();
                area.provinceUuid = obj.optString(idKey);
                area.provinceName = obj.optString(nameKey);
                list.add(area);
            }
        }
        return list;
    }

    private static ArrayList<AreaChild> areaChildren(ArrayList<Area> areas) {
        ArrayList<AreaChild> list = new ArrayList<>();
        for (Area area : areas) {
            AreaChild child = new AreaChild();
            child.provinceUuid = area.provinceUuid;
            child.provinceName = area.provinceName;
            list.add(child);
        }
        return list;
    }

    /** 省：{"data":[{"provinceUuid","provinceName"}]} */
    public static ArrayList<Area> getAreaJson(String json) {
        return areas(json, "provinceUuid", "provinceName");
    }

    public static ArrayList<AreaChild> getAreaJson(String json, int type) {
        return areaChildren(getAreaJson(json));
    }

    /** 市：{"data":[{"cityUuid","cityName"}]}，放在 Area 的省字段里 */
    public static ArrayList<Area> getCityJson(String json) {
        return areas(json, "cityUuid", "cityName");
    }

    public static ArrayList<AreaChild> getCityJson(String json, int type) {
        return areaChildren(getCityJson(json));
    }

    /** 区：{"data":[{"districtUuid","districtName"}]}，放在 Area 的省字段里 */
    public static ArrayList<Area> getDistrictsJson(String json) {
        return areas(json, "districtUuid", "districtName");
    }

    public static ArrayList<AreaChild> getDistrictsJson(String json, int type) {
        return areaChildren(getDistrictsJson(json));
    }

    /** 读取 assets 里的文件 */
    public static String getFileContentfromAssets(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 城市列表（assets 的 areasjson.txt）：
     * [{"id","areaName","pinyin","firstLetter","isHotCity","provinceUuid","provinceName",
     * "districts":[{"id","areaName"}]}]。城市和区都存进 CityListManager；
     * needList 时按首字母排好放进 datas（字母行 + 城市行，map 为字母所在位置），hot 时另给热门城市。
     */
    public static AreaMap getAreaMap(String json, Context context, boolean needList, boolean hot) {
        AreaMap areaMap = new AreaMap();
        ArrayList<Area> cities = new ArrayList<>();
        ArrayList<Area> all = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                Area city = one(obj, Area.class);
                cities.add(city);
                all.add(city);
                JSONArray districts = obj.optJSONArray("districts");
                if (districts != null) {
                    for (int j = 0; j < districts.length(); j++) {
                        Area district = one(districts.getJSONObject(j), Area.class);
                        district.parentCityId = city.id;
                        district.parentCityName = city.areaName;
                        district.provinceUuid = city.provinceUuid;
                        district.provinceName = city.provinceName;
                        all.add(district);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!all.isEmpty()) {
            CityListManager.getInstance(context).insertAllArea(all);
        }
        if (needList) {
            Collections.sort(cities, new Comparator<Area>() {
                @Override
                public int compare(Area a, Area b) {
                    return a.pinyin.compareTo(b.pinyin);
                }
            });
            String letter = "";
            for (Area city : cities) {
                if (!letter.equals(city.firstLetter)) {
                    letter = city.firstLetter;
                    areaMap.map.put(letter, areaMap.datas.size());
                    areaMap.datas.add(letter);
                }
                areaMap.datas.add(city);
            }
        }
        if (hot) {
            for (Area city : cities) {
                if (city.isHotCity == 1) {
                    areaMap.hotCity.add(city);
                }
            }
        }
        return areaMap;
    }

    /********************************
     * 上传
     ********************************/

    /**
     * 上传：{"data":{"fileUrl1":小图,"fileUrl2":中图,"fileUrlBig":原图}}，都是以 "/" 开头的路径；
     * 一次上传几个文件时是各文件的路径以 ";" 连起来。
     */
    public static String getFileUrl1(String json) {
        return dataObject(json).optString("fileUrl1");
    }

    public static String getFileUrl2(String json) {
        return dataObject(json).optString("fileUrl2");
    }

    public static String getFileUrlBig(String json) {
        return dataObject(json).optString("fileUrlBig");
    }

    /**
     * 取优酷视频的缩略图，结果以 what 10 连同 bundle 发给 handler，bundle 里加
     * "imageJson"：{"videos":[{"id","thumbnail"}]}。视频站不可用，没有缩略图可给，videos 为空，
     * 文章保留原来的图片。
     */
    public static void getYoukuImg(String videoIds, Handler handler, Bundle bundle) {
        bundle.putString("imageJson", "{\"videos\":[]}");
        Message msg = handler.obtainMessage(10);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /********************************
     * 账户、积分商城
     ********************************/

    /**
     * 账户是否可用（api/v2/account/isAvailable 的 "isAvailable"），结果以 what 5 发给 handler，
     * obj 为 "true"/"false"；请求失败时为 "-1"。
     */
    public static void getIsAvailable(Context context, final Handler handler) {
        String url = Global.UrlApi + "api/v2/account/isAvailable";
        ArrayMap<String, String> header = new ArrayMap<>();
        header.put("Uid", UserPreference.getInstance(context).getUid());
        header.put("AccessToken", UserPreference.getInstance(context).getToken());
        NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
            @Override
            public void onSuccess(String result) {
                handler.sendMessage(handler.obtainMessage(5, object(result).optString("isAvailable")));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                CommonTools.outputError(ex);
                handler.sendMessage(handler.obtainMessage(5, "-1"));
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /** 现金明细：{"data":[AccountDetail...]} */
    public static ArrayList<AccountDetail> getAccountDetail(String json) {
        return list(dataArray(json), AccountDetail.class);
    }

    /** 银行卡：{"data":[BankCard...]} */
    public static ArrayList<BankCard> getBankCard(String json) {
        return list(dataArray(json), BankCard.class);
    }

    /** 红包：{"data":[RedPackage...]} */
    public static ArrayList<RedPackage> getRedPackage(String json) {
        return list(dataArray(json), RedPackage.class);
    }

    /** 积分明细：{"data":[Score...]} */
    public static ArrayList<Score> getScore(String json) {
        return list(dataArray(json), Score.class);
    }

    /** 商品：{"data":[Goods...]}，type 为请求时的商品类型（0 全部，1 勋章，2 实物） */
    public static ArrayList<Goods> getGoods(String json, int type) {
        ArrayList<Goods> list = list(dataArray(json), Goods.class);
        for (Goods goods : list) {
            goods.type = type;
        }
        return list;
    }

    /** 礼物：{"data":[Gift...]} */
    public static ArrayList<Gift> getMyGift(String json) {
        return list(dataArray(json), Gift.class);
    }

    /** 签到：{"data":{SignIn}} */
    public static SignIn getSignIn(String json) {
        return one(dataObject(json), SignIn.class);
    }

    /********************************
     * 圈子：{"code":"000000","errorMsg":"","data":...}
     ********************************/

    /** {"code","data":[CircleAndTopicModel...]} */
    public static ArrayList<CircleAndTopicModel> getCircleAndTopicModelList(String json) {
        return list(dataArray(json), CircleAndTopicModel.class);
    }

    /** {"code","data":{CircleAndTopicModel}} */
    public static CircleAndTopicModel getCircleAndTopicModel(String json) {
        return one(dataObject(json), CircleAndTopicModel.class);
    }

    /** {"code","data":[CircleMems...]} */
    public static ArrayList<CircleMems> getCircleMems(String json) {
        return list(dataArray(json), CircleMems.class);
    }

    /** 话题的评论：{"code","data":[{评论字段..., "replies":[回复...]}]} */
    public static ArrayList<CircleTopicInfoCommentListModel> getCircleCommentInfo(String json) {
        ArrayList<CircleTopicInfoCommentListModel> list = new ArrayList<>();
        JSONArray array = dataArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                CircleTopicInfoCommentListModel model = new CircleTopicInfoCommentListModel();
                model.data = one(obj, CircleTopicInfoCommentModel.class);
                model.arrayData = list(obj.optJSONArray("replies"), CircleTopicInfoCommentModel.class);
                list.add(model);
            }
        }
        return list;
    }

    /** 发表评论：{"code","data":{"commentID"}} */
    public static String getCommentId(String json) {
        return dataObject(json).optString("commentID");
    }

    /** 搜索圈子和话题：{"code","data":{"group":[...],"topic":[...]}} */
    public static HashMap<String, ArrayList<CircleAndTopicModel>> getCircleToicSearchResult(String json) {
        JSONObject data = dataObject(json);
        HashMap<String, ArrayList<CircleAndTopicModel>> map = new HashMap<>();
        map.put("group", list(data.optJSONArray("group"), CircleAndTopicModel.class));
        map.put("topic", list(data.optJSONArray("topic"), CircleAndTopicModel.class));
        return map;
    }

    /** 搜索更多圈子：同上，取 "group" */
    public static HashMap<String, Object> getCircleSearchResult(String json) {
        HashMap<String, Object> map = new HashMap<>();
        map.putAll(getCircleToicSearchResult(json));
        return map;
    }

    /********************************
     * 防走失
     ********************************/

    /** 启事：{"createTime", "data":[LostInfo...]} */
    public static ArrayList<LostInfo> getLostChildern(String json) {
        return list(dataArray(json), LostInfo.class);
    }

    /** 线索：{"createTime", "data":[Clue...]} */
    public static ArrayList<Clue> getLostClue(String json) {
        return list(dataArray(json), Clue.class);
    }

    /********************************
     * 网校、附近教育、问答
     ********************************/

    private static ArrayList<Article> articles(JSONArray array) {
        ArrayList<Article> list = list(array, Article.class);
        for (Article article : list) {
            article.s_pic = fullUrl(article.s_pic);
        }
        return list;
    }

    /**
     * 网校和文章：{"onlineSchools":[OnlineSchool...],"articles":[Article...]}。
     * 返回 "onlineSchools"、"articles"，以及视频文章（s_type "1"）在 articles 里的位置 "integers"
     * 和它们的 s_url 串 "videoIds"（逗号隔开）。subscribed 时这些网校都是已关注的（isFollow "-1"）。
     */
    public static ArrayMap<String, Object> getSchoolArticle(String json, boolean schools, boolean articles,
                                                            boolean subscribed) {
        JSONObject obj = object(json);
        ArrayMap<String, Object> map = new ArrayMap<>();
        ArrayList<OnlineSchool> onlineSchools = new ArrayList<>();
        ArrayList<Article> articleList = new ArrayList<>();
        if (schools) {
            onlineSchools = list(obj.optJSONArray("onlineSchools"), OnlineSchool.class);
            if (subscribed) {
                for (OnlineSchool school : onlineSchools) {
                    school.isFollow = "-1";
                }
            }
        }
        if (articles) {
            articleList = articles(obj.optJSONArray("articles"));
        }
        ArrayList<Integer> integers = new ArrayList<>();
        StringBuilder videoIds = new StringBuilder();
        for (int i = 0; i < articleList.size(); i++) {
            if ("1".equals(articleList.get(i).s_type)) {
                integers.add(i);
                videoIds.append(",").append(articleList.get(i).s_url);
            }
        }
        map.put("onlineSchools", onlineSchools);
        map.put("articles", articleList);
        map.put("integers", integers);
        map.put("videoIds", videoIds.length() > 0 ? videoIds.substring(1) : "");
        return map;
    }

    /**
     * 网校的历史文章：{"data":[Article...]}。同一 f_groups_id 的相邻文章合成一组（ArrayList），
     * 其余为单篇。返回 "articles"，以及单篇视频文章的位置 "integers" 和 s_url 串 "videoIds"。
     */
    public static ArrayMap<String, Object> getOldArticle(String json) {
        ArrayList<Article> all = articles(dataArray(json));
        ArrayList<Object> objects = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            Article article = all.get(i);
            String group = article.f_groups_id;
            if (!CommonTools.isEmpty(group) && i + 1 < all.size() && group.equals(all.get(i + 1).f_groups_id)) {
                ArrayList<Article> groupList = new ArrayList<>();
                while (i < all.size() && group.equals(all.get(i).f_groups_id)) {
                    groupList.add(all.get(i));
                    i++;
                }
                i--;
                objects.add(groupList);
            } else {
                objects.add(article);
            }
        }
        ArrayList<Integer> integers = new ArrayList<>();
        StringBuilder videoIds = new StringBuilder();
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i) instanceof Article && "1".equals(((Article) objects.get(i)).s_type)) {
                integers.add(i);
                videoIds.append(",").append(((Article) objects.get(i)).s_url);
            }
        }
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("articles", objects);
        map.put("integers", integers);
        map.put("videoIds", videoIds.length() > 0 ? videoIds.substring(1) : "");
        return map;
    }

    /** 一个网校：{"data":{OnlineSchool}} */
    public static OnlineSchool getOneSchool(String json) {
        return one(dataObject(json), OnlineSchool.class);
    }

    /** 用户关注的网校：{"data":[OnlineSchool...]} */
    public static ArrayList<OnlineSchool> getFriendSchool(String json) {
        return list(dataArray(json), OnlineSchool.class);
    }

    /**
     * 收藏：{"data":[Save...]}。返回 "saves"，以及视频收藏（videoUrl 不为空）的位置 "integers"
     * 和 videoUrl 串 "videoIds"。
     */
    public static ArrayMap<String, Object> getCollection(String json) {
        ArrayList<Save> saves = list(dataArray(json), Save.class);
        ArrayList<Integer> integers = new ArrayList<>();
        StringBuilder videoIds = new StringBuilder();
        for (int i = 0; i < saves.size(); i++) {
            if (!CommonTools.isEmpty(saves.get(i).videoUrl)) {
                integers.add(i);
                videoIds.append(",").append(saves.get(i).videoUrl);
            }
        }
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("saves", saves);
        map.put("integers", integers);
        map.put("videoIds", videoIds.length() > 0 ? videoIds.substring(1) : "");
        return map;
    }

    /** 附近的老师和机构：{"data":[Teacher...]} */
    public static ArrayList<Teacher> getTeacherInstitution(String json) {
        return list(dataArray(json), Teacher.class);
    }

    /** 机构的评论：{"data":[Comment...]} */
    public static ArrayList<Comment> getNearbyEduCommentList(String json) {
        return list(dataArray(json), Comment.class);
    }

    /**
     * 年级和科目：{"data":[{"nameId","name","subjects":[{"nameId","name"}]}]}。
     * 返回 "grades"（Courses[]）和 "subjects"（Courses[][]，按年级排）；all 时每一列前加 "全部"。
     */
    public static ArrayMap<String, Object> getGradeSubject(String json, boolean all) {
        JSONArray array = dataArray(json);
        ArrayList<Courses> grades = new ArrayList<>();
        ArrayList<Courses[]> subjects = new ArrayList<>();
        if (all) {
            grades.add(course("", "全部"));
            subjects.add(new Courses[]{course("", "全部")});
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            grades.add(course(obj.optString("nameId"), obj.optString("name")));
            ArrayList<Courses> list = new ArrayList<>();
            if (all) {
                list.add(course("", "全部"));
            }
            list.addAll(list(obj.optJSONArray("subjects"), Courses.class));
            subjects.add(list.toArray(new Courses[0]));
        }
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("grades", grades.toArray(new Courses[0]));
        map.put("subjects", subjects.toArray(new Courses[0][]));
        return map;
    }

    private static Courses course(String id, String name) {
        Courses courses = new Courses();
        courses.nameId = id;
        courses.name = name;
        return courses;
    }

    /** 悬赏问答的分类：{"data":[{"queId","queName"}]} */
    public static ArrayList<RewardAnswerType> getRewardAnswerType(String json) {
        return list(dataArray(json), RewardAnswerType.class);
    }

    /********************************
     * 班级：动态、作业、通知、成绩
     ********************************/

    /** 班级动态：{"classDynamicsNew":[ClassDynamic...],"classDynamicsUpdate":[...],"updateTime"} */
    public static ClassDynamicAll getClassDynamicJson(String json) {
        ClassDynamicAll all = one(object(json), ClassDynamicAll.class);
        if (all.classDynamicsNew == null) {
            all.classDynamicsNew = new ArrayList<>();
        }
        if (all.classDynamicsUpdate == null) {
            all.classDynamicsUpdate = new ArrayList<>();
        }
        if (all.updateTime == null) {
            all.updateTime = "";
        }
        return all;
    }

    /** 一条动态的评论和赞：{"data":{"commentList":[Comment...],"zanList":[Comment...]}} */
    public static CommentAll getCommentJson(String json) {
        JSONObject data = dataObject(json);
        CommentAll all = new CommentAll();
        all.commentList = list(data.optJSONArray("commentList"), Comment.class);
        all.zanList = list(data.optJSONArray("zanList"), Comment.class);
        return all;
    }

    /** 班级作业：{"data":[HomeworkInfo...]} */
    public static ArrayList<HomeworkInfo> parseClazzsList(String json) {
        return list(dataArray(json), HomeworkInfo.class);
    }

    /** 班级通知：{"data":[HomeworkInfo...]} */
    public static ArrayList<HomeworkInfo> noticeList(String json) {
        return list(dataArray(json), HomeworkInfo.class);
    }

    /** 班级通知（旧接口）：{"data":[HomeworkInfo...]} */
    public static ArrayList<HomeworkInfo> parseNoticeList(String json) {
        return list(dataArray(json), HomeworkInfo.class);
    }

    /** 通知详情：{"data":{HomeworkInfo, "classCriticBean":[评论...]}} */
    public static HomeworkInfo getHomworkInfoDetial(String json) {
        return one(dataObject(json), HomeworkInfo.class);
    }

    /** 作业批改列表：{"data":[WorkDetail...]} */
    public static ArrayList<WorkDetail> getAllWorks(String json) {
        return list(dataArray(json), WorkDetail.class);
    }

    /** 作业完成情况：{"finishNum","unFinishNum","list":[Student...]}，map 的键同名 */
    public static ArrayMap<String, Object> getStudentsFinishStatus(String json) {
        JSONObject obj = object(json);
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("finishNum", obj.optInt("finishNum"));
        map.put("unFinishNum", obj.optInt("unFinishNum"));
        map.put("list", list(obj.optJSONArray("list"), Student.class));
        return map;
    }

    /** 作业完成报告：{"finishList":[Student...],"unFinishList":[Student...]}，按 finish 取一个 */
    public static ArrayList<Student> getStudentHomeworkStatue(String json, boolean finish) {
        JSONObject obj = object(json);
        return list(obj.optJSONArray(finish ? "finishList" : "unFinishList"), Student.class);
    }

    /** 一次考试：{"data":{Exam}} */
    public static Exam getExam(String json) {
        return one(dataObject(json), Exam.class);
    }

    /** 考试类型的名称：数字代码换成名称，已是名称的原样返回 */
    public static String getExamType(String type) {
        if (CommonTools.isEmpty(type)) {
            return "考试";
        }
        switch (type) {
            case "1":
                return "期中考试";
            case "2":
                return "期末考试";
            case "3":
                return "月考";
            case "4":
                return "单元测试";
            default:
                return type;
        }
    }

    /********************************
     * 考勤
     ********************************/

    /**
     * 孩子和老师的刷卡记录：{"data":[AttendanceInfo...]}（userId, schoolId, type "1" 进校 "0" 离校,
     * time, creator, descType）。map 的键为 "userId;schoolId"，按它排列；没有记录的人给一条空记录。
     */
    public static ArrayList<AttendanceInfo> getAttendanceInfo(String json, HashMap<String, String> map) {
        ArrayList<AttendanceInfo> records = list(dataArray(json), AttendanceInfo.class);
        ArrayList<AttendanceInfo> result = new ArrayList<>();
        for (String key : map.keySet()) {
            String[] ids = key.split(";");
            String userId = ids[0];
            String schoolId = ids.length > 1 ? ids[1] : "";
            boolean found = false;
            for (AttendanceInfo info : records) {
                if (userId.equals(info.userId) && schoolId.equals(info.schoolId)) {
                    result.add(info);
                    found = true;
                }
            }
            if (!found) {
                AttendanceInfo info = new AttendanceInfo();
                info.userId = userId;
                info.schoolId = schoolId;
                result.add(info);
            }
        }
        return result;
    }

    /** 班级考勤的某一类明细：{"data":[AttendanceInfo...]} */
    public static ArrayList<AttendanceInfo> getAttendanceDetail(String json) {
        return list(dataArray(json), AttendanceInfo.class);
    }

    private static AttendanceInfo part(Context context, String desc, int count, int colorRes, int total,
                                       String classId, String schoolId, String className) {
        AttendanceInfo info = new AttendanceInfo();
        info.descType = desc;
        info.personCount = count;
        info.color = context.getResources().getColor(colorRes);
        info.totalPerson = total;
        info.classId = classId;
        info.schoolId = schoolId == null ? "" : schoolId;
        info.className = className == null ? "" : className;
        return info;
    }

    /**
     * 班级考勤统计：{"data":[{"classId","schoolId","totalPerson","valid","notfind","late","tardy"}]}。
     * map 的键为 "classId;schoolId"，值为班级名；每个班级一页：正常、未刷卡、迟到、早退四段。
     */
    public static ArrayList<ArrayList<AttendanceInfo>> getStatisticsInfoJson(String json, HashMap<String, String> map,
                                                                            Context context) {
        JSONArray array = dataArray(json);
        ArrayList<ArrayList<AttendanceInfo>> lists = new ArrayList<>();
        for (String key : map.keySet()) {
            String[] ids = key.split(";");
            String classId = ids[0];
            String schoolId = ids.length > 1 ? ids[1] : "";
            JSONObject totals = new JSONObject();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null && classId.equals(obj.optString("classId"))) {
                    totals = obj;
                }
            }
            int total = totals.optInt("totalPerson");
            String name = map.get(key);
            ArrayList<AttendanceInfo> list = new ArrayList<>();
            list.add(part(context, "正常", totals.optInt("valid"), R.color.account_green, total, classId, schoolId, name));
            list.add(part(context, "未刷卡", totals.optInt("notfind"), R.color.account_red, total, classId, schoolId, name));
            list.add(part(context, "迟到", totals.optInt("late"), R.color.account_orange, total, classId, schoolId, name));
            list.add(part(context, "早退", totals.optInt("tardy"), R.color.blue1, total, classId, schoolId, name));
            lists.add(list);
        }
        return lists;
    }

    /**
     * 平安报告的班级图表：实到、异常、已处理、未绑卡四段。map 的键为 "classId;schoolId"，
     * classSchool 为班级对应的学校。
     */
    public static ArrayList<AttendanceInfo> getReportClassInfo(String classId, HashMap<String, String> map,
                                                               Context context, HashMap<String, String> classSchool,
                                                               int total, int undo, int exception, int resolved,
                                                               int attended) {
        String schoolId = classSchool.get(classId);
        String name = map.get(classId + ";" + schoolId);
        ArrayList<AttendanceInfo> list = new ArrayList<>();
        list.add(part(context, "实到", attended, R.color.account_green, total, classId, schoolId, name));
        list.add(part(context, "异常", exception, R.color.account_red, total, classId, schoolId, name));
        list.add(part(context, "已处理", resolved, R.color.account_orange, total, classId, schoolId, name));
        list.add(part(context, "未绑卡", undo, R.color.grey, total, classId, schoolId, name));
        return list;
    }

    /**
     * 平安报告的学生明细（"totals" 数组）：每项 {"id","userName","time","image","reason",
     * "relation","classId","schoolId","result"}，result 为 "正常"、"未绑卡"、"未处理" 或其他（已处理），
     * 对应 type "实到"、"未绑卡"、"异常"、"已处理"。
     */
    public static ArrayList<AttendanceInfo> getAttendanceStuDetail(JSONArray totals) {
        ArrayList<AttendanceInfo> list = new ArrayList<>();
        if (totals == null) {
            return list;
        }
        for (int i = 0; i < totals.length(); i++) {
            JSONObject obj = totals.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            AttendanceInfo info = one(obj, AttendanceInfo.class);
            String result = obj.optString("result");
            if ("正常".equals(result)) {
                info.type = "实到";
            } else if ("未绑卡".equals(result)) {
                info.type = "未绑卡";
            } else if ("未处理".equals(result)) {
                info.type = "异常";
            } else {
                info.type = "已处理";
            }
            list.add(info);
        }
        return list;
    }
}
