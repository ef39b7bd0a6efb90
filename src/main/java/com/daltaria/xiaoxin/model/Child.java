package com.daltaria.xiaoxin.model;

import java.io.Serializable;

/**
 * 孩子（学生）信息：宝宝在线、一卡通
 */
public class Child implements Serializable {

	public String studentId;
	public String name;
	public String classId;
	public String className;
	public String classType;// "1" 公共区域
	public String userType;// "1" 家长（直播要查开通状态）
	public String classLocation;
	public String schoolId;
	public String schoolName;
	public String schoolIPAndPort;// 一卡通服务器地址
	public String academicCode;// 学号
	public String cardNumber;// 卡号
	public String cardStatus;// 卡状态 "1" 正常 "2" 挂失
	public String walletFare;// 余额（分）
	public String payType;
	public String payTypeName;
	public String remainTime;// 剩余天数
	public Integer s_status;// 1 已开通 2 过期
	public String money;
	public String incrementerviceId;
	public String firstTerm;
	public String secondTerm;
	public String endTime;
	public String renew;
	public String iscustom;
	public String timenum;
	public String openStartTimeFirst;
	public String openEndTimeFirst;
	public String openStartTimeSecond;
	public String openEndTimeSecond;
	public String openStartTimeThird;
	public String openEndTimeThird;
	public String ischecked = "0";
	public int resImg;

	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassType() {
		return classType;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getClassLocation() {
		return classLocation;
	}

	public void setClassLocation(String classLocation) {
		this.classLocation = classLocation;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getSchoolIPAndPort() {
		return schoolIPAndPort;
	}

	public void setSchoolIPAndPort(String schoolIPAndPort) {
		this.schoolIPAndPort = schoolIPAndPort;
	}

	public String getAcademicCode() {
		return academicCode;
	}

	public void setAcademicCode(String academicCode) {
		this.academicCode = academicCode;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getCardStatus() {
		return cardStatus;
	}

	public void setCardStatus(String cardStatus) {
		this.cardStatus = cardStatus;
	}

	public String getWalletFare() {
		return walletFare;
	}

	public void setWalletFare(String walletFare) {
		this.walletFare = walletFare;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getRemainTime() {
		return remainTime;
	}

	public void setRemainTime(String remainTime) {
		this.remainTime = remainTime;
	}

	public Integer getS_status() {
		return s_status;
	}

	public void setS_status(int s_status) {
		this.s_status = s_status;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getIncrementerviceId() {
		return incrementerviceId;
	}

	public void setIncrementerviceId(String incrementerviceId) {
		this.incrementerviceId = incrementerviceId;
	}

	public String getFirstTerm() {
		return firstTerm;
	}

	public void setFirstTerm(String firstTerm) {
		this.firstTerm = firstTerm;
	}

	public String getSecondTerm() {
		return secondTerm;
	}

	public void setSecondTerm(String secondTerm) {
		this.secondTerm = secondTerm;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getRenew() {
		return renew;
	}

	public void setRenew(String renew) {
		this.renew = renew;
	}

	public String getIscustom() {
		return iscustom;
	}

	public void setIscustom(String iscustom) {
		this.iscustom = iscustom;
	}

	public String getTimenum() {
		return timenum;
	}

	public void setTimenum(String timenum) {
		this.timenum = timenum;
	}

	public String getOpenStartTimeFirst() {
		return openStartTimeFirst;
	}

	public void setOpenStartTimeFirst(String openStartTimeFirst) {
		this.openStartTimeFirst = openStartTimeFirst;
	}

	public String getOpenEndTimeFirst() {
		return openEndTimeFirst;
	}

	public void setOpenEndTimeFirst(String openEndTimeFirst) {
		this.openEndTimeFirst = openEndTimeFirst;
	}

	public String getOpenStartTimeSecond() {
		return openStartTimeSecond;
	}

	public void setOpenStartTimeSecond(String openStartTimeSecond) {
		this.openStartTimeSecond = openStartTimeSecond;
	}

	public String getOpenEndTimeSecond() {
		return openEndTimeSecond;
	}

	public void setOpenEndTimeSecond(String openEndTimeSecond) {
		this.openEndTimeSecond = openEndTimeSecond;
	}

	public String getOpenStartTimeThird() {
		return openStartTimeThird;
	}

	public void setOpenStartTimeThird(String openStartTimeThird) {
		this.openStartTimeThird = openStartTimeThird;
	}

	public String getOpenEndTimeThird() {
		return openEndTimeThird;
	}

	public void setOpenEndTimeThird(String openEndTimeThird) {
		this.openEndTimeThird = openEndTimeThird;
	}

	public String getIschecked() {
		return ischecked;
	}

	public void setIschecked(String ischecked) {
		this.ischecked = ischecked;
	}

	public int getResImg() {
		return resImg;
	}

	public void setResImg(int resImg) {
		this.resImg = resImg;
	}
}
