/*
 * Serializable holder for one appointment, covering the appointment and patient ids, the patient's
 * name, sex and age codes, and the appointment content. It also holds a remind flag and the date
 * and time as separate strings. Values are copied in and out unchecked, so the text formats are
 * whatever the caller stores.
 */
package com.hp.model;

import java.io.Serializable;

/**
 * 
 * 描述：预约记录<br>
 */
public class MyAppointRecordModel implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private int appointId;    // 预约id
    private int patientId;    // 病人id
    private String patientName;    // 病人姓名
    private int patientSex;    // 病人性别（0女，1男）
    private int patientAge;    // 病人年龄
    private String appointContent;    // 预约内容
    /**
     * An int flag rather than a boolean, where 1 means remind; any other value, including the
     * default 0, is not a reminder request.
     */
    private int isRemind;    // 是否提醒（1是）
    /**
     * Date and time are stored apart, so code that shows or sorts by the full moment must combine
     * both.
     */
    private String appointDate;    // 预约日期
    private String appointTime;    // 预约时间
    public int getAppointId() {
        return appointId;
    }
    public void setAppointId(int appointId) {
        this.appointId = appointId;
    }
    public int getPatientId() {
        return patientId;
    }
    public void setPatientId(int patientId) {
        this.patientId = patientId;
    }
    public String getPatientName() {
        return patientName;
    }
    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }
    public int getPatientSex() {
        return patientSex;
    }
    public void setPatientSex(int patientSex) {
        this.patientSex = patientSex;
    }
    public int getPatientAge() {
        return patientAge;
    }
    public void setPatientAge(int patientAge) {
        this.patientAge = patientAge;
    }
    public String getAppointContent() {
        return appointContent;
    }
    public void setAppointContent(String appointContent) {
        this.appointContent = appointContent;
    }
    public int getIsRemind() {
        return isRemind;
    }
    public void setIsRemind(int isRemind) {
        this.isRemind = isRemind;
    }
    public String getAppointDate() {
        return appointDate;
    }
    public void setAppointDate(String appointDate) {
        this.appointDate = appointDate;
    }
    public String getAppointTime() {
        return appointTime;
    }
    public void setAppointTime(String appointTime) {
        this.appointTime = appointTime;
    }
}
