/*
 * Each share's fields travel as intent extras under the setters' key names, and the share is
 * logged under the ShareSDK tag with the platform name, the target package and, when an image path
 * is set, that file's size in bytes.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

/**
 * Stand-in for a ShareSDK platform: its client is valid when its app's package is installed; a
 * share hands the params over to that app (an ACTION_SEND intent to its package, the params as
 * extras) and answers through the listener, or answers an error when the app is missing.
 */
public class Platform {
    public static final int ACTION_SHARE = 9;

    private final Context context;
    private final String name;
    private final String packageName;
    private PlatformActionListener platformActionListener;

    Platform(Context context, String name, String packageName) {
        this.context = context;
        this.name = name;
        this.packageName = packageName;
    }

    public boolean isClientValid() {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public PlatformActionListener getPlatformActionListener() {
        return platformActionListener;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        platformActionListener = listener;
    }

    public void share(ShareParams params) {
        if (!isClientValid()) {
            if (platformActionListener != null) {
                platformActionListener.onError(this, ACTION_SHARE, new Throwable(name + ": " + packageName + " is not installed"));
            }
            return;
        }
        String image = params.values.getString("imagePath");
        Log.i("ShareSDK", name + " shares to " + packageName
                + (image == null ? "" : ", the image " + image + " of " + new File(image).length() + " bytes"));
        context.startActivity(new Intent(Intent.ACTION_SEND).setPackage(packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(params.values));
        if (platformActionListener != null) {
            platformActionListener.onComplete(this, ACTION_SHARE, new HashMap<>());
        }
    }

    /**
     * What a share carries, by field name.
     */
    public static class ShareParams {
        final Bundle values = new Bundle();

        public void setText(String text) {
            values.putString("text", text);
        }

        public void setTitle(String title) {
            values.putString("title", title);
        }

        public void setUrl(String url) {
            values.putString("url", url);
        }

        public void setTitleUrl(String titleUrl) {
            values.putString("titleUrl", titleUrl);
        }

        public void setSite(String site) {
            values.putString("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            values.putString("siteUrl", siteUrl);
        }

        public void setHashtag(String hashtag) {
            values.putString("hashtag", hashtag);
        }

        public void setQuote(String quote) {
            values.putString("quote", quote);
        }

        public void setShareType(int shareType) {
            values.putInt("shareType", shareType);
        }

        public void setImageData(Bitmap imageData) {
            values.putParcelable("imageData", imageData);
        }

        public void setImageUrl(String imageUrl) {
            values.putString("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            values.putString("imagePath", imagePath);
        }

        public void setImageArray(String[] imageArray) {
            values.putStringArray("imageArray", imageArray);
        }
    }
}
