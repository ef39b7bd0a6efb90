package com.daltaria.xiaoxin.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltaria.xiaoxin.manager.UserInfoManager;
import com.daltaria.xiaoxin.model.User;

import java.util.Map;
import java.util.TreeMap;

/**
 * 当前用户的本地设置（SharedPreferences）：登录信息、权限、各种标记
 */
public class UserPreference {

	private static UserPreference instance = null;

	private SharedPreferences settings = null;
	private Context context;

	/**
	 * 未收到任何推送时的功能新消息数：16 个 0，以逗号分隔
	 */
	private static final String DEFAULT_FUNCTION_ID = "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";

	private UserPreference(Context ctx) {
		context = ctx;
		// The file is opened once. All values live in "userConfig" for the whole process.
		settings = ctx.getSharedPreferences("userConfig", Context.MODE_PRIVATE);
	}

	public static UserPreference getInstance(Context ctx) {
		if (instance == null) {
			synchronized (UserPreference.class) {
				if (instance == null) {
					// The application context is kept so the singleton does not hold an Activity.
					// Only the first caller's context is used.
					instance = new UserPreference(ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx);
				}
			}
		}
		return instance;
	}

	private void putString(String key, String value) {
		// commit() writes to disk before returning, on the calling thread. The other direct
		// commit() calls below do the same.
		settings.edit().putString(key, value).commit();
	}

	private void putInt(String key, int value) {
		settings.edit().putInt(key, value).commit();
	}

	/**
	 * 用户ID
	 */
	public void storeUid(String uid) {
		putString("uid", uid);
	}

	public String getUid() {
		// Each getter returns its default ("" here) when the key was never stored.
		return settings.getString("uid", "");
	}

	/**
	 * 登录令牌
	 */
	public void storeToken(String token) {
		putString("token", token);
	}

	public String getToken() {
		return settings.getString("token", "");
	}

	public void storePhoneNo(String phoneNo) {
		putString("phoneNo", phoneNo);
	}

	public String getPhoneNo() {
		return settings.getString("phoneNo", "");
	}

	public void storePassword(String password) {
		putString("password", password);
	}

	public String getPassword() {
		return settings.getString("password", "");
	}

	public void storeUserName(String userName) {
		putString("userName", userName);
	}

	public String getUserName() {
		return settings.getString("userName", "");
	}

	public void storeAvatar(String avatar) {
		putString("avatar", avatar);
	}

	public String getAvatar() {
		return settings.getString("avatar", "");
	}

	/**
	 * 总角色：教师、家长、游客
	 */
	public void storeRole(String role) {
		putString("role", role);
	}

	/**
	 * 学校身份（登录用户的 type）：0 游客，2、3 教师。取自本地保存的登录用户
	 */
	public int getType() {
		// The value is read from the stored user for the current uid on every call, not from this
		// file.
		return getLoginUser().type;
	}

	/**
	 * 监管身份（登录用户的 openType）：2 公开课老师。取自本地保存的登录用户
	 */
	public int getOpenType() {
		return getLoginUser().openType;
	}

	private User getLoginUser() {
		String uid = getUid();
		// The current uid is passed as both of the first two arguments.
		return UserInfoManager.getInstance(context).getSingleUser(uid, uid, "1");
	}

	/**
	 * 校信号
	 */
	public void storeExueNo(String exueNo) {
		putString("exueNo", exueNo);
	}

	public String getExueNo() {
		return settings.getString("exueNo", "");
	}

	/**
	 * 校长权限 "1"
	 */
	public void storeSchoolOwner(String schoolOwner) {
		putString("schoolOwner", schoolOwner);
	}

	public String getSchoolOwner() {
		return settings.getString("schoolOwner", "");
	}

	/**
	 * 班主任权限 "1"
	 */
	public void storeClassOwner(String classOwner) {
		putString("classOwner", classOwner);
	}

	public String getClassOwner() {
		return settings.getString("classOwner", "");
	}

	/**
	 * 自动登录：0 否 1 是 2 首次登录，需完善信息
	 */
	public void storeAutoLogin(int autoLogin) {
		putInt("autoLogin", autoLogin);
	}

	public int getAutoLogin() {
		// The default 0 means no auto login.
		return settings.getInt("autoLogin", 0);
	}

	/**
	 * 登录方式："0" 手动登录 "1" 自动登录
	 */
	public void storeLoginType(String loginType) {
		putString("loginType", loginType);
	}

	/**
	 * 聊天服务的登录状态：0 已登录 1 未登录
	 */
	public void storeLoginStatus(int loginStatus) {
		putInt("loginStatus", loginStatus);
	}

	/**
	 * 服务器时间与本机时间之差
	 */
	public void storeServerTime(long serverTime) {
		settings.edit().putLong("serverTime", serverTime).commit();
	}

	public long getServerTime() {
		// The default 0 means no difference has been stored.
		return settings.getLong("serverTime", 0);
	}

	/**
	 * 各功能的新消息数，16 项以逗号分隔
	 */
	public void storeFunctionId(String functionId) {
		putString("functionId", functionId);
	}

	public String getFunctionId() {
		// The default is used until storeFunctionId is called. It keeps the same 16-item shape
		// that readers split on.
		return settings.getString("functionId", DEFAULT_FUNCTION_ID);
	}

	/**
	 * 注册时收到的验证码
	 */
	public void storeCodeNum(String codeNum) {
		putString("codeNum", codeNum);
	}

	public String getCodeNum() {
		return settings.getString("codeNum", "");
	}

	/**
	 * 注册的手机号是否已在学校里："true" / "false"
	 */
	public void storeIsIn(String isIn) {
		putString("isIn", isIn);
	}

	public String getIsIn() {
		return settings.getString("isIn", "");
	}

	/**
	 * 省市区数据是否已写入数据库
	 */
	public void storeIsInsertProvinceInfo(boolean isInsert) {
		settings.edit().putBoolean("isInsertProvinceInfo", isInsert).commit();
	}

	public boolean getIsInsertProvinceInfo() {
		return settings.getBoolean("isInsertProvinceInfo", false);
	}

	/**
	 * 新消息提醒："0" 都关 "1" 振动 "2" 声音 "3" 声音和振动
	 */
	public void storeAudio(String audio) {
		putString("audio", audio);
	}

	public String getAudio() {
		// The default "3" turns on both sound and vibration.
		return settings.getString("audio", "3");
	}

	/**
	 * 关注的圈子数
	 */
	public void storeAttentCircle(int attentCircle) {
		putInt("attentCircle", attentCircle);
	}

	public int getAttentCircle() {
		return settings.getInt("attentCircle", 0);
	}

	/**
	 * 创建的圈子数
	 */
	public void storeCreateCircle(int createCircle) {
		putInt("createCircle", createCircle);
	}

	public int getCreateCircle() {
		return settings.getInt("createCircle", 0);
	}

	/**
	 * 最后一次发布寻物启事的时间
	 */
	public void storePublishDate(String publishDate) {
		putString("publishDate", publishDate);
	}

	public String getPublishDate() {
		return settings.getString("publishDate", "");
	}

	/**
	 * 好友ID，以 ; 分隔
	 */
	public String getFriendUids() {
		return settings.getString("friendUids", "");
	}

	/**
	 * 好友列表的更新时间
	 */
	public void storeFriendsTimeNow(String time) {
		putString("friendsTimeNow", time);
	}

	public String getFriendsTimeNow() {
		return settings.getString("friendsTimeNow", "");
	}

	/**
	 * 聊天服务的签名，按用户保存
	 */
	public void storeSig(String sig, String uid) {
		// The key is "<uid>-sig", for example "123-sig". Each user keeps a separate value.
		putString(uid + "-sig", sig);
	}

	public String getSig(String uid) {
		return settings.getString(uid + "-sig", "");
	}

	public void storeSJH_Pic(String pic) {
		putString("sjh_pic", pic);
	}

	public void storeSJH_Url(String url) {
		putString("sjh_url", url);
	}

	public void storeSJH_Word(String word) {
		putString("sjh_word", word);
	}

	/**
	 * 积分商城中间的红点，按用户保存
	 */
	public void storeMiddleRed(String middleRed, String uid) {
		putString(uid + "-middleRed", middleRed);
	}

	public String getMiddleRed(String uid) {
		return settings.getString(uid + "-middleRed", "");
	}

	/**
	 * 群里是否显示成员名字，按群和用户保存
	 */
	public void storeClassShowName(String groupId, String uid, boolean show) {
		// The key is "<groupId>-<uid>-showName". Names are shown (true) until turned off.
		settings.edit().putBoolean(groupId + "-" + uid + "-showName", show).commit();
	}

	public boolean getClassShowName(String groupId, String uid) {
		return settings.getBoolean(groupId + "-" + uid + "-showName", true);
	}

	/**
	 * 我的提问：上次取到的最后一条的 key，按用户保存
	 */
	public void saveAskTime(String uid, String key) {
		putString(uid + "-askTime", key);
	}

	public String getAskTime(String uid) {
		return settings.getString(uid + "-askTime", "");
	}

	/**
	 * 所有设置，导出数据用
	 */
	public String getAllData() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n----------------------------------UserPreference---------------------------------------\n");
		// Copying into a TreeMap sorts the entries by key, so the dump has a stable order.
		Map<String, ?> all = new TreeMap<String, Object>(settings.getAll());
		for (Map.Entry<String, ?> entry : all.entrySet()) {
			sb.append(entry.getKey()).append(" = ").append(entry.getValue()).append("\n");
		}
		return sb.toString();
	}
}
