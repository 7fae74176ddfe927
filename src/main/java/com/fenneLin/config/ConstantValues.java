/*
 * Collects shared constants in one interface: numeric codes for errors, file formats, read modes,
 * gestures, ad slots and share channels; 0xAARRGGBB colours in day and night pairs; preference,
 * config and Intent key strings; fixed Chinese texts for the user; and enums whose constant names
 * list settings. It has no methods and no mutable state, and every field is implicitly public
 * static final, so a class reads them as ConstantValues.X or by implementing the interface. Fields
 * set from literals or constant arithmetic are compile-time constants that the compiler copies
 * into each class reading them, so changing one requires rebuilding every reader.
 * KShareDownloadUrl instead takes part of its value from MyApplication.appDownloadPath.
 */
package com.fenneLin.config;

import com.fenneLin.application.MyApplication;

/**
 * Interface fields are implicitly public static final and nested enums are implicitly static, so
 * the public, static and final modifiers written below change nothing.
 */
public interface ConstantValues {

    public int KErrNone = 0;
    public int KErrCodeBase = -1000;
    public int KErrCodeCancel = -999;
    /**
     * The derived codes step down from KErrCodeBase: -1000 - 1 = -1001, -1002 and -1003.
     * KErrCodeCancel is -999, above the base, so a test such as code < KErrCodeBase matches the
     * three derived codes but not the cancel code.
     */
    public int KErrCodeGeneral = (KErrCodeBase - 1);
    public int KErrCodeSyntax = (KErrCodeBase - 2);
    public int KErrCodeNotFound = (KErrCodeBase - 3);
    public String KRemote_NoMoreData = "~没有更多数据~";
    public String KRemote_GetDataFail = "获取数据失败，请重试";

    //Intent参数key
    public String DEFAULT_INTENT_KEY = "default_intent_key";
    /**
     * These six keys are distinct strings, so up to six extras can sit on one Intent or Bundle
     * without overwriting each other. The reader must use the same constant as the writer.
     */
    public String DEFAULT_INTENT_KEY2 = "default_intent_key2";
    public String DEFAULT_INTENT_KEY3 = "default_intent_key3";
    public String DEFAULT_INTENT_KEY4 = "default_intent_key4";
    public String DEFAULT_INTENT_KEY5 = "default_intent_key5";
    public String DEFAULT_INTENT_KEY6 = "default_intent_key6";

    //联网状态
    public int KOnline_NONE = 0;
    /**
     * KOnline_NONE is 0, so an int field that is never assigned defaults to the no-connection
     * state.
     */
    public int KOnline_CMCC = 1;
    public int KOnline_NetDisk = 2;
    public int KOnline_OPEN = 3;

    /**
     * Each key embeds the number of its KSUBJECT_ID_* partner: 12 shelf banner, 10 HB banner, 13
     * treasure, 14 win, 11 GL and 51 YC. Changing an id without editing the matching key breaks
     * that pairing.
     */
    public final static String KSUBJECT_JSON_SHELF_BANNER = "subjectid_12_json";
    public final static String KSUBJECT_JSON_HB_BANNER = "subjectid_10_json";
    public final static String KSUBJECT_JSON_TREASURE = "subjectid_13_json";
    public final static String KSUBJECT_JSON_WIN = "subjectid_14_json";
    public final static String KSUBJECT_JSON_GL = "subjectid_11_json";
    public final static String KSUBJECT_JSON_YC = "subjectid_51_json";

    //广告位id
    public int KSUBJECT_ID_HB_BANNER = 10;
    /**
     * KSUBJECT_ID_GL and KSUBJECT_ID_YC are long while their neighbours are int. An int compared
     * with them is widened to long, but assigning either of them to an int needs an explicit cast.
     */
    public long KSUBJECT_ID_GL = 11;
    public int KSUBJECT_ID_SHELF_BANNER = 12;
    public int KSUBJECT_ID_TREASURE = 13;
    public int KSUBJECT_ID_WIN = 14;
    public long KSUBJECT_ID_YC = 51;
    //特殊广告位
    public long KSUBJECT_ID_SPLASH = Long.MAX_VALUE - 5;//启动闪屏
    /**
     * Special slots count down from Long.MAX_VALUE and use offsets 1 (bookstore navi), 2 (local
     * ad), 3 (KSUBJECT_ID_WEB), 4 (month-pay list), 5 (splash), 6 (shuba home) and 7 (bookshelf
     * navi). They never collide with each other or with small ids such as 51.
     */
    public long KSUBJECT_ID_AD = Long.MAX_VALUE - 2;//本地配置广告位
    public long KSUBJECT_ID_BOOKSTORE_NAVI = Long.MAX_VALUE - 1;//书城导航栏
    public long KSUBJECT_ID_SHUBA_HOME = Long.MAX_VALUE - 6;
    public long KSUBJECT_ID_MONTHPAY_LIST = Long.MAX_VALUE - 4;//包月列表广告
    public long KSUBJECT_ID_BOOKSHELF_NAVI = Long.MAX_VALUE - 7;//书架导航栏
    public int KReserveVisibleWidht = 4;

    /**
     * 底部对话框按钮颜色
     */
    public int KBottomDlgBtnNormalBgColor = 0xffffffff;
    /**
     * Colours are Android ARGB ints with alpha in the top byte. A Night partner follows each day
     * value, for example opaque white 0xffffffff by day and dark grey 0xff414141 at night.
     */
    public int KBottomDlgBtnNormalBgColorNight = 0xff414141;
    public int KBottomDlgBtnTextColor = 0xff4c4c4c;
    public int KBottomDlgBtnTextColorEmp = 0xffffffff;
    public int KBottomDlgBtnTextColorNight = 0xff888888;
    public int KBottomDlgBtnTextColorEmpNight = 0xffdcdcdc;
    public int KBottomDlgBtnEmpBgColor = 0xffee423a;
    /**
     * 底部对话框按钮按下时的背景色
     */
    public int KBottomDlgBtnPressBgColor = 0x20000000;
    /**
     * The disabled text colours keep the RGB of KBottomDlgBtnTextColor (4c4c4c) and its night
     * partner (888888) but set alpha to 0x7f, 127 of 255, which is about half opacity. The pressed
     * background 0x20000000 is black at alpha 32, about 12.5%.
     */
    public int KBottomDlgBtnTextColorDisable = 0x7f4c4c4c;
    public int KBottomDlgBtnTextColorDisableNight = 0x7f888888;
    public int KDefTagTextColor = 0xffffffff;
    public int KDefTagTextColorNight = 0xffdcdcdc;


    /**
     * 圆角的半径大小
     */
    public int KRoundConorRadius = 4;

    public int KDefTitleBookBar = 0xffffffff;
    public int KDefTitleBookBarNight = 0xffc0c0c0;
    public int KDefTitleBookList = 0xff5f4d53;
    public int KDefTitleBookListNight = 0xff6f4d7a;

    public int KShubaSubColorAlpha = 80;
    public int KTextPressColor = 0xffffffff;
    public int KTextPressColorNight = 0xffd4ca94;
    /**
     * Both masks are mostly transparent overlays. The day mask 0x08000000 is black at alpha 8,
     * about 3%. The night mask 0x2F4F5156 uses alpha 0x2F, 47 of 255, over a grey RGB of 4F5156.
     */
    public int KColorClientSegMask = 0x08000000;
    public int KColorClientSegMask_Night = 0x2F4F5156;
    /**
     * 对话框文字颜色
     */
    public int KDefDlgTextColor = 0xff4c4c4c;
    /**
     * The night value here equals the day value 0xff4c4c4c, so switching theme does not change
     * this colour. KBookmarkColor and KBookmarkColorNight below are equal in the same way.
     */
    public int KDefDlgTextColorNight = 0xff4c4c4c;
    public int KReaderDlgTextColor = 0xff535353;
    /**
     * 白天/黑夜模式下按钮文字颜色
     */
    public int KDefBtnTextColor = 0xffffffff;
    public int KDefBtnTextColorNight = 0xffc0c0c0;

    public int KHeadEmphasisBgColor = 0xff63b8f4;
    public int KDefDlgBtnTextColor = 0xff000000;
    public int KDefDlgBtnTextColorNight = 0xff4c4c4c;
    public int KDefDlgBoldTextColor = 0xff000000;
    public int KDefDlgBoldTextColorNight = 0xff6c6c6c;
    public int KBookmarkColor = 0xff7c7c7c;
    public int KBookmarkColorNight = 0xff7c7c7c;
    public String KPROJECTVALID = "project_valid";
    public String KDEBUGTITLE = "<iBook_debug>";

    /**
     * 阅读缺省大小
     */
    public int KDefaultReadSize = 8 * 1024;//第一次读8k
    /**
     * KNextFileSecPercent 95 and KPrevFileSecPercent 5 mirror each other, because 100 - 95 = 5.
     * KUmdSectionCharSize 16384 is exactly twice KDefaultReadSize, which is 8 * 1024 = 8192.
     */
    public int KNextFileSecPercent = 95;
    public int KUmdSectionCharSize = 16384;
    public int KMinCharSize = 800;
    public int KMinBookFileSize = 50;//最小要放入书架的书文件大小
    public int KPrevFileSecPercent = 5;
    /**
     * The three script types are 0, 1 and 2, so 0 means the ad type rather than "unset".
     */
    public int KSCRIPTTYPE_AD = 0;
    public int KSCRIPTTYPE_LABEL = 1;
    public int KSCRIPTTYPE_BANNER = 2;
    public String KParamKey_BookInfo = "bookinfo";
    public String KTxtContentsKey = "contents";
    public String KBaseUrl = "http://api.reader.example";
    public String KAdBrushBaseUrl = "http://speed.ads.example";
    /**
     * This is not a compile-time constant. It is built once, when the interface is initialized, by
     * appending MyApplication.appDownloadPath after the trailing slash of the fixed prefix.
     * Whatever value that field holds at that moment stays in this string, and later changes to it
     * are not seen here.
     */
    public String KShareDownloadUrl = "http://dl.reader.example/app_download/" + MyApplication.appDownloadPath;


    //下载/字体/WiFi目录
    public String KDOWNLOADPATH = "/iBook/downbooks/";
    /**
     * Each path begins and ends with '/', so joining a root, one of these paths and a file name
     * needs no extra separator. For example, root + "/iBook/fonts/" + name.
     */
    public String KFONTPATH = "/iBook/fonts/";
    public String KWIFIPATH = "/iBook/wifi/";

    /**
     * 常量字符串
     */
    public String KUmdCartoonFile = "umdcartoon.jpg";


    //文件格式
    public int FILE_FORMAT_UMDT = 0;
    /**
     * Real document formats run from 0 to 11 without gaps. The three pseudo entries, FakeBook -1,
     * ImportBook -2 and CmccStore -3, are negative, so a check of format >= 0 separates real files
     * from them.
     */
    public int FILE_FORMAT_UMDC = 1;
    public int FILE_FORMAT_TXT = 2;
    public int FILE_FORMAT_EPUB = 3;
    public int FILE_FORMAT_IBE = 4;
    public int FILE_FORMAT_IBE_C = 5;
    public int FILE_FORMAT_DOC = 6;
    public int FILE_FORMAT_XLS = 7;
    public int FILE_FORMAT_PPT = 8;
    public int FILE_FORMAT_PDF = 9;
    public int FILE_FORMAT_MOBI = 10;
    public int FILE_FORMAT_AZW = 11;
    public int FILE_FORMAT_ImportBook = -2;
    public int FILE_FORMAT_CmccStore = -3;
    public int FILE_FORMAT_FakeBook = -1;

    public int KGridItemColorSelected = 0xFFD66921;

    /**
     * This fills offset 3 of the Long.MAX_VALUE - n series. A new special slot must choose an
     * offset that offsets 1 to 7 have not already taken.
     */
    public long KSUBJECT_ID_WEB = Long.MAX_VALUE - 3;
    public int KPRODUCTCODE = 109;

    public String KPUSH_TYPE = "USER_ID";

    //阅读信息栏显示内容
    public int KReadinfoBookName = 0;
    /**
     * The info-bar choices run from 0 to 5, and KReadInfoNone, at 5, is the last.
     */
    public int KReadinfoChapterName = 1;
    public int KReadinfoBattery = 2;
    public int KReadInfoTime = 3;
    public int KReadInfoPercent = 4;
    public int KReadInfoNone = 5;

	/**
	 * Both times use zero-padded 24-hour "HH:mm", so comparing the strings as text gives
	 * chronological order, for example "07:00" < "21:00". Another time stored in this format must
	 * keep the zero padding for that to hold.
	 */
	public String START_TIME_DEFAULT = "07:00";
    public String END_TIME_DEFAULT = "21:00";

    /**
     * Each flag is a single distinct bit, so the flags combine with bitwise OR. For example, 0x2 |
     * 0x4 | 0x1000 = 0x1006 hides both bars in sticky immersive mode, and 0x100 | 0x200 | 0x400 =
     * 0x700 sets all three layout flags.
     */
    public int SYSTEM_UI_FLAG_LAYOUT_STABLE = 0x100;//Layout stable
    public int SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = 0x200;
    public int SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = 0x400;
    public int SYSTEM_UI_FLAG_HIDE_NAVIGATION = 0x2;//Navigation bar
    public int SYSTEM_UI_FLAG_FULLSCREEN = 0x4;//Status bar
    public int SYSTEM_UI_FLAG_IMMERSIVE_STICKY = 0x1000;//Immersive mode

    /**
     * These are dots-per-inch buckets, with 160 as the baseline, so the scale factor is dpi / 160.
     * For example, 480 / 160 = 3 and 120 / 160 = 0.75. TV, at 213, sits between medium and high.
     */
    public int DENSITY_LOW = 120;
    public int DENSITY_MEDIUM = 160;
    public int DENSITY_TV = 213;
    public int DENSITY_HIGH = 240;
    public int DENSITY_XHIGH = 320;
    public int DENSITY_XXHIGH = 480;
    public int DENSITY_XXXHIGH = 640;

    /**
     * Subject types run from 1 to 15 without gaps, so 0 matches none of them.
     */
    public int KSUBJECT_TYPE_SUBJECT = 1;
    public int KSUBJECT_TYPE_QZSUBJECT = 2;
    public int KSUBJECT_TYPE_SHUBA = 3;
    public int KSUBJECT_TYPE_TOPIC = 4;
    public int KSUBJECT_TYPE_AD = 5;
    public int KSUBJECT_TYPE_PUSHMSG = 6;
    public int KSUBJECT_TYPE_WEB = 7;
    public int KSUBJECT_TYPE_SPLASH = 8;
    public int KSUBJECT_TYPE_EXITMSG = 9;
    public int KSUBJECT_TYPE_RECHARGEMSG = 10;
    public int KSUBJECT_TYPE_BOOKDETAIL_RECOMMEND = 11;
    public int KSUBJECT_TYPE_READER_RECOMMEND = 12;
    public int KSUBJECT_TYPE_ORDER_BANNER = 13;
    public int KSUBJECT_TYPE_READOVERMSG = 14;
    public int KSUBJECT_TYPE_COMMPUSHMSG = 15;
	
	/*
     * 分享渠道
	 */
    public int KSHARE_WEIBO = 0;
    /**
     * The share channels run from 0 to 6, and KSHARE_NONE, at 6, is the last value.
     */
    public int KSHARE_WEIXIN = 1;
    public int KSHARE_WEIXINTIMELINE = 2;
    public int KSHARE_QQ = 3;
    public int KSHARE_QZone = 4;
    public int KSHARE_SHUBA = 5;
    public int KSHARE_NONE = 6;

    /**
     * These two values reuse 0 and 1, which also belong to KSHARE_WEIBO and KSHARE_WEIXIN, so the
     * two sets must not be mixed in one variable.
     */
    public int KWEIBO_SHARE = 0;
    public int KWEIBO_AUTH = 1;

    //第三方授权登录
    public int KAUTHORIZATION_LOGIN_WEIXIN = 0;
    /**
     * The order here differs from the KSHARE_* set: WeChat is 0 and Weibo is 1, while KSHARE_WEIBO
     * is 0. A share channel value therefore cannot be passed as a login type.
     */
    public int KAUTHORIZATION_LOGIN_WEIBO = 1;
    public int KAUTHORIZATION_LOGIN_QQ = 2;
    public String KAUTH_ALL = "all";
    public String KAUTH_BAIDU = "baidu";
    public String KAUTH_QQ = "qq";
    public String KAUTH_WEIBO = "weibox";
    public String KAUTH_WEIXIN = "weixinx";

    public int KGesturePushH = 0;//0水平拖屏
    public int KGestureFlipBook = 1;//1图书翻页
    public int KGestureSlideH = 2;//2水平滑动
    public int KGestureStop = 3;
    public int KGestureEnd = 4;//4手势结束

    //阅读模式
    public int KReadmodeFlipPage = 0;
    /**
     * KReadmodeEnd is 4, which equals the number of modes before it (0 to 3), so it can serve as
     * an exclusive upper bound. A new mode must be inserted before it and End raised by one.
     */
    public int KReadmodeSmoothScroll = 1;
    public int KReadmodeClickPage = 2;
    public int KReadmodePushPage = 3;
    public int KReadmodeEnd = 4;

    /**
     * The same pattern applies here: KPageAninEnd is 6, which counts animations 0 to 5, so a new
     * animation needs End moved up to match.
     */
    public int KPageAninRollHori = 0;
    public int KPageAninAngle = 1;//倾角 翻页动画
    public int KPageAninTranslation = 2;//平移 翻页动画
    public int KPageAninFadeIn = 3;//淡入 翻页动画
    public int KPageAninRoll = 4;//卷轴 翻页动画
    public int KPageAninOff = 5;//无动画
    public int KPageAninEnd = 6;

    public int KReadVersion = 2;


    /**
     * The key strings, not the constant names, address stored values. Editing a string such as
     * "syspref_usertoken_v4" leaves any value saved under the old key unreachable.
     */
    public String KPrefKey_Usertoken = "syspref_usertoken_v4";
    public String KPrefKey_UsertokenType = "syspref_usertoken_type";
    public String KPrefKey_UserPinCode = "syspref_pincode";

    /**
     * As a compile-time constant, this flag is copied into every class that reads it, so switching
     * it takes effect only after those classes are rebuilt.
     */
    public boolean KUseTestServer = false;
    public String KSKIN_VERSION_TOOLOW = "syspref_skinversion_toolow";

    /**
     * Java assigns ordinals in declaration order and name() returns the identifier exactly. If
     * either is persisted, reordering or renaming a constant changes what is read back. The
     * trailing comma after the last constant is legal.
     */
    public enum FILEMAN_SEC_KEYS {
        filemanSec,
        fm_lastdir,
        fm_userinitdir,
        fm_viewtype,
        fm_backaction3,
        fm_sysbackuptype,
        fm_shakefunctype,
        fm_shakefuncsens,
        fm_filefolderordertype,
        fm_sorttype,
        fm_sortascend,
        fm_toolbarvisible,
        fm_hidefilesvisible,
        fm_lockstart,
        fm_lastfocusIndex,
    }

    /**
     * The first constant, systemSec, is named differently from the syspref_ entries that follow
     * it, as filemanSec is in the enum above and readerSec is below. Its ordinal is 0, and
     * syspref_booksorttype starts at 1.
     */
    public enum SYSTEM_SEC_KEYS {
        systemSec,
        syspref_booksorttype,
        syspref_bookshelfviewtype,
        syspref_beginsearchpath,
        syspref_appfullscreen2,
        syspref_toolbarvisible,
        syspref_bookascend,
        syspref_showlastreadbar,
        syspref_wifisyncpath,
        syspref_activityanimstyle,
        syspref_yunfilefolderordertype,
        syspref_yunsorttype,
        syspref_backgroundlock,
        syspref_yunsortascend,
        syspref_namematchmode,
        syspref_smartscan,
        syspref_sharebooksort,
    }

    /**
     * Unlike the enums around it, this one has no leading section-style constant, so
     * filepref_showonlysdcardfile has ordinal 0.
     */
    public enum STATIC_FILEMAN_SEC_KEYS {
        filepref_showonlysdcardfile,
        filepref_showhidefile,
    }

    /**
     * Some names end in a digit, such as rd_brightness2, rd_ttsidleexitmode3 and
     * rd_nightbrightness2. A digit at the end is part of the name() string and must be kept
     * exactly.
     */
    public enum READER_SEC_KEYS {
        readerSec,
        rd_version,
        rd_nightmode,
        rd_fontunderline,
        rd_fontitalic,
        rd_fontantialias,
        rd_fontshadow,
        rd_fontshadowxoffset,
        rd_fontshadowyoffset,
        rd_fontshadowradius,
        rd_fontbold,
        rd_fontheight,
        rd_readinfofontheight,
        rd_readtitlefontheight,
        rd_lineheight,
        rd_paraspacerate,
        rd_chardistance,
        rd_pagetopmargin,
        rd_pagebottommargin,
        rd_pageanim,
        rd_pagegesture,
        rd_fontshadowcolor,
        rd_textcolor,
        rd_bgcolor,
        rd_nighttextcolor,
        rd_nightbgcolor,
        rd_brightness2,
        rd_autobrightness,
        rd_ttsidlequit,
        rd_ttsidlequitalways,
        rd_ttsidleexitmode3,
        rd_ttsidleexittype,
        rd_ttsidleexittime,
        rd_ttsautostop,
        rd_ttsautoresume,
        rd_ttstimequitonlyone,
        rd_ttsfloatbtnhide,
        rd_defaultremarkcolor,
        rd_ttsfilterenable,
        rd_ttsfilterchars,
        rd_ttsspeakrate,
        rd_xunfeittsspeakrate,
        rd_baiduttsspeakrate,
        rd_ttsfloatbtnpos,
        rd_nightbrightness2,
        rd_fontscalex,
        rd_horizontalmargin,
        rd_useimgbg,//使用图片作为背景
        rd_fullscreen,//全屏
        rd_singlelinetoolbar,//单行工具栏
        rd_readbgimg,
        rd_nightuseimgbg,
        rd_nightreadbgimg,
        rd_fontname,
        rd_themestyletype,
    }

    /**
     * This enum also starts directly with a setting, srdpref_reserveline, at ordinal 0. Names with
     * a version-like ending, such as srdpref_removeerrbreak_v2 and srdpref_edgeregionwidth_2, must
     * keep that ending exactly.
     */
    public enum STATIC_READER_SEC_KEYS {
        srdpref_reserveline,
        srdpref_pageedgeenable,
        srdpref_charpternewbegin,
        srdpref_newprginded,
        srdpref_removeerrbreak_v2,
        srdpref_onelinebreak,
        srdpref_infobarclickable,
        srdpref_pageanimon,
        srdpref_filterspline,
        srdpref_topreadinfo,
        srdpref_bottomreadinfo,
        srdpref_keepscreenon,
        srdpref_directtoread,
        srdpref_keyboardlighton,
        srdpref_gravity,
        srdpref_longpressresp,
        srdpref_pulldownresp,
        srdpref_pullupresp,
        srdpref_layoutorientation,
        srdpref_layoutrotation,
        srdpref_rotationorientation,
        srdpref_edgeregionwidth_2,
        srdpref_respfirststep,
        srdpref_lastbookshelfindex,
        srdpref_resttime,
        srdpref_resttimeselected,
        srdpref_layoutpanelastindex,
        srdpref_autoreaddelay,
        srdpref_autoreadtype,
        srdpref_idleexitmode2,
        srdpref_idleexitmodeselected,
        srdpref_readmode2,
        srdpref_gesturetype,
        srdpref_pageedgeon,
        srdpref_pagebywire,
        srdpref_movepageaction,
        srdpref_volumepageaction,
        srdpref_deftts,
        srdpref_xunfeittsvoicename,
        srdpref_booknamestyle,
        srdpref_booknamescope,
        srdpref_bookpercentstyle,
        srdpref_bookdefaultcoverstyle,
        srdpref_pageanimtime,//翻页动画时长
        srdpref_readinfoconfig,//阅读信息显示配置
    }

    public String KSVIP_TRY_SHARE_SUCCESS = "svip_try_share_success";
    /**
     * The three local book types are 0, 1 and 2, so an int that is never assigned reads as
     * KLocalType_Import.
     */
    public int KLocalType_Import = 0;
    public int KLocalType_Yun = 1;
    public int KLocalType_Shuba = 2;

    public String KMyBook_Arrange_Sequence = "my_book_arrange_sequence";

    public String KSHAREBOOKID = "share_book_id";

    public String KPAY_URL = "pay_url";
    //SVIP相关
    public String KFREE_CONTINUE_SVIP_TIPS = "free_continue_svip_tips";//继续使用当前VIP提示内容
    public String KFREE_CONTINUE_SVIP_URL = "free_continue_svip_url";//继续使用当前VIP图片跳转URL
    public String KFREE_SVIP_CONTINUE_BANNER = "free_svip_continue_banner";//继续使用当前VIP提示内容banner
    public String KFREE_SVIP_TIPS = "free_svip_tips";//SVIP入口提示内容
    public String KFREE_SVIP_BANNER = "free_svip_banner";//SVIP入口banner
    public String KFREE_SVIP_URL = "free_svip_url";//SVIP入口图片跳转URL
    public String KFREE_GVIP_TIPS = "free_gvip_tips";//GVIP入口提示内容
    public String KFREE_GVIP_BANNER = "free_gvip_banner";//GVIP入口banner
    public String KFREE_GVIP_URL = "free_gvip_url";//GVIP入口图片跳转URL
    public String KFREE_NONE_TIPS = "free_none_tips";//暂无入口提示内容
    public String KFREE_NONE_URL = "free_none_url";//暂无入口图片跳转URL
    public String KOPEN_SVIP_TIPS_CONFIRM = "open_svip_tips_confirm";
    public String KOPEN_SVIP_TIPS_DES = "open_svip_tips_des";
    public String KOPEN_SVIP_TIPS_PIC = "open_svip_tips_pic";
    //奖励相关
    public String KREWARD_URL_TIME = "reward_url_time";
    public String KREWARD_URL = "reward_url";
    public String KREWARD_TITLE = "reward_title";
    public String KREWARD_DESC = "reward_desc";
    public String KREWARD_FAIL_TITLE = "reward_fail_title";
    public String KREWARD_FAIL_DESC = "reward_fail_desc";
    public String KREWARD_OPEND_COUNT = "reward_opend_count";
    public String KEXTRA_REWARD_COUNT = "extra_reward_count";
    public String KEXTRA_REWARD_TIME = "extra_reward_time";
    public String KEXTRA_REWARD_TIPS = "extra_reward_tips";
    //排行榜相关
    public String KRANK_URL = "rank_url";
    public String KRANK_BANNER = "rank_banner";
    public String KRANK_TIPS = "rank_tips";
    public String KHORN_BANNER = "horn_banner";
    public String KHORN_BANNER_ID = "horn_banner_id";
    public String KHORN_TIPS = "horn_tips";
    //金币相关
    public String KTAKECOIN_BANNER = "takecoin_banner";
    public String KTAKECOIN_TIPS = "takecoin_tips";
    public String KHASCOIN = "hascoin";
    //新人相关
    public String KNEWPERSON_WORDS = "newperson_words";
    public String KNEWPERSON_BANNER = "newperson_banner";
    public String KNEWPERSON_TIPS = "newperson_tips";
    public String KNEWUSER_TRY_DAY_COUNT = "newuser_try_day_count";
    public String KNEWUSER_TRY_DAY_TIME = "newuser_try_day_time";
    public String KCOMMENT_CHECKING = "评论后3-12小时生效，请稍后再试。若没有正确完成评论，请重新评论";
    public String KCONTINUE_READ = "continue_read";
    //任务领取情况
    public String KTASK_STATUS = "task_status";
    //任务状态更新时间
    public String KTASK_STATUS_TIME = "task_status_time";
    //任务状态更新时间
    public String KTASK_STATUS_TIME_v3 = "task_status_time_v3";
    //退出提示配置
    public String KEXIT_BANNER = "exit_banner";
    public String KEXIT_TIPS = "exit_tips";
    public String KDLG_TIPS_PIC = "dlg_tips_pic";
    //广告配置
    public String KHIDEADINDETAIL = "hideAdInDetail";
    public String KADPAGEALINKNUM = "ad_page_alink_num";
    public String KADPAGETASKDELAY = "ad_page_task_delay";
    public String KCOIN_MODE = "coin_mode";
    //当前阅读书籍封面
    public String KEY_CURRENT_BOOK_COVER_URL = "current_book_cover_url";
    public String KLOCAL_CITY = "local_city";
    public String KEY_SHARE_REFRESH_TIME = "share_refresh_time";
    //登录提示
    public String KLOGIN_PROMPT = "login_prompt";
    public String KINVITE_EXTRA_REWARD = "invite_extra_reward";//额外奖励

    /**
     * Every key from here to KCURRENT_READ_TIME_ALIVE is a different whole string. The three
     * current_read_time variants share a prefix but address separate stored values.
     */
    public String KISFORCELOGIN = "isForceLogin";
    public String KISNOADVIEW = "isNoAdView";
    public String KMY_CHANNEL_ID = "my_channel_id";//用户渠道
    public String KCURRENTURL = "current_url";
    public String KCURRENT_READE_BOOKNAME = "current_read_bookname"; //当前阅读书籍的书名
    public String KCURRENT_READ_TIME = "current_read_time"; //当前阅读书籍的用户阅读时间
    public String KCURRENT_READ_TIME_SAMEDAY = "current_read_time_sameday"; //当前阅读书籍的用户-当日-阅读时间
    public String KCURRENT_READ_TIME_ALIVE = "current_read_time_alive";

    public int KNOVELSOURCE_REQUEST_CODE = 97;

    public String KEY_BAIDUTTSVOICENAME = "baiduttsvoicename";
    public String KEY_TTS_SELECTEDVOICE = "tts_selectedvoice";

    public String KWEB_HISTORY = "web_history";
    public String BOOKSHELF_CMCC = "咪咕书城";
    /**
     * This id is Integer.MIN_VALUE + 1 = -2147483647. Unlike MIN_VALUE itself, it can be negated
     * without overflow, giving 2147483647.
     */
    public int BOOKSHELF_CMCC_ID = Integer.MIN_VALUE + 1;
    public String LOCAL_SHELFT_NAME_OLD = "我的书架";
    public String KHEAD_STYLE = "head_style";
    public String KCONFIG_TITLEBAR_BG_COLOR = "config_titlebar_bg_color";
    public String KCONFIG_TITLEBAR_TEXT_COLOR = "config_titlebar_text_color";
    public String KTITLEBAR_BG_COLOR = "titlebar_bg_color";
    public String KTITLEBAR_TEXT_COLOR = "titlebar_text_color";
    public String KWEBVIEW_PROGRESS_COLOR = "webview_progress_color";

    public String BOOKSHELF_HISTORY = "历史阅读";
    public int KBOOK_COMMENT_SIGN = -99;
    public String KINH5_URL = "inh5_url";
    public String KINH5_LOCAL_URL = "inh5_local_url";

    public String KINFO_BUSINESS_BANNER = "info_business_banner";
    public String KINFO_BUSINESS_TIPS = "info_business_tips";
    public String KINFO_BUSINESS_VERSION = "info_business_version";

    public String KMONITOR_MODE = "monitor_mode";
    public String KMONITOR_MODE_TIPS_COUNT = "monitor_mode_tips_count";

    public String KMULTI_VALUE = "multi_value";
    public String KMULTI_VALUE_TIME = "multi_value_time";
    public String KUPDATE_MENU = "update_menu_time";

    public String KBOOKCIRCLE_TIPS="bookcircle_tips";
    public String KTIME_SHARE_BOOKCIRCLE="time_share_bookcircle";
    public String KHAS_SHARE_BOOKCIRCLE="has_share_bookcircle";

    public String KSHUYOUQUAN_DES = "shuyouquan_des";
    public String KSHUYOUQUAN_TITLE = "shuyouquan_title";
    public String KSHUYOUQUAN_URL = "shuyouquan_url";

    public String USER_SIGN_COVER = "user_sign_cover";
    public String USER_SIGN_ID = "user_sign_id";
    public String USER_SIGN_NAME = "user_sign_name";

    public String NotificationChannelId = "readerlingdu";

    //配置项key
    public String KConfig_Key_AvaterBgPath = "avater_bg_path";
    /**
     * Suffixes such as _v2 and _v3 are part of the config key. Changing one addresses a new, empty
     * entry, so a tip already marked as shown under the old key counts as not shown.
     */
    public String KConfig_Key_GestureUseTip = "first_gesture_tip_v2";
    public String KConfig_Key_ReadGestureTip = "read_gesture_tip_v3";
    public String KConfig_Key_ReaderGuidanceTip = "reader_guidance_tip";
    public String KConfig_Key_SaveTraffic = "savetraffic";
    public String KConfig_Key_SplashPath = "splash_path";
    public String KConfig_Key_SplashTime = "splashtime";
    public String KConfig_Key_TtsTip = "tts_guidance_tip";
    public String KConfig_TransferSearchKey = "transfersearchkey";


    /**
     * These are declared static but not final, yet interface fields are implicitly final and
     * cannot be reassigned. Their literal initializers also make them compile-time constants.
     */
    public static String KAdChannalCodeBR = "ld20190705ab";
    public static String KAdChannalCodeBP = "ld20190705bp";
    public static String KAdChannalCodeDGY = "ld20190705dgy";
    public static String KAdChannalCodeXQY = "ld20190705xqy";
    public static String KAdChannalCodeFD = "ld20190705fd";
    public static String KAdChannalCodeCP = "ld20190705cp";
    public static String KAdChannalCodeKP = "ld20190705kp";
    public static String KAdChannalCodePUSHVIDEO = "ld20190705pushvideo";
    public static String KAdChannalCodeICONXXLH5 = "ld20190705iconxxlh5";


    /**
     * As with the channel codes above, the explicit static adds nothing here, and the field is
     * still final.
     */
    public static String AUTO_SWITCH_DAYNIGHT_KEY = "syspref_autoswitchdaynightskin";

    //提示文案
    public String KREAD_BATCHDOWN_BTN = "5星好评换VIP批量下载特权";
    public String KREAD_BATCHDOWN_TIP = "本功能使用需VIP高级特权，您可通过评论方式获取";
    public String KREAD_NAVI_TIP = "本功能为阅读进度自定义精确跳转，好评一下，您就可以拥有此特殊神功";
    public String KREAD_REST_BTN = "我要新主题";
    public String KREAD_REST_TIP = "读书伤眼，注意休息。好的阅读主题大大降低眼睛疲劳，告诉我们你想要的主题，我们及时给您补上";
    /**
     * KREAD_RES_BTN and KREAD_RES_TIP each contain one %s, so they are meant for String.format
     * with exactly one argument. Calling format without an argument throws
     * MissingFormatArgumentException.
     */
    public String KREAD_RES_BTN = "我要新%s";
    public String KREAD_RES_TIP = "想要更独特绚丽的%s吗？告诉我们，我们全力满足你";
    public String KSHUBA_SHARE_BTN = "我要VIP特权";
    public String KSHUBA_SHARE_TIP = "本功能只为VIP用户开放，提供书吧书友分享的免费小说快捷索引，新版上线5星好评即可免费获取本VIP特权";

    public String KTTS_OVER_TIP = "想要更多好听有意思的读书声优吗？告诉我们，我们给您及时补上";
    public String KTTS_OVER_BTN = "我要新声优";

    public String KTASK_ON_DLG_WITH_CONTINUEREAD = "taskondlgwithcontinueread";

    public String KDAY_TRY_READ_COUNT = "day_try_read_count";
    public String KTRY_APP_READ_TIME = "try_app_read_time";
    public String KTRY_APP_READ_COUNT = "try_app_read_count";

    public String KAPP_READ_TIMES = "app_read_times";

    public String KBOOK_OVER_TIP = "恭喜您阅读完了一本巨作，我们非常贴心的将书籍给您归类到历史书架中，以备您后续查阅。对于我们的贴心服务，能换您的一个好评吗？";
    public String KBOOK_OVER_BTN = "马上去评论";

    public String KBOOK_RED_URL = "book_red_url";

    public String KREAD_H5_DES = "read_h5_des";
    public String KREAD_H5_COMFRIM = "read_h5_confirm";
    public String KREAD_H5_TIPS = "read_h5_tips";
    public String KREAD_H5_TV = "read_h5_tv";

    public String KNEW_USER_ENDTIME = "new_user_endtime";
    public String KIS_TRIAL_SVIP = "is_trial_svip";
    public String KIS_SET_FULL_SCREEN = "is_set_full_screen";
    public String KIS_SHOW_NEWPERSON = "is_show_newperson";
    public String KIS_NEED_DEFAULTNIGHTMODE = "is_need_defaultnightmode";
    /**
     * This key string differs from KCURRENT_READ_TIME's "current_read_time", so the two are stored
     * separately and neither one reads the other's value.
     */
    public String KCURRENT_READ_TIME_VALUE= "current_read_time_value_v1";
}
