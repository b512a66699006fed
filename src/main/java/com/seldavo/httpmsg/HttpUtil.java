/*
 * Builds endpoint URLs for the app's servers. Two private helpers look up a named server through
 * the ServerManager singleton and form a base from the http scheme, its address and its port. Each
 * public method appends a fixed path to one of these bases, except two that return fixed page
 * addresses. The lookup runs on every call, so a server change in ServerManager takes effect the
 * next time a URL is built.
 */
package com.seldavo.httpmsg;

import com.seldavo.bean.ServerInfo;
import com.seldavo.config.ServerManager;

public class HttpUtil {
    /**
     * Resolves the web-app server name first, then its address and port. For port 8080 the base
     * ends in :8080 with no trailing slash, which is why every appended path starts with a slash.
     */
    private static String getPreUrl() {
        String serverName = ServerManager.getInstance().getWebAppServerName();
        ServerInfo serverInfo = ServerManager.getInstance().getServerInfoByName(
                serverName);
        String url = "http://" + serverInfo.getServerAddress() + ":"
                + serverInfo.getServerPort();
        return url;
    }

    /**
     * Built the same way as getPreUrl but keyed by the real-time bus server name. Only the
     * modify-followed-line, followed-lines, bus-position and same-line-users endpoints use it.
     */
    private static String getRTBusPreUrl() {
        String serverName = ServerManager.getInstance().getRTBusServerName();
        ServerInfo serverInfo = ServerManager.getInstance().getServerInfoByName(
                serverName);
        String url = "http://" + serverInfo.getServerAddress() + ":"
                + serverInfo.getServerPort();
        return url;
    }

    // 法律声明页面地址
    public static String getProtocolUrl() {
        // Fixed address that does not depend on ServerManager or on which server is configured.
        String url = "http://www.transitapp.example/law.html";
        return url;
    }

    // "什么是雷达" 页面地址
    public static String getRadarDescryptUrl() {
        // Also fixed, so changing the configured servers does not affect it.
        String url = "http://www.transitapp.example/whatisradar.html";
        return url;
    }

    // 发表话题
    public static String getCreateTopicUrl() {
        // For example, with a web-app base ending in :8080 this returns that base followed by
        // /createtopic.
        String url = getPreUrl();
        url += "/createtopic";
        return url;
    }

    // 获取我的发表话题
    public static String getGetCreateTopicsUrl() {
        // The path is appended as a literal, so it must match the server's route exactly,
        // including case.
        String url = getPreUrl();
        url += "/getcreatetopics";
        return url;
    }

    // 获取已经参与话题列表
    public static String getJoinedTopicUrl() {
        String url = getPreUrl();
        url += "/getjointopics";
        return url;
    }

    // 话题列表获取
    public static String getGetTopicListUrl() {
        String url = getPreUrl();
        url += "/gettopicslist";
        return url;
    }

    // 获取话题评论列表
    public static String getCommentInfoUrl() {
        // Uses the same web-app base as the topic endpoints above. Only the path segment differs.
        String url = getPreUrl();
        url += "/getcommentinfo";
        return url;
    }

    // 点赞
    public static String getCommentLikeUrl() {
        String url = getPreUrl();
        url += "/comment";
        return url;
    }

    // 获取话题信息
    public static String getTopicInfoUrl() {
        String url = getPreUrl();
        url += "/gettopicinfo";
        return url;
    }

    // 获取用户简化信息列表
    public static String getSmallUserInfosUrl() {
        String url = getPreUrl();
        url += "/getsmalluserinfos";
        return url;
    }

    // 删除我发布的话题
    public static String getDeleteTopicUrl() {
        String url = getPreUrl();
        url += "/deltopic";
        return url;
    }

    // 举报话题和评论
    public static String getReportUrl() {
        String url = getPreUrl();
        url += "/report";
        return url;
    }

    // 设置/取消黑名单
    public static String getBlackUrl() {
        String url = getPreUrl();
        url += "/modifyblacklist";
        return url;
    }

    // 获取聊天对象列表
    public static String getContactsUrl() {
        String url = getPreUrl();
        url += "/getcontactslist";
        return url;
    }

    // 检查人人聊天话题是否有新 发布
    public static String getCheckNewTopicUrl() {
        String url = getPreUrl();
        url += "/checknewtopics";
        return url;
    }

    // 获取身边的瓶子
    public static String getBottleUrl() {
        // A fresh lookup on each call, so the result reflects whatever web-app server is
        // configured right now.
        String url = getPreUrl();
        url += "/getbottle";
        return url;
    }

    // 更新用户GPS坐标
    public static String getUpdateCoordUrl() {
        String url = getPreUrl();
        url += "/updatecoord";
        return url;
    }

    // 更新用户周边wifi列表
    public static String getUpdateWifiUrl() {
        String url = getPreUrl();
        url += "/updatewilist";
        return url;
    }

    // 更新bluetooth列表
    public static String getUpdateBtUrl() {
        String url = getPreUrl();
        url += "/updatebtlist";
        return url;
    }

    // 雷达开关
    public static String getRadarCtlUrl() {
        String url = getPreUrl();
        url += "/radarctl";
        return url;
    }

    // 获取车站列表
    public static String getStationListUrl() {
        String url = getPreUrl();
        url += "/getstationlist";
        return url;
    }

    // 获取车站雷达附近用户列表
    public static String getStationUserListUrl() {
        String url = getPreUrl();
        url += "/getstationuserlist";
        return url;
    }

    // 用户follow操作
    public static String getFollowCtlUrl() {
        String url = getPreUrl();
        url += "/followuserctl";
        return url;
    }

    // 获取车站所具有的线路
    public static String getStationBuslines() {
        // Unlike most methods here its name lacks a Url suffix, but the URL is built identically
        // on the web-app base.
        String url = getPreUrl();
        url += "/getstationbuslines";
        return url;
    }

    // 关注线路的 操作
    public static String getFollowBuslineCtl() {
        String url = getPreUrl();
        // Follow and unfollow of lines goes to the web-app server, while the modify call below
        // goes to the real-time bus server.
        url += "/followbuslinectl";
        return url;
    }

    // 修改用户关注线路
    public static String getModifyFollowLine() {
        // Uses the real-time bus base, so this endpoint and followbuslinectl can resolve to
        // different hosts and ports.
        String url = getRTBusPreUrl();
        url += "/modifyfollowline";
        return url;
    }

    // 获取以及关注的线路
    public static String getHasFollowedBuslines() {
        // Reads followed lines from the web-app server, whereas getFollowedLines below asks the
        // real-time bus server.
        String url = getPreUrl();
        url += "/getfollowbuslines";
        return url;
    }

    // 实时公交获取关注线路信息
    public static String getFollowedLines() {
        String url = getRTBusPreUrl();
        url += "/getfollowlines";
        return url;
    }

    // 实时公交获取车辆位置
    public static String getBusPos() {
        // Real-time bus base as well, so bus positions come from the same host as the
        // followed-lines data.
        String url = getRTBusPreUrl();
        url += "/getbuspos";
        return url;
    }

    // 获取附近用户列表
    public static String getNearUserList() {
        String url = getPreUrl();
        url += "/getnearuserlist";
        return url;
    }

    // 获取同线路用户列表
    public static String getSameLineUsers() {
        // The only user-list endpoint built on the real-time bus base; the near, station and tribe
        // user lists use the web-app base.
        String url = getRTBusPreUrl();
        url += "/getsamelineusers";
        return url;
    }

    // 获取用户信息
    public static String getUserInfoUrl() {
        String url = getPreUrl();
        url += "/getuserinfo";
        return url;
    }

    // 设置用户信息
    public static String modifyUserInfoUrl() {
        // Named modify but appends /setuserinfo. Like every method here it only builds the URL,
        // and the caller chooses the HTTP method.
        String url = getPreUrl();
        url += "/setuserinfo";
        return url;
    }

    // 获取车站侦听参数
    public static String getRadarParamUrl() {
        String url = getPreUrl();
        url += "/getradarparam";
        return url;
    }

    // 设置用户车站侦听参数
    public static String setRadarParamUrl() {
        // Pairs with getRadarParamUrl above on the same web-app base; only the path differs.
        String url = getPreUrl();
        url += "/setradarparam";
        return url;
    }

    // 获取附近的部落列表
    public static String getNearTribeListUrl() {
        String url = getPreUrl();
        url += "/getneartribelist";
        return url;
    }

    // 获取某一个部落的用户列表
    public static String getTribeUserListUrl() {
        // Both tribe endpoints share the web-app base, so a list of nearby tribes and a tribe's
        // user list always resolve to the same host.
        String url = getPreUrl();
        url += "/gettribeuserlist";
        return url;
    }
}
