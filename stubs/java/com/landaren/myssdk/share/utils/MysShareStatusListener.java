package com.landaren.myssdk.share.utils;

/**
 * Stand-in for the community app share SDK's listener of a share.
 */
public interface MysShareStatusListener {
    void onShareStart();

    void onShareSuccess();

    void onShareCancel();

    void onShareError(int code);
}
