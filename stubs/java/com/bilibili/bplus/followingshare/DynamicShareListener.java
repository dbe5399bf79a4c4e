package com.bilibili.bplus.followingshare;

/**
 * Stand-in for the Bilibili share SDK's listener of a dynamic share.
 */
public interface DynamicShareListener {
    void onShareSuccess();

    void onShareFailed(int code, String msg);

    void onShareCancel();
}
