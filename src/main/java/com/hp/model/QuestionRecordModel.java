/*
 * Serializable data holder for one consultation question: who asked it (id, name, age, sex,
 * phone), whether it has been read, the question text with its content and module type codes, the
 * question and reply times, and the question id. The accessors only store and return values, so
 * unset fields keep Java's defaults: 0 for the ints and null for the strings and the list.
 * Implementing Serializable lets a record be passed as a Serializable extra between screens.
 */
package com.hp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 描述：问题内容<br>
 */
public class QuestionRecordModel implements Serializable
{
    /**
     * Fixed serialization id; keep it unchanged unless a field change makes older serialized forms
     * incompatible.
     */
    private static final long serialVersionUID = 1L;
    
    private int patientId;          // 用户id
    private String patientName;     // 病人姓名
    private int patientAge;         // 病人年龄
    /**
     * Kept as a raw int code; no mapping to a readable value is done in this class.
     */
    private int patientSex;         // 病人性别
    private int readState;         // 咨询是否已读
    private String patientNumber;         // 咨询患者的手机号
    
    /**
     * Holds Integer values, not record objects.
     */
    private List<Integer> patientMedicalRec; // 病人病历
    private String questionContent;  //问题内容
    private int contentType;        // 内容类型
    /**
     * Times are kept as strings; no format is enforced here.
     */
    private String questionTime;
    private int questionType;        // 问题的类型，判断是哪个模块的问题
    private int questionId;         // 问题ID
    private String replyTime;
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
    public int getPatientAge() {
        return patientAge;
    }
    public void setPatientAge(int patientAge) {
        this.patientAge = patientAge;
    }
    /**
     * Returns the same list reference that was set, so a caller that changes it changes this
     * record's list; the result is null until the setter is called.
     */
    public List<Integer> getPatientMedicalRec() {
        return patientMedicalRec;
    }
    public void setPatientMedicalRec(List<Integer> patientMedicalRec) {
        this.patientMedicalRec = patientMedicalRec;
    }
    public int getPatientSex() {
        return patientSex;
    }
    public void setPatientSex(int patientSex) {
        this.patientSex = patientSex;
    }
    public String getQuestionContent() {
        return questionContent;
    }
    public void setQuestionContent(String questionContent) {
        this.questionContent = questionContent;
    }
    public int getContentType() {
        return contentType;
    }
    public void setContentType(int contentType) {
        this.contentType = contentType;
    }
    public String getQuestionTime() {
        return questionTime;
    }
    public void setQuestionTime(String questionTime) {
        this.questionTime = questionTime;
    }
    public int getQuestionType() {
        return questionType;
    }
    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }
    public int getReadState() {
        return readState;
    }
    public void setReadState(int readState) {
        this.readState = readState;
    }
    public String getPatientNumber() {
        return patientNumber;
    }
    public void setPatientNumber(String patientNumber) {
        this.patientNumber = patientNumber;
    }
    public int getQuestionId() {
        return questionId;
    }
    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }
    public String getReplyTime() {
        return replyTime;
    }
    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }
}
