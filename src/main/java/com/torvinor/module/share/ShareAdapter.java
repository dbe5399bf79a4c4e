/*
 * Hides the ShareSDK logo right after the base authorize adapter finishes creating.
 */
package com.torvinor.module.share;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class ShareAdapter extends AuthorizeAdapter {

    @Override
    public void onCreate() {
        super.onCreate();
        hideShareSDKLogo();
    }


}
