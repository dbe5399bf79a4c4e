/*
 * Keeps a static, name-keyed set of ContentWebViewHolder objects and exposes them through one
 * facade: a caller creates a holder under a string name with init, then loads, shows, hides,
 * resizes, configures and closes it by that same name. Most public methods follow one path: check
 * the RuntimeDirector, return at once during a global auto-test run, report the call through
 * WebviewH5Log, reject an empty name, and post the real work to the main-thread handler. State is
 * shared through static fields: cacheContentWebViews maps names to holders, webviewNameList keeps
 * creation order for the lifecycle hide and show passes, and cacheUserAgents, defaultUa and the
 * two global user-agent fields decide the UA strings that getUserAgent returns and that new
 * holders get. Init must run for a name before its other calls do anything: the posted work looks
 * the holder up when it runs, and most calls drop an unknown name silently, while load logs an
 * error for it.
 */
package com.landaRen.sdk.webview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torvinor.support.basewebview.h5log.WebviewH5Log;
import com.torvinor.support.basewebview.h5log.WebviewType;
import com.landaRen.sdk.webview.common.utils.LogUtils;
import com.landaRen.sdk.webview.common.utils.UnityUtils;
import com.landaRen.sdk.webview.common.view.ContentWebView;
import com.landaRen.sdk.webview.framework.ContentWebViewHolder;
import com.landaRen.sdk.webview.framework.WebViewManager;
import com.landaRen.sdk.webview.module.preload.PreloadManager;
import com.landaRen.support.utils.StringUtils;
import com.landaren.combo.bridge.ITransferBridge;
import com.landaren.combo.bridge.TransferBridgeFactory;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.combo.interf.IWebViewModuleInternal;
import com.landaren.combo.utils.JSONHelper;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class MiHoYoWebview {
    /**
     * When this is set and isRedirect(i) is true for a method's own fixed index, that method
     * passes its arguments to invocationDispatch and returns that result instead of running its
     * body. Each static method here checks its own index first, and each anonymous Runnable and
     * the latch class check their own m__m field the same way.
     */
    public static RuntimeDirector m__m;
    /**
     * Holds the Listener last passed to setCallbackListener; each call replaces the previous one
     * rather than adding to it.
     */
    public static Listener listener;
    /**
     * Bound to the main looper when the class loads, so work posted from any thread runs on the UI
     * thread, in the order it was posted.
     */
    public static Handler mMainHandler = new Handler(Looper.getMainLooper());

    //webview名字列表，按照创建的顺序存储
    public static LinkedHashSet<String> webviewNameList = new LinkedHashSet<>();
    //webview缓存hashmap
    public static ConcurrentHashMap<String, ContentWebViewHolder> cacheContentWebViews = new ConcurrentHashMap<>();
    //webview对应的userAgent缓存hashmap
    public static ConcurrentHashMap<String, String> cacheUserAgents = new ConcurrentHashMap<>();

    /**
     * Set on the main thread each time a holder is created: to the global UA plus its suffix when
     * a global UA is set, otherwise to that holder's own UA. It therefore reflects the most
     * recently created holder. The volatile write is what the spin loops in init wait on from
     * other threads.
     */
    public static volatile String defaultUa;

    /**
     * Base UA that init gives to holders created after it is set. When it is empty,
     * doGetGlobalUserAgent fills it from a short-lived WebView, on demand from getGlobalUserAgent,
     * appendGlobalUserAgent or setGlobalUserAgentAppend.
     */
    public static volatile String globalUserAgent;
    /**
     * Suffix kept apart from the base. init and getGlobalUserAgent join the two, for example base
     * "S/1" and suffix " X" give "S/1 X". setGlobalUserAgent clears it to "" whenever the base is
     * replaced.
     */
    public static volatile String globalUserAgentAppendValue;

    /**
     * Loaded once at class initialisation. Its currentActivity() gives the Activity for init(name,
     * anim), doGetGlobalUserAgent and the preload overloads that take no Activity.
     */
    public static ITransferBridge mTransferBridge = TransferBridgeFactory.INSTANCE.loadITransferBridge();

    //已静音背景音乐的webview名字集合，隐藏时恢复背景音乐
    public static Set<String> bgmMuteWebViewSet = new CopyOnWriteArraySet<>();

    /**
     * Builds a holder on the Activity passed in, not on the bridge's current one, and reports
     * under WEBVIEW_TYPE_ACTIVITY_PARAM. It takes the same UA steps as init(name, anim), and the
     * name "preload_webview_name" reuses an existing holder instead of replacing it.
     */
    public static void init(@Nullable Activity activity, @Nullable String name) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, null, activity, name);
            return;
        }
        // During a global auto-test run the whole call does nothing, not even the report.
        if(isAutoTest()) {
            return;
        }
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_init", name, null, WebviewType.WEBVIEW_TYPE_ACTIVITY_PARAM);
        LogUtils.d(StringUtils.safeFormat("init:%s", name));
        // The report and the debug log come before this check, so calls with an empty name are
        // still recorded.
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            // Each anonymous Runnable in this class has its own redirect field and checks index 0
            // before its run body.
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                // Only the preload name is guarded against being created twice. Any other name
                // gets a new holder that overwrites its map entry, while its place in
                // webviewNameList stays as it was.
                if ("preload_webview_name".equals(name)) {
                    ContentWebViewHolder webViewHolder = cacheContentWebViews.get(name);
                    if (webViewHolder != null) {
                        return;
                    }
                }
                ContentWebViewHolder contentWebViewHolder = new ContentWebViewHolder(activity, name);
                cacheContentWebViews.put(name, contentWebViewHolder);
                webviewNameList.add(name);
                // A set global UA wins over the holder's own UA. For example globalUserAgent "G/2"
                // with a null suffix gives "G/2", and with suffix " K" gives "G/2 K". The same
                // string becomes defaultUa, so getUserAgent can return it for names that have no
                // cached entry.
                if (!TextUtils.isEmpty(globalUserAgent)) {
                    String ua = globalUserAgent + (globalUserAgentAppendValue == null ? "" : globalUserAgentAppendValue);
                    contentWebViewHolder.setUserAgent(ua);
                    defaultUa = ua;
                } else {
                    // With no global UA, defaultUa takes whatever this new holder reports, so the
                    // last init decides it.
                    defaultUa = contentWebViewHolder.getUserAgent();
                }
            }
        });
        //非主线程调用时，等待主线程创建完webview并写入defaultUa
        if (Looper.myLooper() != Looper.getMainLooper()) {
            while (TextUtils.isEmpty(defaultUa)) {
                //自旋等待
            }
        }
    }

    /**
     * Hands the callback to the holder's ContentWebView when the post runs. If no holder exists
     * under the name at that moment, the callback is dropped, so this call has to come after init
     * for the same name.
     */
    public static void setUniWebViewListener(@NonNull String name, @NonNull Function1<String, Unit> callback) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, null, name, callback);
            return;
        }
        if(isAutoTest()) {
            return;
        }
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_uniwebview_listener", name, null, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("set uniwebview listener:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        // A plain lambda, so unlike the anonymous Runnables it has no redirect check of its own.
        mMainHandler.post(() -> {
            ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
            LogUtils.d("set uniwebview listener");
            if (contentWebViewHolder == null) return;
            contentWebViewHolder.getContentWebView().setUniWebViewListener(callback);
        });
    }

    /**
     * 初始化webviewholder
     *
     * @param name
     */
    public static void init(@Nullable String name) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, null, name);
            return;
        }
        init(name, 3);
    }

    /**
     * 初始化webviewholder
     *
     * @param activity
     * @param name
     * @param anim     动画类型
     */
    public static void init(@Nullable Activity activity, @Nullable String name, int anim) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, null, activity, name, anim);
            return;
        }
        init(name, anim);
    }

    /**
     * Both activity and isBackForbidden are not used. Only name and anim reach init(name, anim).
     */
    public static void init(@Nullable Activity activity, @Nullable String name, int anim, boolean isBackForbidden) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, null, activity, name, anim, isBackForbidden);
            return;
        }
        init(name, anim);
    }
    /**
     * 初始化webviewholder
     *
     * @param name
     * @param anim 动画类型
     */
    public static void init(@Nullable final String name, final int anim) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            runtimeDirector.invocationDispatch(5, null, name, anim);
            return;
        }
        if(isAutoTest()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("anim_option", String.valueOf(anim));
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_init", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);

        LogUtils.d(StringUtils.safeFormat("init:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                // The Activity is read when the Runnable runs on the main thread, not when init
                // was called, so it is whichever Activity the bridge reports at that point.
                ContentWebViewHolder contentWebViewHolder = new ContentWebViewHolder(mTransferBridge.currentActivity(), name, anim);
                LogUtils.d("init contentWebViewHolder " + contentWebViewHolder);
                cacheContentWebViews.put(name, contentWebViewHolder);
                //记录做顺序用的信息
                webviewNameList.add(name);

                // Same UA choice as the other init overload. Example: globalUserAgent "G/2" and
                // suffix " K" give the holder "G/2 K", and defaultUa becomes "G/2 K".
                if (!TextUtils.isEmpty(globalUserAgent)) {
                    String ua = globalUserAgent + (globalUserAgentAppendValue == null ? "" : globalUserAgentAppendValue);
                    contentWebViewHolder.setUserAgent(ua);
                    defaultUa = ua;
                } else {
                    defaultUa = contentWebViewHolder.getUserAgent();
                }
            }
        });
        //非主线程调用时，等待主线程创建完webview并写入defaultUa
        if (Looper.myLooper() != Looper.getMainLooper()) {
            while (TextUtils.isEmpty(defaultUa)) {
                //自旋等待
            }
        }
    }

    /**
     * 页面加载
     *
     * @param name
     * @param url
     */
    public static void load(@NonNull final String name, @Nullable final String url) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            runtimeDirector.invocationDispatch(6, null, name, url);
            return;
        }
        if(isAutoTest()) {
            return;
        }
        LogUtils.d(StringUtils.safeFormat("load:%s,url:%s", name, url));
        HashMap<String, String> params = new HashMap<>();
        params.put("url", url);
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_load", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        // Checked after the report, so an empty url still shows in the report under "url" but is
        // never loaded.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                // init and load post to the same main handler, so a load issued right after init
                // from the same thread runs after the holder has been stored.
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder == null) {
                    LogUtils.e(StringUtils.safeFormat("the name %s does not init,please check it!!!", name));
                    return;
                }
                contentWebViewHolder.load(url);
            }
        });
    }

    /**
     * 隐藏当前控件
     *
     * @param name
     */
    public static void hide(@NonNull final String name) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            runtimeDirector.invocationDispatch(7, null, name);
            return;
        }
        if(isAutoTest()) {
            return;
        }
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_hide", name, null, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        // The unmute message goes out on the calling thread, before the empty-name check and
        // before the holder is hidden. The name is then removed, so a second hide of the same name
        // sends nothing more.
        if(bgmMuteWebViewSet.contains(name)) {
            UnityUtils.sendUnityMessage(name, "OnGetUniWebViewMessage","uniwebview://"+"unmutebgm");
            bgmMuteWebViewSet.remove(name);
        }
        LogUtils.d(StringUtils.safeFormat("hide:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                // A name with no holder is ignored without a log, unlike load.
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.hide();
                }
            }
        });
    }

    /**
     * 隐藏当前的webview
     */
    public static void hideDueToLifeCycle() {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
            runtimeDirector.invocationDispatch(8, null, ArrayHelper.EMPTY);
            return;
        }
        LogUtils.d("hideDueToLifeCycle");

        HashMap<String, String> params = new HashMap<>();
        // The name set is turned into JSON on the calling thread, so the report shows the names
        // known when the call was made, not when the post runs.
        params.put("webview_name_list", JSONHelper.INSTANCE.toJSONString(webviewNameList));
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_hide_due_to_life_cycle", null, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);

        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                // Copying first means the reversal never reorders the shared set. Example: holders
                // created A, B, C are visited C, B, A.
                List<String> webNameList = new ArrayList<>(webviewNameList);
                Collections.reverse(webNameList);
                for (String name : webNameList) {
                    ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                    // Holders that are already hidden are skipped and left in their current state.
                    if (contentWebViewHolder != null && !contentWebViewHolder.isHide()) {
                        contentWebViewHolder.hideDueToLifeCycle();
                    }
                }
            }
        });
    }

    /**
     * 显示当前的webview
     */
    public static void showDueToLifeCycle() {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
            runtimeDirector.invocationDispatch(9, null, ArrayHelper.EMPTY);
            return;
        }
        LogUtils.d("showDueToLifeCycle");

        HashMap<String, String> params = new HashMap<>();
        params.put("webview_name_list", JSONHelper.INSTANCE.toJSONString(webviewNameList));
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_show_due_to_life_cycle", null, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);

        // The delay is counted from this call. A hide, load or other call posted normally within
        // those 300 ms runs before this pass.
        mMainHandler.postDelayed(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                // Reads the shared set directly in creation order; holders hidden through hide()
                // are not picked up when their isHideDueToLifeCycle() is false.
                for (String name : webviewNameList) {
                    ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                    if (contentWebViewHolder != null && contentWebViewHolder.isHide()
                            && contentWebViewHolder.isHideDueToLifeCycle()) {
                        contentWebViewHolder.show();
                    }
                }
            }
        }, 300);
    }

    /**
     * 显示当前控件
     *
     * @param name
     */
    public static void show(@NonNull final String name) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(10)) {
            runtimeDirector.invocationDispatch(10, null, name);
            return;
        }
        if(isAutoTest()) {
            return;
        }
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_show", name, null, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("show:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                LogUtils.d("Runnable show:" + name + ",contentWebViewHolder:" + contentWebViewHolder);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.show();
                }
            }
        });
    }

    /**
     * 设置缩放
     *
     * @param name
     * @param enable
     */
    @SuppressWarnings("unused")
    public static void setZoomEnable(@Nullable final String name, final boolean enable) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(11)) {
            runtimeDirector.invocationDispatch(11, null, name, enable);
            return;
        }
        if(isAutoTest()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("enabled", enable + "");
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_zoom_enable", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);

        LogUtils.d(StringUtils.safeFormat("setZoomEnable:%s,enabled:%s", name, enable + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setZoomEnable(enable);
                }
            }
        });
    }

    /**
     * Boxed-Boolean twin of setZoomEnable. It checks redirect index 12 and reports under
     * "webview_invoke_set_zoom_enabled", but calls the same holder method.
     */
    public static void setZoomEnabled(@Nullable final String name, final Boolean enable) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(12)) {
            runtimeDirector.invocationDispatch(12, null, name, enable);
            return;
        }
        if(isAutoTest()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // String concatenation writes a null Boolean as the text "null" in the report.
        params.put("enabled", enable + "");
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_zoom_enabled", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);

        LogUtils.d(StringUtils.safeFormat("setZoomEnable:%s,enabled:%s", name, enable + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setZoomEnable(enable);
                }
            }
        });
    }

    public static void setShowSpinnerWhileLoading(@Nullable String name, Boolean showSpinner) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(13)) {
            runtimeDirector.invocationDispatch(13, null, name, showSpinner);
            return;
        }
    }

    public static void setShowSpinnerWhileLoading(@Nullable String name, boolean showSpinner) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(14)) {
            runtimeDirector.invocationDispatch(14, null, name, showSpinner);
            return;
        }
    }

    /**
     * 设置webview的坐标、大小
     *
     * @param name
     * @param x           webview控件在屏幕上横坐标
     * @param y           webview控件在屏幕上纵坐标
     * @param width       webview控件预期宽度
     * @param height      webview控件预测高度
     * @param unityWidth  unity控件预期宽度
     * @param unityHeight unity控件预测高度
     */
    public static void setFrame(@NonNull final String name, final int x, final int y, final int width, final int height, final int unityWidth, final int unityHeight) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(15)) {
            runtimeDirector.invocationDispatch(15, null, name, x, y, width, height, unityWidth, unityHeight);
            return;
        }
        if(isAutoTest()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // Each value goes into the report as its decimal string, for example x = 120 becomes
        // "120".
        params.put("x", x + "");
        params.put("y", y + "");
        params.put("width", width + "");
        params.put("height", height + "");
        params.put("unityWidth", unityWidth + "");
        params.put("unityHeight", unityHeight + "");
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_zoom_frame", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);

        LogUtils.d(StringUtils.safeFormat("setFrame:%s,x:%s,y:%s,width:%s,height:%s,unityWidth:%s,unityHeight:%s", name, x + "", y + "", width + "", height + "", unityWidth + "", unityHeight + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder == null) return;
                contentWebViewHolder.setFrame(x, y, width, height, unityWidth, unityHeight);
            }
        });
    }

    /**
     * 设置webview的坐标、大小
     *
     * @param name
     * @param x           webview控件在屏幕上横坐标
     * @param y           webview控件在屏幕上纵坐标
     * @param width       webview控件预期宽度
     * @param height      webview控件预测高度
     * @param unityWidth  unity控件预期宽度
     * @param unityHeight unity控件预测高度
     */
    public static void setFrame(@NonNull final String name, final Integer x, final Integer y, final Integer width, final Integer height, final Integer unityWidth, final Integer unityHeight) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(16)) {
            runtimeDirector.invocationDispatch(16, null, name, x, y, width, height, unityWidth, unityHeight);
            return;
        }
        if(isAutoTest()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("x", x + "");
        params.put("y", y + "");
        params.put("width", width + "");
        params.put("height", height + "");
        params.put("unityWidth", unityWidth + "");
        params.put("unityHeight", unityHeight + "");
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_zoom_frame", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);

        LogUtils.d(StringUtils.safeFormat("setFrame:%s,x:%s,y:%s,width:%s,height:%s,unityWidth:%s,unityHeight:%s", name, x + "", y + "", width + "", height + "", unityWidth + "", unityHeight + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder == null) return;
                contentWebViewHolder.setFrame(x, y, width, height, unityWidth, unityHeight);
            }
        });
    }

    /**
     * Unlike the setFrame overloads, this one goes through runOnMainThreadSafely. On the main
     * thread the holder is updated before the method returns; from another thread it is posted. An
     * Exception from the holder is reported instead of being thrown.
     */
    public static void setFrameSupportDynamicDpi(@NonNull final String name, final int webX, final int webY, final int webWidth, final int webHeight, final int unityWidth, final int unityHeight, final float dpiScale) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(17)) {
            runtimeDirector.invocationDispatch(17, null, name, webX, webY, webWidth, webHeight, unityWidth, unityHeight, dpiScale);
            return;
        }
        if(isAutoTest()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // The params map is left empty, so this report carries only the event key and the name,
        // and dpiScale appears in neither the report nor the log.
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_zoom_frame_suport_dpi", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);

        LogUtils.d(StringUtils.safeFormat("setFrameSupportDynamicDpi:%s,x:%s,y:%s,width:%s,height:%s,unityWidth:%s,unityHeight:%s",
                name, webX + "", webY + "", webWidth + "", webHeight + "", unityWidth + "", unityHeight + ""));

        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        runOnMainThreadSafely(() -> {
            ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
            if (contentWebViewHolder == null) return;
            contentWebViewHolder.setFrameSupportDynamicDpi(webX, webY, webWidth, webHeight, unityWidth, unityHeight, dpiScale);
        }, e -> {
            HashMap<String, String> exceptionParams = new HashMap<>();
            exceptionParams.put("exception_msg", e.toString());
            exceptionParams.put("function", "webview_invoke_set_zoom_frame_suport_dpi");
            WebviewH5Log.INSTANCE.h5Report("webview_exception_in_webactivity_report", name, exceptionParams, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        });
    }

    /**
     * Returns a value directly, so it cannot wait for posted work. When it is called on the main
     * thread during the same task that called init, it finds no holder, because init's Runnable
     * has not run yet.
     */
    public static String getNativeScreenInfo(@Nullable final String name) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(18)) {
            return (String) runtimeDirector.invocationDispatch(18, null, name);
        }
        if(isAutoTest()) {
            return "";
        }
        // This reads the holder map on the calling thread, not the main thread. It returns "" for
        // unknown or null names (ConcurrentHashMap.get would throw on a null key).
        if (name == null) return "";
        ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
        if (contentWebViewHolder == null) return "";
        return contentWebViewHolder.getNativeScreenInfo();
    }

    /**
     * 设置是否启用webview的弹性（拉不动的）
     *
     * @param name
     * @param enable
     */
    public static void setBouncesEnabled(@NonNull final String name, @NonNull final Boolean enable) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(19)) {
            runtimeDirector.invocationDispatch(19, null, name, enable);
            return;
        }
        if(isAutoTest()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("enabled", enable + "");
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_bounces_enabled", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);

        LogUtils.d(StringUtils.safeFormat("setBouncesEnabled:%s,enabled:%s", name, enable + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setBouncesEnabled(enable);
                }
            }
        });

    }

    /**
     * 设置是否启用webview的弹性（拉不动的）
     *
     * @param name
     * @param enable
     */
    public static void setBouncesEnabled(@NonNull final String name, final boolean enable) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(20)) {
            runtimeDirector.invocationDispatch(20, null, name, enable);
            return;
        }
        if(isAutoTest()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("enabled", enable + "");
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_bounces_enabled", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);

        LogUtils.d(StringUtils.safeFormat("setBouncesEnabled:%s,enabled:%s", name, enable + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setBouncesEnabled(enable);
                }
            }
        });

    }

    /**
     * 关闭一个webview
     *
     * @param name
     */
    public static void close(@NonNull final String name) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(21)) {
            runtimeDirector.invocationDispatch(21, null, name);
            return;
        }
        if(isAutoTest()) {
            return;
        }

        WebviewH5Log.INSTANCE.h5Report("webview_invoke_close", name, null, WebviewType.WEBVIEW_TYPE_ACTIVITY);

        LogUtils.d(StringUtils.safeFormat("close:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.close();
                }
            }
        });
    }

    /**
     * 设置是否启用webview的返回功能
     *
     * @param name
     * @param enable
     */
    public static void setBackButtonEnabled(@NonNull final String name, @NonNull final Boolean enable) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(22)) {
            runtimeDirector.invocationDispatch(22, null, name, enable);
            return;
        }
        if(isAutoTest()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("enabled", enable + "");
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_back_button_enabled", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);

        LogUtils.d(StringUtils.safeFormat("setBackButtonEnabled:%s,enabled:%s", name, enable + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setBackEnabled(enable);
                }
            }
        });

    }

    /**
     * 设置是否启用webview的返回功能
     *
     * @param name
     * @param enable
     */
    public static void setBackButtonEnabled(@Nullable final String name, final boolean enable) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(23)) {
            runtimeDirector.invocationDispatch(23, null, name, enable);
            return;
        }
        if(isAutoTest()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("enabled", enable + "");
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_back_button_enabled", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);

        LogUtils.d(StringUtils.safeFormat("setBackButtonEnabled:%s,enabled:%s", name, enable + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setBackEnabled(enable);
                }
            }
        });
    }

    /**
     * Appends ua to the global base on the main thread. Holders that already exist keep their UA;
     * only holders created by a later init, and getGlobalUserAgent, see the result.
     */
    public static void appendGlobalUserAgent(String ua) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(24)) {
            runtimeDirector.invocationDispatch(24, null, ua);
            return;
        }
        if(isAutoTest()) {
            return;
        }

        mMainHandler.post(() -> {
            // Example: base "S/1" and ua " Z" give "S/1 Z". The report carries the new base
            // without the separate suffix.
            if (!TextUtils.isEmpty(globalUserAgent)) {
                globalUserAgent = globalUserAgent + ua;

                HashMap<String, String> params = new HashMap<>();
                params.put("globalUserAgent", globalUserAgent);
                WebviewH5Log.INSTANCE.h5Report("webview_invoke_append_global_user_agent", null, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);
            } else {
                // The base is filled from a short-lived WebView first, so the appended text
                // follows the system UA. With no current Activity the base stays empty or null,
                // and the null check below then gives ua on its own.
                doGetGlobalUserAgent();
                globalUserAgent = (globalUserAgent == null ? "" : globalUserAgent) + ua;

                HashMap<String, String> params = new HashMap<>();
                params.put("globalUserAgent", globalUserAgent);
                WebviewH5Log.INSTANCE.h5Report("webview_invoke_append_global_user_agent", null, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);
            }
        });
    }

    /**
     * Replaces the suffix rather than adding to it; null becomes "". The base is filled first when
     * it is empty, so a later init or getGlobalUserAgent has a base to put the suffix after.
     */
    public static void setGlobalUserAgentAppend(String append) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(25)) {
            runtimeDirector.invocationDispatch(25, null, append);
            return;
        }
        if(isAutoTest()) {
            return;
        }
        mMainHandler.post(() -> {
            if (TextUtils.isEmpty(globalUserAgent)) {
                doGetGlobalUserAgent();
            }
            globalUserAgentAppendValue = append == null ? "" : append;

            HashMap<String, String> params = new HashMap<>();
            params.put("globalUserAgentAppendValue", globalUserAgentAppendValue);
            WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_global_user_agent_append", null, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        });
    }

    /**
     * 在webview当前的user agent后面追加一段UA，并且手动将其写入到缓存中，保证在调用getUserAgent不再是默认UA
     *
     * @param name
     * @param content
     */
    public static void appendUserAgent(@Nullable final String name, @Nullable final String content) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(26)) {
            runtimeDirector.invocationDispatch(26, null, name, content);
            return;
        }
        if(isAutoTest()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // An empty name is still reported, with userAgent "", and nothing is posted.
        if (nameIsNull(name)) {
            params.put("userAgent", "");
            WebviewH5Log.INSTANCE.h5Report("webview_invoke_append_user_agent", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);
            return;
        }
        mMainHandler.post(() -> {
            ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
            if (contentWebViewHolder != null) {
                // Example: holder UA "U/3" and content " C" give "U/3 C". A null holder UA counts
                // as "", so the result is just content. An unknown name writes nothing and sends
                // no report.
                String oldUa = contentWebViewHolder.getUserAgent();
                String newUa = (oldUa == null ? "" : oldUa) + content;
                cacheUserAgents.put(name, newUa);
                contentWebViewHolder.setUserAgent(newUa);
                params.put("userAgent", newUa);
                WebviewH5Log.INSTANCE.h5Report("webview_invoke_append_user_agent", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);
            }
        });
    }

    /**
     * 获取webview流程的user-agent
     *
     * @param name
     */
    public static String getUserAgent(@NonNull String name) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(27)) {
            return (String) runtimeDirector.invocationDispatch(27, null, name);
        }
        if(isAutoTest()) {
            return "";
        }

        HashMap<String, String> params = new HashMap<>();
        LogUtils.d(StringUtils.safeFormat("getUserAgent:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            params.put("userAgent", "");
            WebviewH5Log.INSTANCE.h5Report("webview_invoke_get_user_agent", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);
            return "";
        }

        // Entries exist only after setUserAgent, setUserAgentCloud or appendUserAgent, and
        // remove() does not clear them.
        if (cacheUserAgents.containsKey(name)) {
            params.put("userAgent", cacheUserAgents.get(name));
            WebviewH5Log.INSTANCE.h5Report("webview_invoke_get_user_agent", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);
            return cacheUserAgents.get(name);
        }
        params.put("userAgent", defaultUa);
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_get_user_agent", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        return defaultUa;
    }

    /**
     * 设置全局UserAgent
     *
     * @param userAgentStr
     */
    public static void setGlobalUserAgent(@NonNull String userAgentStr) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(28)) {
            runtimeDirector.invocationDispatch(28, null, userAgentStr);
            return;
        }
        globalUserAgent = userAgentStr;
        globalUserAgentAppendValue = "";

        HashMap<String, String> params = new HashMap<>();
        params.put("globalUserAgent", userAgentStr);
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_global_user_agent", null, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);
    }

    /**
     * Returns the global base plus its suffix, filling the base first when it is empty. Off the
     * main thread it posts the fill and spins until it has run; on the main thread it fills
     * directly. Example: base "S/1" and suffix " X" return "S/1 X", while the report carries only
     * "S/1".
     */
    @Nullable
    public static String getGlobalUserAgent() {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(29)) {
            return (String) runtimeDirector.invocationDispatch(29, null, ArrayHelper.EMPTY);
        }
        if(isAutoTest()) {
            return "";
        }
        if (TextUtils.isEmpty(globalUserAgent)) {
            // A new one-shot latch is made for each call, since it can never be reset.
            OnceSpinCountDownLatch countDownLatch = new OnceSpinCountDownLatch();
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mMainHandler.post(new Runnable() {
                    public static RuntimeDirector m__m;

                    @Override
                    public void run() {
                        RuntimeDirector runtimeDirector = m__m;
                        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                            runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                            return;
                        }
                        doGetGlobalUserAgent();
                        countDownLatch.countDown();
                    }
                });
                // Blocks this non-main thread until the posted Runnable has called countDown.
                // Waiting like this on the main thread would never end, which is why that branch
                // calls doGetGlobalUserAgent directly.
                countDownLatch.await();
            } else {
                doGetGlobalUserAgent();
            }
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("globalUserAgent", globalUserAgent);
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_get_global_user_agent", null, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        return globalUserAgent + (globalUserAgentAppendValue != null ? globalUserAgentAppendValue : "");
    }

    /**
     * Must run on the main thread, as WebView methods require, and each caller ensures it by
     * posting or by checking the looper. It borrows a WebView for the current Activity from
     * WebViewManager, reads the settings' UA string into globalUserAgent, then hands the view to
     * onDestroy. With no current Activity the base is left unchanged.
     */
    private static void doGetGlobalUserAgent() {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(30)) {
            runtimeDirector.invocationDispatch(30, null, ArrayHelper.EMPTY);
            return;
        }
        Activity activity = mTransferBridge.currentActivity();
        if (activity != null) {
            WebView webView = WebViewManager.getInstance().getWebView(activity);
            globalUserAgent = webView.getSettings().getUserAgentString();
            WebViewManager.getInstance().onDestroy(webView);
        }
    }

    /**
     * 设置webview的user-agent
     *
     * @param name
     * @param content
     */
    public static void setUserAgent(@Nullable final String name, @Nullable final String content) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(31)) {
            runtimeDirector.invocationDispatch(31, null, name, content);
            return;
        }
        if(isAutoTest()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("userAgent", content);
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_user_agent", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);

        LogUtils.d(StringUtils.safeFormat("setUserAgent:%s,content:%s", name, content));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        // Written even when no holder exists yet under the name, so the cached value is what
        // getUserAgent returns for it.
        cacheUserAgents.put(name, content);
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setUserAgent(content);
                }
            }
        });

    }

    /**
     * 使用cloud的userAgent
     *
     * @param name
     * @param content
     */
    public static void setUserAgentCloud(@Nullable final String name, @Nullable final String content) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(32)) {
            runtimeDirector.invocationDispatch(32, null, name, content);
            return;
        }
        if(isAutoTest()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("userAgent", content);
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_user_agent", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);

        LogUtils.d(StringUtils.safeFormat("setUserAgent:%s,content:%s", name, content));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        // The view is given defaultUa plus a space plus content, and the cache holds the same
        // string, so getUserAgent answers the UA in use.
        final String userAgent = defaultUa + " " + content;
        cacheUserAgents.put(name, userAgent);
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setUserAgent(userAgent);
                }
            }
        });

    }

    /**
     * 隐藏导航栏
     *
     * @param name
     * @param hide
     */
    @SuppressWarnings("unused")
    public static void hideNavigationBar(@Nullable final String name, final Boolean hide) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(33)) {
            runtimeDirector.invocationDispatch(33, null, name, hide);
            return;
        }
        if(isAutoTest()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("hideNavigationBar", hide + "");
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_hide_navigation_bar", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);

        LogUtils.d(StringUtils.safeFormat("hideNavigationBar:%s,enabled:%s", name, hide + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                LogUtils.d("hideNavigationBar contentWebViewHolder : " + contentWebViewHolder);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.hideNavigationBar(hide);
                }
            }
        });

    }

    /**
     * 隐藏导航栏
     *
     * @param name
     * @param hide
     */
    @SuppressWarnings("unused")
    public static void hideNavigationBar(@Nullable final String name, final boolean hide) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(34)) {
            runtimeDirector.invocationDispatch(34, null, name, hide);
            return;
        }
        if(isAutoTest()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("hideNavigationBar", hide + "");
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_hide_navigation_bar", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);

        LogUtils.d(StringUtils.safeFormat("hideNavigationBar:%s,enabled:%s", name, hide + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                LogUtils.d("hideNavigationBar contentWebViewHolder : " + contentWebViewHolder);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.hideNavigationBar(hide);
                }
            }
        });

    }
    /**
     * 从list中根据名字获取webViewHolder
     * @param name WebviewName
     * @return ContentWebViewHolder
     */
    @Nullable
    public static ContentWebViewHolder get(String name) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(35)) {
            return (ContentWebViewHolder) runtimeDirector.invocationDispatch(35, null, name);
        }
        return cacheContentWebViews.get(name);
    }

    /**
     * Also read on the calling thread, so it is false until the posted init has stored the holder.
     */
    public static boolean contains(@Nullable String name) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(36)) {
            return (boolean) runtimeDirector.invocationDispatch(36, null, name);
        }
        return cacheContentWebViews.containsKey(name);
    }

    @SuppressWarnings("unused")
    @NonNull
    public static String getNameByWebView(WebView webView) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(37)) {
            return (String) runtimeDirector.invocationDispatch(37, null, webView);
        }
        if (webView != null) {
            for (Map.Entry<String, ContentWebViewHolder> entry : cacheContentWebViews.entrySet()) {
                ContentWebViewHolder value = entry.getValue();
                if (value != null) {
                    ContentWebView contentWebView = value.getContentWebView();
                    if (contentWebView != null && contentWebView.getWebView() == webView) {
                        return entry.getKey();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Uses the bridge's current Activity and API preload off, through the four-argument preload.
     */
    public static void preload(String environment, String bizName) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(38)) {
            runtimeDirector.invocationDispatch(38, null, environment, bizName);
            return;
        }
        preload(mTransferBridge.currentActivity(),environment, bizName);
    }

    /**
     * Uses the bridge's current Activity; enableApiPreLoad is passed through as given.
     */
    public static void preload(String environment, String bizName, boolean enableApiPreLoad) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(39)) {
            runtimeDirector.invocationDispatch(39, null, environment, bizName, enableApiPreLoad);
            return;
        }
        preload(mTransferBridge.currentActivity(),environment, bizName, enableApiPreLoad);
    }

    /**
     * Turns API preload off and delegates to the four-argument preload.
     */
    public static void preload(Activity activity, String environment, String bizName) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(40)) {
            runtimeDirector.invocationDispatch(40, null, activity, environment, bizName);
            return;
        }
        preload(activity, environment, bizName, false);
    }

    /**
     * 初始化加载webview
     * @param environment           环境参数
     * @param gameBizName           业务线
     * @param enableApiPreLoad      是否开启API预加载功能
     */
    public static void preload(Activity activity, String environment, String gameBizName, boolean enableApiPreLoad) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(41)) {
            runtimeDirector.invocationDispatch(41, null, activity, environment, gameBizName, enableApiPreLoad);
            return;
        }
        if(isAutoTest()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("env", environment);
        params.put("gameBiz", gameBizName);
        params.put("enableApiPreLoad", enableApiPreLoad + "");
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_preload", null, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);

        //开启API预加载时直接返回
        if (enableApiPreLoad) {
            LogUtils.d("preload enableApiPreLoad true,return");
            return;
        }
        if (activity == null) {
            LogUtils.e("preload activity is null,return");
            return;
        }
        PreloadManager.INSTANCE.setEnv(environment);
        PreloadManager.INSTANCE.setGameBiz(gameBizName);
        PreloadManager.INSTANCE.load(activity);
    }

    /**
     * Drops the name from cacheContentWebViews and webviewNameList only. The holder is not closed
     * or hidden, and cacheUserAgents and bgmMuteWebViewSet keep their entries. There is no
     * auto-test check here.
     */
    public static void remove(String name) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(42)) {
            runtimeDirector.invocationDispatch(42, null, name);
            return;
        }
        LogUtils.d(StringUtils.safeFormat("remove: name:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        WebviewH5Log.INSTANCE.h5Report("webview_invoke_remove", name, null, WebviewType.WEBVIEW_TYPE_ACTIVITY);

        // Off the main thread the removal is posted, so it runs after any work posted earlier for
        // the name; on the main thread it runs at once.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mMainHandler.post(new Runnable() {
                public static RuntimeDirector m__m;

                @Override
                public void run() {
                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                        runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                        return;
                    }
                    cacheContentWebViews.remove(name);
                    webviewNameList.remove(name);
                }
            });
        } else {
            cacheContentWebViews.remove(name);
            webviewNameList.remove(name);
        }
    }

    /**
     * 用来判断 活动是否采用内置webview展示
     * @param activityId 活动的activityId
     */
    public static boolean canOpenUseInnerWebView(String activityId) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(43)) {
            return (boolean) runtimeDirector.invocationDispatch(43, null, activityId);
        }
        if (TextUtils.isEmpty(activityId)) {
            return true;
        } else {
            boolean canUseInnerWebView = false;
            IWebViewModuleInternal webViewInternal = ComboInternal.INSTANCE.webViewInternal();
            if (webViewInternal != null) {
                canUseInnerWebView = webViewInternal.canOpenUseInnerWebView(activityId);
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("activityId", activityId);
            params.put("result", canUseInnerWebView ? "true" : "false");
            WebviewH5Log.INSTANCE.h5Report("webview_invoke_can_use_inner_webview", "", params, WebviewType.WEBVIEW_TYPE_ACTIVITY);

            return canUseInnerWebView;
        }
    }

    /**
     * True for null and for ""; a name made only of spaces counts as valid.
     */
    private static boolean nameIsNull(final String name) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(44)) {
            return (boolean) runtimeDirector.invocationDispatch(44, null, name);
        }
        return TextUtils.isEmpty(name);
    }

    /**
     * Runs the runnable through runOnMainThread and catches any Exception it throws. The handle,
     * when non-null, gets it first, then the stack trace is printed; nothing is rethrown. Errors
     * that are not Exceptions are not caught.
     */
    private static void runOnMainThreadSafely(Runnable runnable, CatchExceptionHandle handle) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(45)) {
            runtimeDirector.invocationDispatch(45, null, runnable, handle);
            return;
        }
        runOnMainThread(() -> {
            try {
                runnable.run();
            } catch (Exception e) {
                if (handle != null) {
                    handle.onCatch(e);
                }
                e.printStackTrace();
            }
        });
    }

    /**
     * On the main thread the runnable runs before this returns; from any other thread it is queued
     * behind work already posted to mMainHandler.
     */
    private static void runOnMainThread(Runnable runnable) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(46)) {
            runtimeDirector.invocationDispatch(46, null, runnable);
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    /**
     * Replaces the stored listener; passing null clears it.
     */
    public static void setCallbackListener(Listener listener) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(47)) {
            runtimeDirector.invocationDispatch(47, null, listener);
            return;
        }
        MiHoYoWebview.listener = listener;
    }

    /**
     * One-shot gate between a worker thread and the main thread. await spins until countDown sets
     * the flag. compareAndSet makes later countDown calls harmless, and the flag is never reset,
     * so each wait needs a new instance.
     */
    private static class OnceSpinCountDownLatch {
        public static RuntimeDirector m__m;
        public final AtomicBoolean lock = new AtomicBoolean(false);

        public OnceSpinCountDownLatch() {
        }

        public void await() {
            RuntimeDirector runtimeDirector = OnceSpinCountDownLatch.m__m;
            if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                return;
            }
            // Busy-waits with no sleep, so the calling thread stays on the CPU until the main
            // thread has run the posted work. It must never be called on the main thread that is
            // meant to call countDown.
            while (!lock.get()) {
            }
        }

        public void countDown() {
            RuntimeDirector runtimeDirector = OnceSpinCountDownLatch.m__m;
            if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                runtimeDirector.invocationDispatch(1, this, ArrayHelper.EMPTY);
                return;
            }
            lock.compareAndSet(false, true);
        }
    }

    /**
     * Gets the Exception caught by runOnMainThreadSafely on the thread that ran the work, before
     * its stack trace is printed.
     */
    @FunctionalInterface
    private interface CatchExceptionHandle {
        void onCatch(Exception e);
    }

    /**
     * False when the launch module is absent; otherwise it returns that module's global auto-test
     * flag, as a boxed Boolean that the callers' if statements unbox.
     */
    private static Boolean isAutoTest() {
        RuntimeDirector runtimeDirector = MiHoYoWebview.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(48)) {
            return (Boolean) runtimeDirector.invocationDispatch(48, null, ArrayHelper.EMPTY);
        }
        if(ComboInternal.INSTANCE.launchInternal() == null) {
            return false;
        }
        return ComboInternal.INSTANCE.launchInternal().isGlobalAutoTest();
    }

    /**
     * The callback type passed to setCallbackListener and kept in the static listener field.
     */
    public interface Listener {
        void onPageFinish();
        void onClose();
    }

}
