package com.landaren.hoyolab.share.common.bean;

/**
 * Stand-in for the overseas community app share SDK's kind of post.
 */
public enum ShareType { MIX, PIC, COMMENT }
