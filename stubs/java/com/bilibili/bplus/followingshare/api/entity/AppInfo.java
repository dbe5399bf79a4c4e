package com.bilibili.bplus.followingshare.api.entity;

/**
 * Stand-in for the Bilibili share SDK's app info: the sharing app's client id, secret and topic.
 */
public class AppInfo {
    public final String clientId;
    public final String secret;
    public final String topicId;

    public AppInfo(String clientId, String secret, String topicId) {
        this.clientId = clientId;
        this.secret = secret;
        this.topicId = topicId;
    }
}
