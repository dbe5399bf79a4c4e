/*
 * Provides the base class for a swappable UI event identified by interfaceId. It holds that
 * event's element manager, a native presenter, an activity-style listener, and one update and one
 * message callback. showUI runs the lifecycle presenter's onCreate, optionally pushes the event
 * onto UIStack, then calls the subclass's show. closeUI undoes this in reverse order. Back-press,
 * destroy and activity-result calls are passed to the activity-style listener when one is set.
 */
package com.landaren.combo.plugin.ui

import android.app.Activity
import android.content.Intent

import com.landaRen.support.utils.LogUtils

/**
 * Unless a manager is passed in, each instance gets its own DefaultElementsManager built from the
 * same interfaceId.
 */
abstract class AbstractComboUIEvent<T : IUILifecycle>(
    val interfaceId: String,
    private val elementsManager: IElementsManager = DefaultElementsManager(interfaceId),
) : IComboUIEvent {
    /**
     * Internal so that ReplaceableUIManager can copy these two references between a native event
     * and a plugin event that share an id.
     */
    internal var defaultPresenter: IUILifecycle? = null
    internal var activityLikeListener: IActivityLikeListener? = null
    /**
     * Non-null only while showUI(activity) is running, so a subclass can read the activity inside
     * show().
     */
    var providedActivity: Activity? = null
        private set

    /**
     * Both callbacks start as no-ops, so updateUI and notifyMessage do nothing until a listener is
     * registered.
     */
    private var updateElementListener: (List<ComboElement>) -> Unit = { }
    private var notifyMessageListener: (Int, String) -> Unit = { _, _ -> }

    /**
     * 注册当前UI的默认实现，也就是原生的UI逻辑。
     */
    fun registerDefaultUILifecycle(presenter: IUILifecycle) {
        this.defaultPresenter = presenter
    }

    /**
     * 注册插拔式UI与Activity之间的同步事件
     */
    fun registerActivityLikeListener(listener: IActivityLikeListener) {
        this.activityLikeListener = listener
    }

    /**
     * 光注册不一定会更新界面，需要实现IComboLifecycle的onContentViewChanged才行
     * @see IUILifecycle
     * @see AbstractSpawnedCommonUIPresenter
     */
    fun registerUpdateListener(updateElementListener: (List<ComboElement>) -> Unit) {
        // Only one listener is kept, and a later registration replaces the earlier one.
        this.updateElementListener = updateElementListener
    }

    /**
     * 注册消息通知的监听器，该消息将由通知的发起方定义
     */
    fun registerNotifyMessageListener(notifyMessageListener: (Int, String) -> Unit) {
        this.notifyMessageListener = notifyMessageListener
    }

    /**
     *
     * 作为定义的提供方，可以通过 elementManager 注册/回调 消息
     */
    fun elementsManager(): IElementsManager = elementsManager

    /**
     * 作为定义的提供方，可以通过 elementManager 注册/回调 消息
     */
    fun findElementById(elementId: String): ComboElement? {
        return elementsManager.getElement(elementId)
    }

    override fun elements(): List<ComboElement> = elementsManager.elements()

    abstract fun getLifecyclePresenter(): T

    abstract fun show()

    abstract fun close()

    /**
     * 打开当前UI，具体逻辑需要继承实现
     */
    fun showUI(activity: Activity?) {
        providedActivity = activity
        try {
            showUI()
        } finally {
            // Cleared in finally, so the activity is not kept even when show() throws.
            providedActivity = null
        }

    }

    override fun showUI() {
        // onCreate runs before the UIStack push and before show(). getLifecyclePresenter() is
        // called again for every step.
        getLifecyclePresenter().onCreate()
        if (getLifecyclePresenter().needTraceUIStack()) {
            LogUtils.i("UIStack log push $interfaceId")
            UIStack.push(this)
        }
        show()
    }

    /**
     * Runs showUI's steps in reverse: remove from UIStack, then onDestroy, then close().
     */
    override fun closeUI() {
        if (getLifecyclePresenter().needTraceUIStack()) {
            LogUtils.i("UIStack log remove $interfaceId")
            UIStack.remove(this)
        }
        getLifecyclePresenter().onDestroy()
        close()
    }

    /**
     * 子类在实现的时候理应首先调用这个结构体的 onBackPressed。
     */
    override fun onBackPressed() {
        // Does nothing when no activity-style listener has been registered.
        activityLikeListener?.onBackPressed()
    }

    override fun onDestroyed() {
        activityLikeListener?.onDestroyed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activityLikeListener?.onActivityResult(requestCode, resultCode, data)
    }

    override fun eventId(): String = interfaceId

    /**
     * 默认实现，和实现bridge命令的插件辅助更新元素内容，对话框包括photoViwer不建议使用
     */
    override fun updateUI(elements: List<ComboElement>) {
        // Passes the full list to the single registered listener without any filtering.
        updateElementListener.invoke(elements)
    }

    override fun notifyMessage(msgId: Int, msgParams: String) {
        notifyMessageListener.invoke(msgId, msgParams)
    }
}
