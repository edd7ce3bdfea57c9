/*
 * Route strings naming server handlers. Each has three dot-separated parts: the server type, the
 * handler and the method. They cover the initial gate query, the websocket connector
 * initialization and the chat operations: listing groups, sending, pinning, muting, reading
 * history and marking messages read.
 */
package com.fenrevan.finaassistant.ui.message.entity;

public interface Route {
    /**
     * 请求APP服务器连接
     */
    String QUERY = "gate.gateHandler.queryEntry";

    /**
     * 请求websocket服务连接
     */
    String INIT = "connector.entryHandler.init";

    /**
     * 请求群组列表
     */
    String GET_GROUPS = "chat.chatHandler.getGroups";
    /**
     * 请求群组信息
     */
    String GET_GROUP_INFO = "chat.chatHandler.getGroupInfo";

    /**
     * 发送新消息
     */
    String SEND = "chat.chatHandler.send";

    /**
     * 设置群组置顶
     */
    String TOP = "chat.chatHandler.top";

    /**
     * 设置群组免打扰
     */
    String DISTURBED = "chat.chatHandler.Disturbed";

    /**
     * 获取群组id
     */
    String GET_GROUPID = "chat.chatHandler.getGroupId";

    /**
     * 获取群聊天记录
     */
    String GET_MSG = "chat.chatHandler.getMsg";

    /**
     * 客户端信息发送
     */
    String WRITE_INFO = "chat.chatHandler.writeClientInfo";
    /**
     * 修改读取消息数量
     */
    String READ = "chat.chatHandler.read";
}
