package com.fenrevan.finaassistant.common.db.message.model;

import java.io.Serializable;

/**
 * 消息中心-----用户信息实体类
 */
public class User implements Serializable {
    //用户账号
    public String UserId;
    //用户姓名
    public String PersonName;
    //用户身份角色
    public int UserRole;
    //用户头像
    public String Avatar;
    //用户头像本地缓存
    public String AvatarCache;

    /**
     * 构造函数
     * @param UserId 用户账号
     * @param PersonName 用户姓名
     * @param UserRole 用户身份角色
     */
    public User(String UserId, String PersonName, int UserRole) {
        // Avatar and AvatarCache stay null.
        this.UserId = UserId;
        this.PersonName = PersonName;
        this.UserRole = UserRole;
    }

    /**
     * 构造函数
     * @param UserId 用户账号
     * @param PersonName 用户姓名
     * @param UserRole 用户身份角色
     * @param Avatar 用户头像
     */
    public User(String UserId, String PersonName, int UserRole,String Avatar) {
        // No constructor sets AvatarCache, so it stays null here too.
        this.UserId = UserId;
        this.PersonName = PersonName;
        this.UserRole = UserRole;
        this.Avatar=Avatar;
    }

    /**
     * All strings stay null and UserRole stays 0.
     */
    public User() {}
}
