/*
 * Mutable holder for one pushed message, holding its id, the question or appointment it points to,
 * a type code, the text, the push time and the read state. The list adapter reads content, time
 * and state, and shows the unread marker only for state 2.
 */
package com.hp.model;

/**
 * 
 * 描述：推送消息<br>
 */
public class MessageModel
{
    private int messageId;    // 消息id
    private int messageDetailId;    // 消息对应的问题或预约id
    private int messageType;    // 消息类型（1问题，2预约，3通知，4已结束问题）
    private String messageContent;    // 消息内容
    private String messageTime;    // 推送时间
    /**
     * The default 0 is neither unread nor read, and it shows no unread marker in the list.
     */
    private int messageState;    // 消息状态（2未读，1已读）
    public int getMessageId() {
        return messageId;
    }
    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }
    public int getMessageDetailId() {
        return messageDetailId;
    }
    public void setMessageDetailId(int messageDetailId) {
        this.messageDetailId = messageDetailId;
    }
    public int getMessageType() {
        return messageType;
    }
    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }
    public String getMessageContent() {
        return messageContent;
    }
    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }
    public String getMessageTime() {
        return messageTime;
    }
    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }
    public int getMessageState() {
        return messageState;
    }
    public void setMessageState(int messageState) {
        this.messageState = messageState;
    }
}
