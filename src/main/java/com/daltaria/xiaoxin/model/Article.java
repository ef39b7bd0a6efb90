package com.daltaria.xiaoxin.model;

import java.io.Serializable;

/**
 * 网校文章（也用于课件文件）
 */
public class Article implements Serializable {

	public String p_id;// 文章ID
	public String s_title;// 标题
	public String s_abstract;// 摘要
	public String s_pic;// 图片（课件时为本地路径）
	public String s_html;// h5连接
	public String s_url;// 文件地址
	public String s_type;// 类型
	public String s_tag;// 标签：活动、推荐
	public String s_author;// 作者
	public String s_creator;// 创建者（网校ID）
	public String s_creater_time;// 创建时间
	public String s_update_time;// 更新时间
	public String s_isdel;// "0" 未删除
	public int s_like_num;// 点赞数
	public int s_read_num;// 阅读数
	public int s_collect_num;// 收藏数
	public int s_comment_num;// 评论数
	public String platId;// 网校ID
	public String platName;// 网校名称
	public String platImg;// 网校头像
	public String isFollow;// 是否关注
	public String isTuiguang = "";// "推广"，普通文章为空
	public String likeId;// 点赞ID
	public String readId;// 阅读ID
	public String collectId;// 收藏ID
	public String commentId;// 评论ID
	public String f_groups_id;// 分组ID
	public String fileName = "";// 课件文件名
	public int fileSize;// 课件大小
	public int isLocalUpload;// 1 本地上传
}
