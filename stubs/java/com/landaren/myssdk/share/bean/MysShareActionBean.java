package com.landaren.myssdk.share.bean;

import java.util.List;

/**
 * Stand-in for the community app share SDK's beans: the kind of post and its content.
 */
public class MysShareActionBean {

    public enum ShareType { MIX, PIC, COMMENT, INSTANT, FORWARD }

    public static class ContentBean {
        public String text;
        public List<String> img;
        public List<LinkBean> linkBean;
    }

    public static class LinkBean {
        public String linkUrl;
        public String linkContent;
    }
}
