package com.landaren.hoyolab.share.core.listener;

/**
 * Stand-in for the overseas community app share SDK's listener of a share.
 */
public interface HoYoShareStatusListener {
    void onShareStart();

    void onShareSuccess();

    void onShareCancel();

    void onShareError(int code);
}
