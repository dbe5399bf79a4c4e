package com.landaren.hoyolab.share.common.bean;

import java.util.List;

/**
 * Stand-in for the overseas community app share SDK's post content.
 */
public class ContentBean {
    public String text;
    public List<String> img;
    public List<LinkBean> linkBean;
}
