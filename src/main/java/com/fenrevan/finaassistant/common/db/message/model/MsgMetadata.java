package com.fenrevan.finaassistant.common.db.message.model;

import java.io.Serializable;

/**
 * 消息中心-----消息展示项 实体类
 */
public class MsgMetadata implements Serializable{
    //本地数据库主键
    public int MsgMetadataId;
    //用户账号  表示是哪个用户的消息展示项
    public String UserId;
    //群组ID
    public String GroupId;
    //群组名称
    public String GroupName;
    //群组类型
    public int GroupType;
    //公司名称
    public String CompanyName;
    //加群审核状态
    public int ApproveStatus;
    //最新消息ID
    public String LastedMsgId;
    //最新消息时间
    public String LastedMsgTime;
    //最新消息内容
    public String LastedMsgContent;
    //最新未读消息数量
    public int UnReadMsgCount;
    //群组创建时间
    public String CreateTime;
    //群图像
    public String Avatar;
    //群图像本地缓存
    public String AvatarCache;
    //最后读到的消息Id
    public String LastedReadMsgId;
    //最后阅读消息的时间
    public String LastedReadTime;
    //最新发消息人的姓名
    public String LastedMsgSenderName;

    /**
     * All strings stay null and all ints, including MsgMetadataId, stay 0.
     */
    public MsgMetadata() {}

    /**
     * 构造函数
     * @param UserId 用户账号
     * @param GroupId 群组ID
     * @param ApproveStatus 加群审核状态
     * @param LastedMsgId 最新消息ID
     * @param LastedMsgTime 最新消息时间
     * @param LastedMsgContent 最新消息内容
     * @param UnReadMsgCount 最新未读消息数量
     */
    public MsgMetadata(String UserId,String GroupId,int ApproveStatus,String LastedMsgId,String LastedMsgTime,String LastedMsgContent,int UnReadMsgCount) {
        // Fills only the group, approval and latest-message fields. GroupName, GroupType,
        // CompanyName, CreateTime, the avatar fields, the last-read fields and LastedMsgSenderName
        // stay null or 0.
        this.UserId = UserId;
        this.GroupId = GroupId;
        this.ApproveStatus =ApproveStatus;
        this.LastedMsgId = LastedMsgId;
        this.LastedMsgTime = LastedMsgTime;
        this.LastedMsgContent = LastedMsgContent;
        this.UnReadMsgCount = UnReadMsgCount;
    }

    /**
     * 构造函数
     * @param UserId 用户账号
     * @param GroupId 群组ID
     * @param LastedMsgId 最新消息ID
     * @param LastedMsgTime 最新消息时间
     * @param LastedMsgContent 最新消息内容
     * @param UnReadMsgCount 最新未读消息数量
     */
    public MsgMetadata(String UserId,String GroupId,String LastedMsgId,String LastedMsgTime,String LastedMsgContent,int UnReadMsgCount) {
        // Same as the seven-argument form except that ApproveStatus is not taken and stays 0.
        this.UserId = UserId;
        this.GroupId = GroupId;
        this.LastedMsgId = LastedMsgId;
        this.LastedMsgTime = LastedMsgTime;
        this.LastedMsgContent = LastedMsgContent;
        this.UnReadMsgCount = UnReadMsgCount;
    }

    /**
     * 构造函数
     */
    public MsgMetadata(String UserId, String GroupId, String GroupName, int GroupType, String CompanyName, int ApproveStatus, String LastedMsgId, String LastedMsgTime, String LastedMsgContent, int UnReadMsgCount, String CreateTime) {
        // Fullest form. Avatar, AvatarCache, LastedReadMsgId, LastedReadTime and
        // LastedMsgSenderName still stay null, and MsgMetadataId stays 0.
        this.UserId = UserId;
        this.GroupId = GroupId;
        this.GroupName = GroupName;
        this.GroupType = GroupType;
        this.CompanyName = CompanyName;
        this.ApproveStatus = ApproveStatus;
        this.LastedMsgId = LastedMsgId;
        this.LastedMsgTime = LastedMsgTime;
        this.LastedMsgContent = LastedMsgContent;
        this.UnReadMsgCount = UnReadMsgCount;
        this.CreateTime = CreateTime;
    }


}
