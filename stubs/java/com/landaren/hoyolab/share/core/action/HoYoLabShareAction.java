package com.landaren.hoyolab.share.core.action;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.landaren.hoyolab.share.common.bean.ContentBean;
import com.landaren.hoyolab.share.common.bean.LinkBean;
import com.landaren.hoyolab.share.common.bean.ShareType;
import com.landaren.hoyolab.share.core.listener.HoYoShareStatusListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's overseas community app share SDK (not served). The app is present
 * when its package PACKAGE is installed. A share hands the post (its kind, content, images,
 * links, topics and ids as extras of an ACTION_SEND intent) to the app and answers start and
 * success through the listener; without the app it answers an error.
 */
public class HoYoLabShareAction {
    public static final String PACKAGE = "com.landaren.hoyolab";
    private static final int ERROR_NOT_INSTALLED = -1;

    private final Activity activity;
    private final Intent intent = new Intent(Intent.ACTION_SEND).setPackage(PACKAGE);

    public HoYoLabShareAction(Activity activity) {
        this.activity = activity;
    }

    public boolean isHoYoLABInstalled() {
        try {
            activity.getPackageManager().getPackageInfo(PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public HoYoLabShareAction setShareType(ShareType type) {
        intent.putExtra("type", type.name());
        return this;
    }

    public HoYoLabShareAction setTitle(String title) {
        intent.putExtra("title", title);
        return this;
    }

    public HoYoLabShareAction setContent(ContentBean content) {
        intent.putExtra("text", content.text);
        if (content.img != null) {
            intent.putStringArrayListExtra("images", new ArrayList<>(content.img));
        }
        if (content.linkBean != null) {
            ArrayList<String> links = new ArrayList<>();
            for (LinkBean link : content.linkBean) {
                links.add(link.linkContent + " " + link.linkUrl);
            }
            intent.putStringArrayListExtra("links", links);
        }
        return this;
    }

    public HoYoLabShareAction setClassifyId(String classifyId) {
        intent.putExtra("classify", classifyId);
        return this;
    }

    public HoYoLabShareAction setTopicIds(List<String> topicIds) {
        intent.putStringArrayListExtra("topics", new ArrayList<>(topicIds));
        return this;
    }

    public HoYoLabShareAction setPostId(String postId) {
        intent.putExtra("post", postId);
        return this;
    }

    public void share(HoYoShareStatusListener listener) {
        if (!isHoYoLABInstalled()) {
            listener.onShareError(ERROR_NOT_INSTALLED);
            return;
        }
        listener.onShareStart();
        Log.i("HoYoLabShareAction", "share to " + PACKAGE);
        activity.startActivity(intent);
        listener.onShareSuccess();
    }
}
