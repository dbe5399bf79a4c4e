package com.landaren.hoyolab.share.common.bean;

/**
 * Stand-in for the overseas community app share SDK's link of a post.
 */
public class LinkBean {
    public String linkUrl;
    public String linkContent;
}
