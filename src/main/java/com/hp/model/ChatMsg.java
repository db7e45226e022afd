/*
 * Mutable holder for one message in a question's conversation, recording who sent it, what kind of
 * content it holds, the content itself, the voice length and image source details. The askType
 * code decides how content is read: as text, as a file url or local path, or as record details.
 * loadType says whether an image is loaded from the network or from saveFilePath.
 */
package com.hp.model;

/**
 * 
 * 描述：问答详情中的一条对话<br>
 */
public class ChatMsg
{
    private String time;    // 发送时间
    private int askPeople;    // 发送人（1医生自己，2患者）
    private int askType;    // 内容类型（1文字，2语音，3图片，4病历）
    private String content;    // 文字、文件url或本地路径、病历信息
    private float seconds;    // 语音秒数
    private String saveFilePath;    // 图片本地路径
    /**
     * The default false means a message whose flag is never set is treated as a local image.
     */
    private boolean loadType;    // 图片加载方式（true网络加载，false本地加载）
    private String doctorHeadUri;    // 医生头像url
    public String getTime() {
        return time;
    }
    public void setTime(String time) {
        this.time = time;
    }
    public int getAskPeople() {
        return askPeople;
    }
    public void setAskPeople(int askPeople) {
        this.askPeople = askPeople;
    }
    public int getAskType() {
        return askType;
    }
    public void setAskType(int askType) {
        this.askType = askType;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public float getSeconds() {
        return seconds;
    }
    public void setSeconds(float seconds) {
        this.seconds = seconds;
    }
    public String getSaveFilePath() {
        return saveFilePath;
    }
    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }
    public boolean getLoadType() {
        return loadType;
    }
    public void setLoadType(boolean loadType) {
        this.loadType = loadType;
    }
    public String getDoctorHeadUri() {
        return doctorHeadUri;
    }
    public void setDoctorHeadUri(String doctorHeadUri) {
        this.doctorHeadUri = doctorHeadUri;
    }
}
