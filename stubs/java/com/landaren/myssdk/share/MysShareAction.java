package com.landaren.myssdk.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.landaren.myssdk.share.bean.MysShareActionBean;
import com.landaren.myssdk.share.utils.MysShareStatusListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's community app share SDK (not served). A share hands the post (its
 * kind, content, images, links, topics and ids as extras of an ACTION_SEND intent) to the
 * community app, whose package is PACKAGE, and answers start and success through the listener;
 * without the app it answers an error.
 */
public class MysShareAction {
    public static final String PACKAGE = "com.landaren.mys";
    private static final int ERROR_NOT_INSTALLED = -1;

    private final Activity activity;
    private final Intent intent = new Intent(Intent.ACTION_SEND).setPackage(PACKAGE);

    public MysShareAction(Activity activity) {
        this.activity = activity;
    }

    public MysShareAction setShareType(MysShareActionBean.ShareType type) {
        intent.putExtra("type", type.name());
        return this;
    }

    public MysShareAction setContent(MysShareActionBean.ContentBean content) {
        intent.putExtra("text", content.text);
        if (content.img != null) {
            intent.putStringArrayListExtra("images", new ArrayList<>(content.img));
        }
        if (content.linkBean != null) {
            ArrayList<String> links = new ArrayList<>();
            for (MysShareActionBean.LinkBean link : content.linkBean) {
                links.add(link.linkContent + " " + link.linkUrl);
            }
            intent.putStringArrayListExtra("links", links);
        }
        return this;
    }

    public MysShareAction setTopicIds(List<String> topicIds) {
        intent.putStringArrayListExtra("topics", new ArrayList<>(topicIds));
        return this;
    }

    public MysShareAction setTitle(String title) {
        return put("title", title);
    }

    public MysShareAction setAppId(String appId) {
        return put("app_id", appId);
    }

    public MysShareAction setGameId(String gameId) {
        return put("game_id", gameId);
    }

    public MysShareAction setForumId(String forumId) {
        return put("forum", forumId);
    }

    public MysShareAction setPostId(String postId) {
        return put("post", postId);
    }

    public MysShareAction setInstantId(String instantId) {
        return put("instant", instantId);
    }

    public void share(MysShareStatusListener listener) {
        try {
            activity.getPackageManager().getPackageInfo(PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onShareError(ERROR_NOT_INSTALLED);
            return;
        }
        listener.onShareStart();
        Log.i("MysShareAction", "share to " + PACKAGE);
        activity.startActivity(intent);
        listener.onShareSuccess();
    }

    private MysShareAction put(String key, String value) {
        intent.putExtra(key, value);
        return this;
    }
}
