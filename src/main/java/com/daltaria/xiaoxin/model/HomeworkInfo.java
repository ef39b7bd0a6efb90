package com.daltaria.xiaoxin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeworkInfo implements Serializable
{
	/**
	 * Changing this breaks reading of instances written by older builds of the class.
	 */
	private static final long serialVersionUID = 5700039548396463177L; 
	
	/**
	 * Only the values 0, 1 and 2 are listed; any other value matches none of the three views.
	 */
	public int finishType;//0 --完成班级饼状图 1 完成班级列表 2 完成情况学生列表
	
	//{"classId":"bbe15010af65406d99aaf6ce54f12b3b","hasRead":"1","hwPic":"5d062752a1b54041a7d8eba70c709e4b","hwUuid":"b0bee82061704417a0242a9f5aaa5b2a",
	//"hwHeader":"374dbfd935354d4c8ac11f9850db1eb3","hwUid":"2b8b169c4ecd4bce9aeb9eefd2ccd064","hwInfo":"晚安了",
	//"creator":"2b8b169c4ecd4bce9aeb9eefd2ccd064","hwAddTime":"2016-03-15 22:26:16","criticNum":"0","ClassId":"bbe15010af65406d99aaf6ce54f12b3b"}
	//作业布置 0,日程发布 1，班级通知 2,作息发布 3，值日表 4,校园媒体
	public String classId; //班级id
	public String hasRead;//是否已读
	public String creator; //创建id
	/**
	 * Both classId and ClassId exist because the sample JSON carries both keys; keep the two in
	 * sync when filling one by hand.
	 */
	public String ClassId; //班级id
	public String delete;
	//班级通知
	public String isSystem;
	public String noticStatus;//通知状态
	
	
	
	public int criticNum; //点评个数
	public int noReadNum; //未读个数
	public int hasReadNum; //已读个数
	
	public String pic1;
	public String pic2;
	public String sid; //学生iD
	public String sName;
	public String studentName;
	public String studentId;
	

	public String hwArea; //全班 半班
	
	public String  hwAddTime; //添加时间
	public String  hwClassName; //班级名称
	public String  hwCode; //科目
	
	public String  hwHeadImg; //科目头像
	public String  hwHeader; //消息的封面
	public String  hwInfo;  //消息内容
	public String  hwPic; //消息图片
	public String  hwTeacherName; //老师姓名
	public String  hwUid; //老师id
	public String  hwUuid; //点评 需要
	/**
	 * homeworkVoice and VoiceLength start as empty strings, while voiceUrl and voiceLength start
	 * as null; check for both when reading voice data.
	 */
	public String homeworkVoice = "";
	public String VoiceLength = "";
	public String voiceUrl;
	public String voiceLength;

	public String userId;
	public String userName;
	public String userImgUrl;
	public String pid;
	
	public String noticClassName; //班级名称
	public String noticContent; //内容
	public String noticCreateTime; //时间
	public String noticPicImg; //图片
	public String noticTeacherName; //老师
	public String isTop; //是否置顶
	public String noticUserId;
	public String noticUserImg;
	public String noticeType;//通知类型，是一条通知，还是一个文件
	

	/**
	 * These counts are strings that default to empty, not "0"; parse them with care.
	 */
	public String Nocompleted = ""; //未完成数
	public String Completed = ""; // 已完成数
	
	public String s_comment = ""; //作业点评数量
	
	/**
	 * This type code is a string, and its meaning depends on the comment list here; 9 is comments,
	 * and 7 and 8 are not listed.
	 */
	public String type;//0-作业布置;1-日程发布;2-班级通知;3-作息发布;4-值日表;5-校园媒体;6-作业点评; 9-评论

    public String noticId;//班级通知的ID

    public String teacherId;

    public String subjectId;
    
    public String title;

    public String subjectName;

    /**
     * The string "0" means no check-in is required; any change to the default turns check-in on
     * for every new item.
     */
    public String isNeedTime = "0"; //是否时间打卡

    public String isNeedPic = "0";   //是否图片打卡

    public int slimit = 0; //点赞数

    public boolean hasMore = false; //是否显示更多班级评论

    /**
     * The list is created eagerly, so it is never null unless it is set to null explicitly.
     */
    public ArrayList<ClassComment> classCommments = new ArrayList<>();
    public boolean hasClickMore = false;
    public boolean isBroadCast = false;
    public boolean isOpen = true; //作息表 话题等伸缩 

    /**
     * noticType and noticeType are separate fields; setting one does not update the other.
     */
    public String noticType;

    // 是否展开子布局
    public boolean open;
}
