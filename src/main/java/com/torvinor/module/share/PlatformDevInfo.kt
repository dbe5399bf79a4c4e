/*
 * Turns JSON share requests into calls on several sharing SDKs, with one enum constant for each
 * share target. The first eleven constants fill ShareSDK's Platform.ShareParams. The
 * community-post constants drive MysShareAction or HoYoLabShareAction, and BiliPicText launches
 * ShareTransFormActivity with an Intent. Setup JSON is passed to parseJson first, which stores
 * values in the constant's hashMap or in its appId, gameId or client fields. A later
 * setPlatformShareParams call reads that stored state, and the state lasts as long as the enum
 * singleton. Image entries go through the shared helpers, which write base64 data to files, keep
 * http(s) URLs, and shrink oversized local files through checkImageSize and compress.
 */
package com.torvinor.module.share

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import cn.sharesdk.framework.Platform
import com.bilibili.bplus.followingshare.BiliDynamicShare
import com.bilibili.bplus.followingshare.DynamicShareListener
import com.bilibili.bplus.followingshare.ShareTransFormActivity
import com.bilibili.bplus.followingshare.api.entity.AppInfo
import com.bilibili.bplus.followingshare.api.entity.MediaRequest
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.landaRen.support.utils.BitmapUtils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.ImageUtils
import com.landaRen.support.utils.LogUtils
import com.landaren.hoyolab.share.common.bean.ContentBean
import com.landaren.hoyolab.share.common.bean.LinkBean
import com.landaren.hoyolab.share.common.bean.ShareType
import com.landaren.hoyolab.share.core.action.HoYoLabShareAction
import com.landaren.hoyolab.share.core.listener.HoYoShareStatusListener
import com.landaren.myssdk.share.MysShareAction
import com.landaren.myssdk.share.bean.MysShareActionBean
import com.landaren.myssdk.share.utils.MysShareStatusListener
import com.torvinor.module.share.sora.ShareConst
import com.torvinor.module.share.sora.ShareConst.SharePlatform
import java.io.File
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every constant is a singleton, so its hashMap and its var fields are shared process-wide and
 * survive between calls. The base members return empty defaults ("" name, -1, false, no-op
 * bodies), and each constant overrides only what its own SDK needs.
 */
enum class PlatformDevInfo {

    SinaWeibo {
        override fun getPlatformName(): String {
            return cn.sharesdk.sina.weibo.SinaWeibo.NAME
        }

        override fun getPlatformShareNumber(): Int {
            return SharePlatform.SINAWEIBO
        }

        override fun isShareSDKPlatform(): Boolean {
            return true
        }

        // Id is stored as a String and SortId as an Int; SortId runs from 1 to 11 across the
        // ShareSDK constants in declaration order. These three entries are written every time.
        // setField then copies a listed key only when its value is non-empty, so a key missing
        // from this json keeps whatever an earlier parseJson call stored.
        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "1"
            hashMap["SortId"] = 1
            hashMap["platformName"] = getPlatformName()
            setField(json, "AppKey")
            setField(json, "AppSecret")
            setField(json, "ShareByAppClient")
            setField(json, "RedirectUrl")
        }

        // optString gives "" for a missing key, so each of content, title and url is copied only
        // when present and non-empty, and absent fields leave ShareParams untouched. Passing this
        // to setMultiplePicShare selects this constant's 2 MB limit (1024*1024*2 bytes) for local
        // files. setShareType needs a numeric "type" key.
        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val text = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            if (!TextUtils.isEmpty(text)) {
                shareParams.setText(text)
            }

            if (!TextUtils.isEmpty(title)) {
                shareParams.setTitle(title)
            }

            if (!TextUtils.isEmpty(url)) {
                shareParams.setUrl(url)
            }
            setMultiplePicShare(shareParams, json, this)
            setShareType(shareParams, json)
        }
    },
    QQ {
        override fun getPlatformName(): String {
            return cn.sharesdk.tencent.qq.QQ.NAME
        }

        override fun getPlatformShareNumber(): Int {
            return SharePlatform.QQ
        }

        override fun isShareSDKPlatform(): Boolean {
            return true
        }

        override
        fun parseJson(json: JSONObject) {
            hashMap["Id"] = "7"
            hashMap["SortId"] = 2
            hashMap["platformName"] = getPlatformName()
            setField(json, "AppId")
            setField(json, "AppKey")
            setField(json, "BypassApproval")
            setField(json, "ShareByAppClient")
        }

        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val text = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            if (!TextUtils.isEmpty(text)) {
                shareParams.setText(text)
            }

            if (!TextUtils.isEmpty(title)) {
                shareParams.setTitle(title)
            }

            if (!TextUtils.isEmpty(url)) {
                // The same url fills both the title link and the share link for this target.
                shareParams.setTitleUrl(url)
                shareParams.setUrl(url)
            }
            // Passing this gives local images the 5 MB limit (1024*1024*5 bytes) in compress.
            setMultiplePicShare(shareParams, json, this)
            setShareType(shareParams, json)
        }
    },
    Wechat {
        override fun getPlatformName(): String {
            return cn.sharesdk.wechat.friends.Wechat.NAME
        }

        override fun getPlatformShareNumber(): Int {
            return SharePlatform.WECHAT
        }

        override fun isShareSDKPlatform(): Boolean {
            return true
        }

        // Reads seven setup keys, the most of any constant here; only the keys that are present
        // and non-empty end up in hashMap.
        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "4"
            hashMap["SortId"] = 3
            hashMap["platformName"] = getPlatformName()
            setField(json, "AppId")
            setField(json, "AppSecret")
            setField(json, "UserName")
            setField(json, "Path")
            setField(json, "BypassApproval")
            setField(json, "WithShareTicket")
            setField(json, "MiniprogramType")
        }

        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val text = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")

            if (!TextUtils.isEmpty(text)) {
                shareParams.setText(text)
            }

            if (!TextUtils.isEmpty(title)) {
                shareParams.setTitle(title)
            }

            if (!TextUtils.isEmpty(url)) {
                shareParams.setUrl(url)
            }

            // Only the first entry of images is shared; setSinglePicShare ignores any further
            // entries. Passing this gives local files a 10 MB limit.
            setSinglePicShare(shareParams, json, this)
            setShareType(shareParams, json)
        }
    },
    Twitter {
        override fun getPlatformName(): String {
            return cn.sharesdk.twitter.Twitter.NAME
        }

        override fun getPlatformShareNumber(): Int {
            return SharePlatform.TWITTER
        }

        override fun isShareSDKPlatform(): Boolean {
            return true
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "9"
            hashMap["SortId"] = 4
            hashMap["platformName"] = getPlatformName()

            setField(json, "ConsumerKey")
            setField(json, "ConsumerSecret")
            setField(json, "CallbackUrl")
            setField(json, "BypassApproval")
        }

        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val text = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")

            if (!TextUtils.isEmpty(text)) {
                shareParams.setText(text)
            }

            if (!TextUtils.isEmpty(title)) {
                shareParams.setTitle(title)
            }

            if (!TextUtils.isEmpty(url)) {
                shareParams.setUrl(url)
            }
            // Passing this gives local images the 3 MB limit (1024*1024*3 bytes) in compress.
            setMultiplePicShare(shareParams, json, this)
            setShareType(shareParams, json)
        }

    },
    KakaoStory {
        override fun getPlatformName(): String {
            return cn.sharesdk.kakao.story.KakaoStory.NAME
        }

        override fun getPlatformShareNumber(): Int {
            return SharePlatform.KAKAOSTORY
        }

        override fun isShareSDKPlatform(): Boolean {
            return true
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "34"
            hashMap["SortId"] = 5
            hashMap["platformName"] = getPlatformName()

            setField(json, "AppKey")
        }

        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val text = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            if (!TextUtils.isEmpty(text)) {
                shareParams.setText(text)
                // The site is first set from the text and then replaced by the title when one is
                // present. Text "a" with title "b" ends with site "b"; text "a" with no title
                // keeps site "a".
                shareParams.setSite(text)
            }

            if (!TextUtils.isEmpty(title)) {
                shareParams.setSite(title)
                shareParams.setTitle(title)
            }

            if (!TextUtils.isEmpty(url)) {
                shareParams.setUrl(url)
            }
            // No platform is passed, so checkImageSize keeps local images at their original size.
            setSinglePicShare(shareParams, json)
            setShareType(shareParams, json)
        }

    },
    QZone {
        override fun getPlatformName(): String {
            return cn.sharesdk.tencent.qzone.QZone.NAME
        }

        override fun getPlatformShareNumber(): Int {
            return SharePlatform.QZONE
        }

        override fun isShareSDKPlatform(): Boolean {
            return true
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "3"
            hashMap["SortId"] = 6
            hashMap["platformName"] = getPlatformName()
            setField(json, "AppId")
            setField(json, "AppKey")
            setField(json, "BypassApproval")
        }

        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val text = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            if (!TextUtils.isEmpty(text)) {
                shareParams.setText(text)
            }

            // The title also fills the site field, and the url fills titleUrl, url and siteUrl
            // alike.
            if (!TextUtils.isEmpty(title)) {
                shareParams.setTitle(title)
                shareParams.setSite(title)
            }

            if (!TextUtils.isEmpty(url)) {
                shareParams.setTitleUrl(url)
                shareParams.setUrl(url)
                shareParams.setSiteUrl(url)
            }
            // Without a platform argument, local images are not compressed for this target.
            setMultiplePicShare(shareParams, json)
            setShareType(shareParams, json)
        }

    },
    WechatMoments {

        override fun getPlatformName(): String {
            return cn.sharesdk.wechat.moments.WechatMoments.NAME
        }

        override fun getPlatformShareNumber(): Int {
            return SharePlatform.WECHATMOMENTS
        }

        override fun isShareSDKPlatform(): Boolean {
            return true
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "5"
            hashMap["SortId"] = 7
            hashMap["platformName"] = getPlatformName()
            setField(json, "AppId")
            setField(json, "AppSecret")
            setField(json, "BypassApproval")
        }


        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val text = json.optString("content")
            var title = json.optString("title")
            val url = json.optString("url")

            if (!TextUtils.isEmpty(text)) {
                shareParams.setText(text)
            }

            if (!TextUtils.isEmpty(title)) {
                shareParams.setTitle(title)
            }

            if (!TextUtils.isEmpty(url)) {
                shareParams.setUrl(url)
            }
            // Passing this gives local images the same 10 MB limit as Wechat.
            setSinglePicShare(shareParams, json, this)
            setShareType(shareParams, json)
        }
    },
    Facebook {
        override fun getPlatformName(): String {
            return cn.sharesdk.facebook.Facebook.NAME
        }

        override fun getPlatformShareNumber(): Int {
            return SharePlatform.FACEBOOK
        }

        override fun isShareSDKPlatform(): Boolean {
            return true
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "8"
            hashMap["SortId"] = 8
            hashMap["platformName"] = getPlatformName()
            setField(json, "ConsumerKey")
            setField(json, "ConsumerSecret")
            setField(json, "RedirectUrl")
            setField(json, "ShareByAppClient")
        }

        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val text = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")

            if (!TextUtils.isEmpty(text)) {
                shareParams.setText(text)
                // The content also becomes the hashtag, and the title also becomes the quote, so
                // those fields carry the same strings as text and title.
                shareParams.setHashtag(text)
            }

            if (!TextUtils.isEmpty(title)) {
                shareParams.setTitle(title)
                shareParams.setQuote(title)
            }

            if (!TextUtils.isEmpty(url)) {
                shareParams.setUrl(url)
            }
            // No platform is passed, so local images keep their original size.
            setMultiplePicShare(shareParams, json)
            setShareType(shareParams, json)
        }

    },
    Instagram {
        override fun getPlatformName(): String {
            return cn.sharesdk.instagram.Instagram.NAME
        }

        override fun getPlatformShareNumber(): Int {
            return SharePlatform.INSTAGRAM
        }

        override fun isShareSDKPlatform(): Boolean {
            return true
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "28"
            hashMap["SortId"] = 9
            hashMap["platformName"] = getPlatformName()
            setField(json, "ClientId")
            setField(json, "ClientSecret")
            setField(json, "RedirectUri")
        }

        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val text = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            if (!TextUtils.isEmpty(text)) {
                shareParams.setText(text)
            }

            if (!TextUtils.isEmpty(title)) {
                shareParams.setTitle(title)
            }

            if (!TextUtils.isEmpty(url)) {
                shareParams.setUrl(url)
            }
            // Only the first image is used, and it is not compressed, because no platform is
            // passed.
            setSinglePicShare(shareParams, json)
            setShareType(shareParams, json)
        }
    },
    WhatsApp {
        override fun getPlatformName(): String {
            return cn.sharesdk.whatsapp.WhatsApp.NAME
        }

        override fun getPlatformShareNumber(): Int {
            return SharePlatform.WHATSAPP
        }

        override fun isShareSDKPlatform(): Boolean {
            return true
        }

        // Only Id, SortId and platformName are added; no setup keys are read from json.
        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "35"
            hashMap["SortId"] = 10
            hashMap["platformName"] = getPlatformName()
        }

        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val text = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            if (!TextUtils.isEmpty(text)) {
                shareParams.setText(text)
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.setTitle(title)
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.setUrl(url)
            }
            setSinglePicShare(shareParams, json)
            setShareType(shareParams, json)
        }

    },
    FacebookMessenger {
        override fun getPlatformName(): String {
            return cn.sharesdk.facebookmessenger.FacebookMessenger.NAME
        }

        override fun getPlatformShareNumber(): Int {
            return SharePlatform.FACEBOOKMESSENGER
        }

        override fun isShareSDKPlatform(): Boolean {
            return true
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "39"
            hashMap["SortId"] = 11
            hashMap["platformName"] = getPlatformName()
            setField(json, "AppId")
        }

        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val text = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            if (!TextUtils.isEmpty(text)) {
                shareParams.setText(text)
            }

            if (!TextUtils.isEmpty(title)) {
                shareParams.setTitle(title)
            }

            if (!TextUtils.isEmpty(url)) {
                shareParams.setUrl(url)
            }
            // Images go through setMultiplePicShare without a platform, so local files are passed
            // through at full size.
            setShareType(shareParams, json)
            setMultiplePicShare(shareParams, json)
        }

    },
    MiHoYoMIX {
        override fun getPlatformShareNumber(): Int {
            return SharePlatform.MIHOYO_MIX
        }

        // app_id and game_id are kept on this constant for the next setPlatformShareParams call. A
        // missing key stores "", which makes that share skip setAppId or setGameId.
        override fun parseJson(json: JSONObject) {
            appId = json.optString("app_id")
            gameId = json.optString("game_id")
        }

        // url_title is the link caption and content is the post body. images and topics arrive as
        // JSON array strings, which GsonUtils.toList decodes into lists.
        override fun setPlatformShareParams(json: JSONObject, callback: MysShareStatusListener) {
            val text = json.optString("url_title")
            val content = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            val forum = json.optString("forum")
            val imgs = json.optString("images")
            val topics = json.optString("topics")
            val topicList = GsonUtils.toList(topics, String::class.java)
            var imgList = GsonUtils.toList(imgs, String::class.java)
            // When checkMiHoYoPic returns an array, that array replaces the parsed list. Base64
            // entries become file URIs, and local paths may point at a compressed copy. For a
            // missing or empty list, checkMiHoYoPic returns null and the parsed value stays.
            checkMiHoYoPic(imgList, this)?.let { imgList = it.toMutableList() }

            val shareAction = MysShareAction(SDKConfig.getInstance().activity).setShareType(MysShareActionBean.ShareType.MIX)
            val bean = MysShareActionBean.ContentBean()
            bean.text = content
            // A link bean is always attached, even when url and url_title are empty.
            val linkBean = MysShareActionBean.LinkBean()
            linkBean.linkUrl = url
            linkBean.linkContent = text
            val linkBeanList = arrayListOf(linkBean)
            bean.linkBean = linkBeanList
            if (!imgList.isNullOrEmpty()) {
                bean.img = imgList
            }
            val shareAction2 = shareAction.setContent(bean)
            if (!topicList.isNullOrEmpty()) {
                shareAction2.setTopicIds(topicList)
            }
            if (!title.isNullOrEmpty()) {
                shareAction2.setTitle(title)
            }
            // Values that parseJson left as "" are skipped rather than sent.
            if (appId.isNotEmpty()) {
                shareAction2.setAppId(appId)
            }
            if (gameId.isNotEmpty()) {
                shareAction2.setGameId(gameId)
            }
            if (!forum.isNullOrEmpty()) {
                shareAction2.setForumId(forum)
            }
            // The outcome is reported through callback, which is handed to MysShareAction.share.
            shareAction2.share(callback)
        }

        // Set only by parseJson. Each constant keeps its own copy, which stays until the next
        // parseJson call.
        var appId = ""

        var gameId = ""
    },

    MiHoYoPic {
        override fun getPlatformShareNumber(): Int {
            return SharePlatform.MIHOYO_PIC
        }

        override fun parseJson(json: JSONObject) {
            appId = json.optString("app_id")
            gameId = json.optString("game_id")
        }

        override fun setPlatformShareParams(json: JSONObject, callback: MysShareStatusListener) {
            val content = json.optString("content")
            val title = json.optString("title")
            val forum = json.optString("forum")
            val imgs = json.optString("images")
            val topics = json.optString("topics")
            val topicList = GsonUtils.toList(topics, String::class.java)
            var imgList = GsonUtils.toList(imgs, String::class.java)
            // The processed list is assigned to img even when it is null or empty, unlike
            // MiHoYoMIX, which sets img only for a non-empty list.
            checkMiHoYoPic(imgList, this)?.let { imgList = it.toMutableList() }
            val shareAction = MysShareAction(SDKConfig.getInstance().activity).setShareType(MysShareActionBean.ShareType.PIC)
            val bean = MysShareActionBean.ContentBean()
            bean.text = content
            bean.img = imgList
            val shareAction2 = shareAction.setContent(bean)
            if (!topicList.isNullOrEmpty()) {
                shareAction2.setTopicIds(topicList)
            }
            if (!forum.isNullOrEmpty()) {
                shareAction2.setForumId(forum)
            }
            if (!title.isNullOrEmpty()) {
                shareAction2.setTitle(title)
            }
            if (appId.isNotEmpty()) {
                shareAction2.setAppId(appId)
            }
            if (gameId.isNotEmpty()) {
                shareAction2.setGameId(gameId)
            }
            shareAction2.share(callback)
        }

        var appId = ""

        var gameId = ""
    },

    MiHoYoComment {
        override fun getPlatformShareNumber(): Int {
            return SharePlatform.MIHOYO_COMMENT
        }

        // Only app_id is read, because a comment share sends no game id.
        override fun parseJson(json: JSONObject) {
            appId = json.optString("app_id")
        }

        override fun setPlatformShareParams(json: JSONObject, callback: MysShareStatusListener) {
            val content = json.optString("content")
            val images = json.optString("images")
            // post names the target post and is passed to setPostId only when it is non-empty.
            val post = json.optString("post")
            var img = GsonUtils.toList(images, String::class.java)
            checkMiHoYoPic(img, this)?.let { img = it.toMutableList() }

            val shareAction = MysShareAction(SDKConfig.getInstance().activity).setShareType(MysShareActionBean.ShareType.COMMENT)
            val bean = MysShareActionBean.ContentBean()
            bean.text = content
            bean.img = img

            val shareAction2 = shareAction.setContent(bean)
            if (appId.isNotEmpty()) {
                shareAction2.setAppId(appId)
            }
            if (!post.isNullOrEmpty()) {
                shareAction2.setPostId(post)
            }
            shareAction2.share(callback)
        }

        var appId = ""
    },

    HoYoLabMix {
        // There is no parseJson override, so HoYoLab shares send no app or game id.
        override fun getPlatformShareNumber() = SharePlatform.HOYOLAB_MIX

        override fun setPlatformShareParams(
            json: JSONObject,
            callback: HoYoShareStatusListener
        ) {
            val text = json.optString("url_title")
            val content = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            val forum = json.optString("forum")
            val imgs = json.optString("images")
            val topics = json.optString("topics")
            var imgList = GsonUtils.toList(imgs, String::class.java)
            val bean = ContentBean()
            bean.text = content
            // Images are processed only for a non-empty list. The processed array, turned into a
            // list, replaces the original, and img is set only when that list is non-empty.
            if (!imgList.isNullOrEmpty()) {
                imgList = checkMiHoYoPic(imgList, this)?.toMutableList()
                if (!imgList.isNullOrEmpty()) {
                    bean.img = imgList
                }
            }
            // A link is attached only when url is non-empty, unlike MiHoYoMIX.
            if (!TextUtils.isEmpty(url)) {
                val linkBean = LinkBean()
                linkBean.linkUrl = url
                linkBean.linkContent = text
                bean.linkBean = arrayListOf(linkBean)
            }
            // setTitle gets the title even when it is empty. Inside run, forum becomes the
            // classify id and topics are decoded just before share.
            HoYoLabShareAction(SDKConfig.getInstance().activity).setShareType(ShareType.MIX)
                .setTitle(title).setContent(bean).run {
                    if (!TextUtils.isEmpty(forum)) {
                        setClassifyId(forum)
                    }
                    val topicList = GsonUtils.toList(topics, String::class.java)
                    if (!topicList.isNullOrEmpty()) {
                        setTopicIds(topicList)
                    }
                    share(callback)
                }
        }
    },

    HoYoLabPic {
        override fun getPlatformShareNumber() = SharePlatform.HOYOLAB_PIC

        override fun setPlatformShareParams(
            json: JSONObject,
            callback: HoYoShareStatusListener
        ) {
            val content = json.optString("content")
            val title = json.optString("title")
            val forum = json.optString("forum")
            val imgs = json.optString("images")
            val topics = json.optString("topics")
            var imgList = GsonUtils.toList(imgs, String::class.java)
            // img is assigned whatever this yields, including null when the images key was
            // missing.
            checkMiHoYoPic(imgList, this)?.let { imgList = it.toMutableList() }
            HoYoLabShareAction(SDKConfig.getInstance().activity).setShareType(ShareType.PIC).setTitle(title)
                .setContent(ContentBean().apply {
                    text = content
                    img = imgList
                }).run {
                    if (!TextUtils.isEmpty(forum)) {
                        setClassifyId(forum)
                    }
                    val topicList = GsonUtils.toList(topics, String::class.java)
                    if (!topicList.isNullOrEmpty()) {
                        setTopicIds(topicList)
                    }
                    share(callback)
                }
        }
    },

    HoYoLabComment {
        override fun getPlatformShareNumber() = SharePlatform.HOYOLAB_COMMENT

        override fun setPlatformShareParams(
            json: JSONObject,
            callback: HoYoShareStatusListener
        ) {
            val content = json.optString("content")
            val images = json.optString("images")
            val post = json.optString("post")
            var img = GsonUtils.toList(images, String::class.java)
            // A null or empty processed list leaves bean.img unset.
            checkMiHoYoPic(img, this)?.let { img = it.toMutableList() }
            val bean = ContentBean()
            bean.text = content
            if (!img.isNullOrEmpty()) {
                bean.img = img
            }
            // setPostId gets post even when it is empty.
            HoYoLabShareAction(SDKConfig.getInstance().activity).setShareType(ShareType.COMMENT)
                .setContent(bean).setPostId(post).share(callback)
        }
    },

    MiHoYoInstant {
        override fun getPlatformShareNumber(): Int {
            return SharePlatform.MIHOYO_INSTANT
        }

        override fun parseJson(json: JSONObject) {
            appId = json.optString("app_id")
        }

        // Sends only content, images, topics and the stored app id; there are no title, forum or
        // link fields.
        override fun setPlatformShareParams(json: JSONObject, callback: MysShareStatusListener) {
            val content = json.optString("content")
            val topics = json.optString("topics")
            val imgs = json.optString("images")
            val topicList = GsonUtils.toList(topics, String::class.java)
            var imgList = GsonUtils.toList(imgs, String::class.java)
            checkMiHoYoPic(imgList, this)?.let { imgList = it.toMutableList() }

            val shareAction = MysShareAction(SDKConfig.getInstance().activity).setShareType(MysShareActionBean.ShareType.INSTANT)
            val bean = MysShareActionBean.ContentBean()
            bean.text = content
            bean.img = imgList
            val shareAction2 = shareAction.setContent(bean)
            if (appId.isNotEmpty()) {
                shareAction2.setAppId(appId)
            }
            if (!topicList.isNullOrEmpty()) {
                shareAction2.setTopicIds(topicList)
            }
            shareAction2.share(callback)
        }

        var appId = ""
    },

    MiHoYoForward {

        override fun getPlatformShareNumber(): Int = SharePlatform.MIHOYO_FORWARD_INSTANT

        // post and instant are both optional; each one is forwarded only when it is non-empty.
        override fun setPlatformShareParams(
            json: JSONObject,
            callback: MysShareStatusListener
        ) {
            val content = json.optString("content")
            val post = json.optString("post")
            val instant = json.optString("instant")
            val images = json.optString("images")
            var img = GsonUtils.toList(images, String::class.java)
            checkMiHoYoPic(img, this)?.let { img = it.toMutableList() }
            val shareAction = MysShareAction(SDKConfig.getInstance().activity).setShareType(MysShareActionBean.ShareType.FORWARD)
            val bean = MysShareActionBean.ContentBean()
            bean.text = content
            bean.img = img
            val shareAction2 = shareAction.setContent(bean)
            if (appId.isNotEmpty()) {
                shareAction2.setAppId(appId)
            }
            if (!post.isNullOrEmpty()) {
                shareAction2.setPostId(post)
            }
            if (!instant.isNullOrEmpty()) {
                shareAction2.setInstantId(instant)
            }
            shareAction2.share(callback)
        }

        override fun parseJson(json: JSONObject) {
            appId = json.optString("app_id")
        }

        var appId = ""
    },

    BiliPicText {

        override fun getPlatformShareNumber(): Int = SharePlatform.BILI_BILI

        override fun setPlatformShareParams(
            json: JSONObject,
            callback: DynamicShareListener,
        ) {
            // Only the first topic is used, and only when it is non-empty; otherwise topicId stays
            // "".
            val topics = json.optString("topics")
            val content = json.optString("content")
            val images = json.optString("images")
            val topicList = GsonUtils.toList(topics, String::class.java)
            val imageList = GsonUtils.toList(images, String::class.java)
            var topicId = ""
            if (!topicList.isNullOrEmpty() && topicList[0].isNotEmpty()) {
                topicId = topicList[0]
            }
            // Images are passed exactly as given, with no base64 decoding or size check, and a
            // missing list becomes an empty array.
            val builder = MediaRequest.Builder()
            builder.setInputContent(content)
                .setLocalImages((imageList ?: emptyList()).toTypedArray())
            // clientId, clientSecret and packageName come from parseJson; if it has not run, they
            // are still "".
            var appInfo = AppInfo(clientId, clientSecret, topicId)
            // The intent targets ShareTransFormActivity from the current SDKConfig activity, and
            // all share data travels in its extras.
            val intent = Intent(SDKConfig.getInstance().activity, ShareTransFormActivity::class.java)
            val bundle = Bundle()
            bundle.putBoolean("share_publish", true)
            bundle.putBoolean("need_init_app", true)
            // Each value is read from a fresh builder.build() on the same builder.
            bundle.putString("share_description", builder.build().inputContent)
            bundle.putStringArray("share_images", builder.build().localImages)
            bundle.putString("share_from", builder.build().from)
            bundle.putString("share_extension", builder.build().extension)
            bundle.putLong("share_biz_id", builder.build().shareBizId)
            bundle.putInt("share_biz_type", builder.build().shareBizType)
            bundle.putString("share_biz_client_id", appInfo.clientId)
            bundle.putString("share_biz_client_secret", appInfo.secret)
            bundle.putString("share_biz_topic_id", appInfo.topicId)
            // This is the packageName field stored by parseJson from package_name.
            bundle.putString("share_biz_package", packageName)
            bundle.putString("share_biz_app_name", BiliDynamicShare.getApplicationName(SDKConfig.getInstance().activity))
            bundle.putBoolean("share_biz_third_party", true)
            bundle.putInt("share_sdk_version", 1)
            intent.putExtras(bundle)
            // share_type is put on the Intent itself, outside the bundle.
            intent.putExtra("share_type", 1)
            // the share callback is a private field, so it is set by reflection
            val biliDynamicShare = BiliDynamicShare.getInstance()
            // getDeclaredField throws NoSuchFieldException when the field is absent, and the
            // exception leaves this method before the activity starts. The callback is stored
            // before startActivity, so it is already in place when the launch begins.
            val biliDynamicShareField = biliDynamicShare.javaClass.getDeclaredField("shareCallBack")
            biliDynamicShareField.isAccessible = true
            biliDynamicShareField.set(biliDynamicShare, callback)
            // Called right after startActivity to suppress the transition animation for the launch.
            SDKConfig.getInstance().activity.startActivity(intent)
            SDKConfig.getInstance().activity.overridePendingTransition(0, 0)
        }

        // Stores the client credentials and package name for the next share; missing keys store
        // "".
        override fun parseJson(json: JSONObject) {
            clientId = json.optString("client_id")
            clientSecret = json.optString("client_secret")
            packageName = json.optString("package_name")
        }

        var clientId = ""
        var clientSecret = ""
        var packageName = ""
    };

    /**
     * One map per constant, starting with "Enable" = "true". parseJson adds Id, SortId,
     * platformName and setup keys. Nothing in this enum removes entries, so repeated parseJson
     * calls merge into the same map.
     */
    val hashMap = HashMap<String, Any>().apply {
        put("Enable", "true")
    }

    /**
     * The ShareSDK constants override this with their SDK class's NAME; the other constants return
     * "".
     */
    open fun getPlatformName(): String = ""

    /**
     * Every constant overrides this with its SharePlatform code.
     */
    open fun getPlatformShareNumber(): Int = -1

    /**
     * True only for the eleven ShareSDK constants, which also override getPlatformName and the
     * ShareParams overload.
     */
    open fun isShareSDKPlatform(): Boolean = false

    /**
     * The default does nothing; the HoYoLab constants keep it.
     */
    open fun parseJson(json: JSONObject) {
        return
    }

    /**
     * The four setPlatformShareParams overloads differ by callback or ShareParams type, and Kotlin
     * picks one from the argument types. Each constant overrides only the overload for its own
     * SDK, so calling a different overload on it does nothing.
     */
    open fun setPlatformShareParams(
        json: JSONObject,
        callback: MysShareStatusListener
    ) {
        return
    }

    open fun setPlatformShareParams(
        json: JSONObject,
        callback: DynamicShareListener,
    ) {
        return
    }

    open fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
        return
    }

    open fun setPlatformShareParams(json: JSONObject, callback: HoYoShareStatusListener) {
        return
    }

    /**
     * Returns the live map, not a copy, so any change the caller makes shows up on the constant.
     */
    fun getDevInfoMap(): HashMap<String, Any> = hashMap

    /**
     * A missing key turns into "" through optString, and empty values are skipped, so they never
     * overwrite an earlier entry.
     */
    fun setField(json: JSONObject, key: String) {
        val value = json.optString(key)
        if (!TextUtils.isEmpty(value)) {
            this.hashMap[key] = value
        }
    }

    /**
     * Only lowercase http: and https: prefixes count; anything else, including "", is treated by
     * the callers as a local file path.
     */
    fun isNetworkResource(content: String): Boolean {
        return !TextUtils.isEmpty(content) && (content.startsWith("http:") || content.startsWith(
            "https:"))
    }

    /**
     * Null-safe: null, or any string that does not start with data:image, returns false.
     */
    fun isFormatBase64Image(content: String?): Boolean {
        return content?.startsWith("data:image") == true
    }

    fun setShareType(shareParams: Platform.ShareParams, json: JSONObject) {
        // getInt throws JSONException when "type" is missing or not a number, and the exception
        // leaves the calling setPlatformShareParams. A type other than TEXT, IMAGE or WEB leaves
        // the share type as it was.
        val type = json.getInt("type")
        when (type) {
            ShareConst.ShareType.TEXT -> shareParams.setShareType(1)
            ShareConst.ShareType.IMAGE -> shareParams.setShareType(2)
            ShareConst.ShareType.WEB -> shareParams.setShareType(4)
        }
    }

    /**
     * 默认的图片保存路径
     * 外部存储可用时使用 context.getExternalFilesDir() 外部目录的路径, 否则使用 filesDir
     */
    private fun getDefaultPath(index: Int, imageFormat: String): String {
        // Index 0 with format "jpeg" gives share_pic_0.jpeg. A given index always maps to the same
        // file name, so each share overwrites the files left by an earlier one.
        val fileName = "share_pic_" + index + "." + imageFormat
        LogUtils.d("getDefaultPath fileName: $fileName")
        val sdCardExist: Boolean = TextUtils.equals(Environment.getExternalStorageState(),
            Environment.MEDIA_MOUNTED)
        val file: File? = if (sdCardExist) {
            SDKConfig.getInstance().activity.getExternalFilesDir(null)
        } else {
            SDKConfig.getInstance().activity.filesDir
        }

        return file?.absolutePath + "/" + fileName
    }

    fun setSinglePicShare(
        shareParams: Platform.ShareParams,
        json: JSONObject,
        platform: PlatformDevInfo? = null
    ) {
        // A missing or empty images array leaves every image field unset.
        val imageList: JSONArray? = json.optJSONArray("images")
        if (imageList == null || imageList.length() <= 0) {
            return
        }
        var index = 0
        // Only index 0 is read.
        var imageUrl = imageList.getString(index)
        if (isFormatBase64Image(imageUrl)) {
            val imageFormat = getBase64ImageFormat(imageUrl)
            // The format names the file, e.g. index 0 with "jpeg" gives ".../share_pic_0.jpeg";
            // without one it is a png.
            val path = getDefaultPath(index, imageFormat ?: "png")

            // When the data cannot be written to a file, the decoded bitmap goes to setImageData
            // instead, and the size check is skipped.
            if (!BitmapUtils.decoderBase64File(imageUrl, path)) {
                ComboLog.d("not support base 64 to local picture file")
                shareParams.setImageData(BitmapUtils.base64String2Bitmap(imageUrl))
                return
            }
            // From here on, the decoded file is handled like any other local path, so it can still
            // be compressed below.
            imageUrl = path
        }

        if (isNetworkResource(imageUrl)) {
            shareParams.setImageUrl(imageUrl)
        } else {
            // A local path may be swapped for a compressed copy; with platform null, the path is
            // kept as it is.
            imageUrl = checkImageSize(platform, imageUrl)
            shareParams.setImagePath(imageUrl)
        }
    }

    fun setMultiplePicShare(
        shareParams: Platform.ShareParams,
        json: JSONObject,
        platform: PlatformDevInfo? = null
    ) {
        val imageLists: JSONArray? = json.optJSONArray("images")
        if (imageLists != null) {
            // A single entry follows the same steps as setSinglePicShare and sets one image field.
            // An empty array sets nothing.
            if (imageLists.length() == 1) {
                var imageUrl = imageLists.getString(0)
                if (isFormatBase64Image(imageUrl)) {
                    val imageFormat = getBase64ImageFormat(imageUrl)
                    val path = getDefaultPath(0, imageFormat ?: "png")

                    if (!BitmapUtils.decoderBase64File(imageUrl, path)) {
                        ComboLog.d("not support base 64 to local picture file")
                        shareParams.setImageData(BitmapUtils.base64String2Bitmap(imageUrl))
                        return
                    }
                    imageUrl = path
                }

                if (isNetworkResource(imageUrl)) {
                    shareParams.setImageUrl(imageUrl)
                } else {
                    imageUrl = checkImageSize(platform, imageUrl)
                    shareParams.setImagePath(imageUrl)
                }
            } else if (imageLists.length() > 1) {
                // Slots line up with input indexes. A base64 entry that cannot be written stays
                // null in the array passed to setImageArray.
                val images = arrayOfNulls<String>(imageLists.length())
                for (i in 0 until imageLists.length()) {
                    var imageUrl = imageLists.getString(i)
                    if (isFormatBase64Image(imageUrl)) {
                        // Without a parsable format, the file gets the extension "format", for
                        // example share_pic_3.format, unlike the "png" fallback used for single
                        // images.
                        val imageFormat = getBase64ImageFormat(imageUrl) ?: "format"
                        val path = getDefaultPath(i, imageFormat)

                        if (!BitmapUtils.decoderBase64File(imageUrl, path)) {
                            ComboLog.d("not support base 64 to local picture file")
                            continue
                        }
                        imageUrl = path
                    }
                    // Network URLs and local paths share one array, and only local ones may be
                    // replaced by a compressed copy.
                    if (!isNetworkResource(imageUrl)) {
                        imageUrl = checkImageSize(platform, imageUrl)
                    }
                    images[i] = imageUrl
                }
                shareParams.setImageArray(images)
            }
        }
    }

    /**
     * Returns null for a missing or empty list and an array of at most 3 entries otherwise. An entry stays
     * null when its base64 data cannot be written or its local path comes back empty, so callers
     * receive arrays that can hold null slots.
     */
    fun checkMiHoYoPic(
        imageList: List<String>?,
        platform: PlatformDevInfo? = null
    ): Array<String?>? {
        return if (!imageList.isNullOrEmpty()) {
            // at most 3 images are shared
            val size = imageList.size.coerceAtMost(3)
            val localImageArray = arrayOfNulls<String>(size)
            // Five inputs give an array of size 3, filled from indexes 0 to 2; inputs past the
            // third are never read.
            for (i in 0 until size) {
                var imageUrl = imageList[i]
                if (isFormatBase64Image(imageUrl)) {
                    val imageFormat = getBase64ImageFormat(imageUrl) ?: "format"
                    val path = getDefaultPath(i, imageFormat)

                    if (!BitmapUtils.decoderBase64File(imageUrl, path)) {
                        ComboLog.d("not support base 64 to local picture file")
                        continue
                    }
                    imageUrl = path
                }
                if (!isNetworkResource(imageUrl)) {
                    val path = checkImageSize(platform, imageUrl)
                    // checkImageSize returns "" only when it is given "", so an empty-string entry
                    // ends up as a null slot.
                    if (path == "") {
                        ComboLog.d("empty local picture file")
                        continue
                    }
                    imageUrl = Uri.fromFile(File(path)).toString()
                }
                localImageArray[i] = imageUrl
            }
            return localImageArray
        } else {
            null
        }
    }

    /**
     * Compresses only for the constants listed here; any other value, including null, returns
     * imagePath unchanged. Every listed branch makes the same call, and compress chooses the size
     * limit.
     */
    fun checkImageSize(platform: PlatformDevInfo? = null, imagePath: String): String {
        var path = imagePath
        when (platform) {
            SinaWeibo -> {// 新浪微博 单张 小于2m, 大于2m 适当压缩.
                path = compress(platform, imagePath)
            }
            Wechat -> {// 微信 单张 小于10m, 大于10m 适当压缩.
                path = compress(platform, imagePath)
            }
            WechatMoments -> {// 微信朋友圈 单张 小于10m, 大于10m 适当压缩.
                path = compress(platform, imagePath)
            }
            QQ -> {// QQ 小于5m，大于5m 适当压缩.
                path = compress(platform, imagePath)
            }
            Twitter -> {// Twitter 小于3m，大于3m 适当压缩.
                path = compress(platform, imagePath)
            }
            MiHoYoMIX -> {
                path = compress(platform, imagePath)
            }
            MiHoYoPic -> {
                path = compress(platform, imagePath)
            }
            MiHoYoComment -> {
                path = compress(platform, imagePath)
            }
            MiHoYoForward -> {
                path = compress(platform, imagePath)
            }
            HoYoLabMix -> {
                path = compress(platform, imagePath)
            }
            HoYoLabPic -> {
                path = compress(platform, imagePath)
            }
            HoYoLabComment -> {
                path = compress(platform, imagePath)
            }
            MiHoYoInstant -> {
                path = compress(platform, imagePath)
            }
            else -> {

            }
        }
        return path
    }

    private fun compress(platform: PlatformDevInfo?, imagePath: String): String {
        // Limits are in bytes: 3 MB for Twitter, 2 MB for SinaWeibo and the community-post
        // constants, 10 MB for both Wechat constants, and 5 MB for QQ.
        val maxSize: Int = if (platform == Twitter) {
            1024 * 1024 * 3
        } else if (platform == SinaWeibo ||
            platform == MiHoYoMIX ||
            platform == MiHoYoPic ||
            platform == MiHoYoComment ||
            platform == MiHoYoForward ||
            platform == HoYoLabMix ||
            platform == HoYoLabPic ||
            platform == HoYoLabComment ||
            platform == MiHoYoInstant
        ) {
            1024 * 1024 * 2
        } else if (platform == Wechat ||
            platform == WechatMoments
        ) {
            1024 * 1024 * 10
        } else if (platform == QQ) {
            1024 * 1024 * 5
        } else {
            0
        }

        val file = File(imagePath)
        // Missing files, directories and files within the limit are returned as they are. For
        // Twitter, a 4 MB JPEG passes this check and is compressed, while a 2 MB one is returned
        // unchanged.
        if (file.exists() && !file.isDirectory && file.length() > maxSize) {
            val pointIndex = file.name.lastIndexOf(".")
            // A file name without a dot is returned uncompressed, because the copy's name is built
            // around the extension.
            if (pointIndex == -1) {
                return imagePath
            }
            val name = file.name.substring(0, pointIndex)
            val postfix = file.name.substring(pointIndex)
            // photo.jpg gives photo_compressed.jpg in the same directory.
            var fileCp = File(file.parent, "${name}_compressed$postfix")
            // A stale copy is removed first; otherwise one already under the limit would end the
            // loop before the current source is compressed.
            if (fileCp.exists()) {
                fileCp.delete()
            }

            var imageQ = 100
            var ratio = 1.0
            // Loops until a compressed copy exists and is at or under maxSize. Quality drops by
            // 30% a step (100 → 70 → 49 → 34 → 23 → 16 → 11 → 7); once it is 10 or below, or the
            // image is PNG, each step halves the resolution instead, down to 1/64; when no copy
            // could be written by then, the source is shared.
            while ((!fileCp.exists() || fileCp.length() > maxSize) && ratio > 1.0 / 64) {
                LogUtils.d("Twitter file $imagePath, compressed to file ${fileCp.absolutePath}(${fileCp.length()})")
                // Every pass reads imagePath, the original, so each attempt starts from the source
                // rather than from the previous copy.
                val format = ImageUtils.getFormat(imagePath)
                // Quality is cut before the first compress, so the first attempt runs at 70, not
                // 100.
                imageQ = (imageQ * 0.7).toInt()
                if (format != Bitmap.CompressFormat.PNG && imageQ > 10) {
                    ImageUtils.compressByQuality(imagePath, fileCp.absolutePath, imageQ)
                } else {
                    ratio /= 2
                    ImageUtils.compressByResolution(imagePath, fileCp.absolutePath, ratio)
                }
            }
            // If the copy is still over the limit after the last pass, its path is returned
            // anyway; the source is returned only when no copy exists.
            return if (fileCp.exists()) fileCp.absolutePath else imagePath
        }
        return imagePath
    }

    fun getBase64ImageFormat(base64String: String): String? {
        // For "data:image/png;base64,..." this yields "png". The greedy group runs to the last ';'
        // in the string. With no match the result is null, so the callers' fallbacks apply.
        val pattern = Pattern.compile("data:image/(.*);")
        val matcher = pattern.matcher(base64String)
        return if (matcher.find()) {
            matcher.group(1)
        } else {
            null
        }
    }
}
