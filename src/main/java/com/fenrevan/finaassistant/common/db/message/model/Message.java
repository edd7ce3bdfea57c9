package com.fenrevan.finaassistant.common.db.message.model;

import java.io.Serializable;

/**
 * 消息中心-----消息记录实体类
 */
public class Message implements Serializable {
    //本地数据库主键
    public long UserMessageId;
    //用户账号
    public String UserId;
    //消息发送者ID
    public String fromId;
    //消息ID
    public String MessageId;
    //群组ID
    public String GroupId;
    //消息内容
    public String MsgContent;
    //消息创建时间
    public String CreateTime;
    //客户端消息ID
    public String ClientMsgId;
    //消息类型
    public int Type;
    //消息状态
    public int Status;

    /**
     * All fields stay at their defaults: strings null, and UserMessageId, Type and Status 0.
     */
    public Message() {
    }

    /**
     * 构造函数
     * @param UserId 用户账号
     * @param fromId 消息发送者ID
     * @param MessageId 消息ID
     * @param GroupId 群组ID
     * @param MsgContent 消息内容
     * @param CreateTime 消息创建时间
     * @param ClientMsgId 客户端消息ID
     * @param Type 消息类型
     */
    public Message(String UserId,String fromId,String MessageId,String GroupId,String MsgContent,String CreateTime,String ClientMsgId,int Type) {
        // Sets every field except UserMessageId and Status, which stay 0. Use the nine-argument
        // form when the status must be something other than 0.
        this.UserId = UserId;
        this.fromId = fromId;
        this.MessageId = MessageId;
        this.GroupId = GroupId;
        this.MsgContent = MsgContent;
        this.CreateTime = CreateTime;
        this.ClientMsgId = ClientMsgId;
        this.Type = Type;
    }

    /**
     * 构造函数
     * @param UserId 用户账号
     * @param fromId 消息发送者ID
     * @param MessageId 消息ID
     * @param GroupId 群组ID
     * @param MsgContent 消息内容
     * @param CreateTime 消息创建时间
     * @param ClientMsgId 客户端消息ID
     * @param Type 消息类型
     * @param Status 消息状态
     */
    public Message(String UserId,String fromId,String MessageId,String GroupId,String MsgContent,String CreateTime,String ClientMsgId,int Type,int Status) {
        // Same as the eight-argument form plus Status. UserMessageId still stays 0.
        this.UserId = UserId;
        this.fromId = fromId;
        this.MessageId = MessageId;
        this.GroupId = GroupId;
        this.MsgContent = MsgContent;
        this.CreateTime = CreateTime;
        this.ClientMsgId = ClientMsgId;
        this.Type = Type;
        this.Status = Status;
    }
}
