/*
 * Holds the constant texts and numbers the share module works with: function names, parameter
 * keys, content type codes, platform codes and configuration names. Nothing here has behavior.
 * Changing a value changes what callers must send or what the configuration must contain, so each
 * value is a contract rather than a label.
 */
package com.torvinor.module.share.sora

internal object ShareConst {
    object FuncName {
        /**
         * MODULE_NAME is the prefix of every function name below, so GAME_INIT is
         * "share_game_init".
         */
        internal const val MODULE_NAME = "share_"
        internal const val GAME_INIT = "${MODULE_NAME}game_init"
        internal const val SHARE = "${MODULE_NAME}share"
    }

    object ShareInfo {
        /**
         * The value, not the constant's name, is the key text; e.g. FILTER_TEMPLATE_ID is
         * "filter_templates" and INSTANT_ID is "instant".
         */
        internal const val PLATFORM = "platform"
        internal const val CONTENT = "content"
        internal const val URL = "url"
        internal const val URL_TITLE = "url_title"
        internal const val URL_COVER = "url_cover"
        internal const val TITLE = "title"
        internal const val IMAGES = "images"
        internal const val EVENT_ID = "event_id"
        internal const val CATEGORY_ID = "category_id"
        internal const val TYPE = "type"
        internal const val SOURCE = "source"
        internal const val FORUM = "forum"
        internal const val TOPICS = "topics"
        internal const val POST = "post"
        internal const val FILTER_TEMPLATE_ID = "filter_templates"
        internal const val TEMPLATE_ID = "template_id"
        internal const val INSTANT_ID = "instant"
    }

    object ShareType {
        /**
         * Content kinds are numbered 1 to 3; callers send these numbers, so renumbering breaks
         * them.
         */
        internal const val TEXT = 1
        internal const val IMAGE = 2
        internal const val WEB = 3
    }

    object SharePlatform {
        /**
         * Codes run from 1 to 29 with no gaps or repeats, so the next free code is 30.
         */
        internal const val SINAWEIBO = 1
        internal const val QQ = 2
        internal const val WECHAT = 3
        internal const val TWITTER = 4
        internal const val KAKAOSTORY = 5
        internal const val QZONE = 6
        internal const val WECHATMOMENTS = 7
        internal const val FACEBOOK = 8
        internal const val INSTAGRAM = 9
        internal const val WHATSAPP = 10
        internal const val FACEBOOKMESSENGER = 11
        internal const val MIHOYO_MIX = 12
        internal const val MIHOYO_PIC = 13
        internal const val MIHOYO_COMMENT = 14
        internal const val HOYOLAB_MIX = 15
        internal const val HOYOLAB_PIC = 16
        internal const val HOYOLAB_COMMENT = 17
        internal const val MIHOYO_INSTANT = 18
        internal const val MIHOYO_FORWARD_INSTANT = 19
        internal const val BILI_BILI = 20
        internal const val DOUYIN = 21
        internal const val DOUYIN_FRIEND = 22
        internal const val TIKTOK = 23
        internal const val XHS_NOTE = 24
        internal const val HOYOLAB_TEMPLATE = 25
        internal const val KUAISHOU_PUBLISH = 26
        internal const val KUAISHOU_IM = 27
        internal const val LINE = 28
        internal const val DISCORD = 29
    }

    object ShareModuleKey {
        /**
         * SHARE_CONFIG is a file name; the other constants are key texts.
         */
        internal const val SHARE_CONFIG = "share_config.json"

        internal const val CONFIG_MIHOYO_MYS = "MiHoYoMYS"
        /**
         * CONFIG_MIHOYO_MYS_GAMEID and CONFIG_HOYOLAB_GAME_ID both hold "gameId", so editing one
         * leaves the other unchanged.
         */
        internal const val CONFIG_MIHOYO_MYS_APPID = "appId"
        internal const val CONFIG_MIHOYO_MYS_GAMEID = "gameId"

        internal const val CONFIG_BILI_PIC_TEXT = "Bilibili"
        internal const val CONFIG_DOUYIN = "DouYin"

        internal const val CONFIG_XHS = "xhs"
        internal const val CONFIG_HOYOLAB = "HoYoLab"
        internal const val CONFIG_HOYOLAB_GAME_ID = "gameId"
        internal const val CONFIG_HOYOLAB_BACK_TO_GAME_TIP = "backToGameTip"

        internal const val CONFIG_QQ = "QQ"
        internal const val CONFIG_QQ_BYPASS = "BypassApproval"
        internal const val CONFIG_WECHATMOMENTS = "WechatMoments"
        internal const val CONFIG_WECHAT_BYPASS = "WechatByPass"

        internal const val CONFIG_TWITTER = "Twitter"
        internal const val CONFIG_WECHAT = "Wechat"
        /**
         * USE_INTENT is the only key here in snake case.
         */
        internal const val USE_INTENT = "use_intent"

        internal const val CONFIG_KUAISHOU = "kuaishou"

        internal const val CONFIG_TIKTOK = "tiktok"

        internal const val CONFIG_QZONE = "QZone"
        internal const val CONFIG_SINAWEIBO = "SinaWeibo"
        internal const val CONFIG_KAKAOSTORY = "KakaoStory"
        internal const val CONFIG_FACEBOOK = "Facebook"
        internal const val CONFIG_INSTAGRAM = "Instagram"
        internal const val CONFIG_WHATSAPP = "WhatsApp"
        internal const val CONFIG_FACEBOOKMESSENGER = "FacebookMessenger"
        /**
         * Case is part of each value: "line", "discord", "xhs", "kuaishou" and "tiktok" are
         * lowercase while most others are capitalized.
         */
        internal const val CONFIG_LINE = "line"
        internal const val CONFIG_DISCORD = "discord"
    }
}
