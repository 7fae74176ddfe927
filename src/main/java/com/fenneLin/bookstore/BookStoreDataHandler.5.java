package com.fenneLin.bookstore;

import com.fenneLin.application.MyApplication;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.bookstore.BookMeta.MBookSimpleInfo;
import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.bookstore.BookMeta.MOnlineBookDetailInfo;
import com.fenneLin.config.Config;
import com.fenneLin.entity.BookCircleItem;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.UrlCodec;
import com.fenneLin.json.JsonArrayWrapper;
import com.fenneLin.json.JsonException;
import com.fenneLin.json.JsonObject2;
import com.fenneLin.net.DataArrivalListener;
import common.base.util.strings.StringUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each parser returns 0 on success and -1 on failure. Whether the listener is also told of a
 * failure differs from method to method.
 */
public class BookStoreDataHandler
  implements HttpCallback
{
    RequestState requestState = new RequestState();
    PageState pageState = new PageState();
    private static BookStoreDataHandler instance;
    private DataArrivalListener listener;
    public static String baseUrl;

    /**
     * These fields are static, so one cached copy is shared by every handler instance.
     */
    public static class BookStoreState
    {
        public static JsonObject2 buyConfig = null;
        public static JsonObject2 bannerList = null;
        public static JsonObject2 firstCache = null;
        public static String cachedUrl = "";
        public static String cachedToken = "";

    }


    /**
     * A single static offset is shared process-wide.
     */
    public static class OffsetHolder
    {
        public static int offset = 0;
    }

    public static class CountHolder
    {
        public Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
    }

    /**
     * This always returns 0. An empty reply or a parse error is reported to the listener with
     * status -1. A valid reply with no styles reports nothing.
     */
    private int parseSingleStyle(int requestType, String content)
    {
        if (content != null && content.length() > 0) {
            try {
                List<MBookStoreStyle> styles = new ArrayList<MBookStoreStyle>();
                JsonObject2 json = new JsonObject2(content);
                long nidId = json.optLong("id");
                int style = json.optInt("style");
                parseStyles(json.optJSONArray("items"), styles, style, nidId, 9, 0, 0);
                if (styles.size() > 0) {
                    this.listener.OnNewDataArrived(requestType, 0, styles.get(0));
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                this.listener.OnNewDataArrived(requestType, -1, null);
            }
        }
        else {
            this.listener.OnNewDataArrived(requestType, -1, null);
        }
        return 0;
    }

    /**
     * Unlike parseSingleStyle, errors are returned as -1 and not passed to the listener. The
     * version is -1 when the reply has none.
     */
    private int parseStyleWithVersion(int requestType, String content)
    {
        int r = 0;
        try {
            if (content != null && content.length() > 0) {
                List<MBookStoreStyle> styles = new ArrayList<MBookStoreStyle>();
                JsonObject2 json = new JsonObject2(content);
                long nidId = json.optLong("id");
                int version = json.optInt("version", -1);
                int style = json.optInt("style");
                parseStyles(json.optJSONArray("items"), styles, style, nidId, 14, 0, 0);
                if (styles.size() > 0) {
                    this.listener.OnNewDataArrived(requestType, 0, styles.get(0), version);
                }
            }
            else {
                r = -1;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            r = -1;
        }
        return r;
    }

    /**
     * The result stays -1 unless success is true and a data object is present. getBoolean makes a
     * missing success flag an error.
     */
    private int parseShortUrl(int requestType, String content)
    {
        int r = -1;
        try {
            if (content != null && content.length() > 0) {
                JsonObject2 json = new JsonObject2(content);
                boolean success = json.getBoolean("success");
                if (success) {
                    JsonObject2 o = json.optJSONObject("data");
                    if (o != null) {
                        // The key is read exactly as "shoruUrl".
                        String url = o.optString("shoruUrl");
                        this.listener.OnNewDataArrived(requestType, 0, url);
                        r = 0;
                    }
                    else {
                        r = -1;
                    }
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            r = -1;
        }
        return r;
    }

    private int returnError(int requestType, String content) {
        int r = -1;
        if (content != null && content.length() <= 0) {
            r = -1;
        }
        return r;
    }

    private int parseMultiValue(int requestType, String content)
    {
        int r = 0;
        try {
            if (content != null && content.length() > 0) {
                JsonObject2 json = new JsonObject2(content);
                JsonObject2 data = json.optJSONObject("data");
                String multiValue = "0";
                // The value and its timestamp are stored only when a data object exists. Otherwise
                // "0" is reported without being saved.
                if (data != null) {
                    multiValue = data.optString("multiValue", "0");
                    Config.PutString("multi_value", multiValue);
                    Config.PutLong("multi_value_time", System.currentTimeMillis());
                }
                this.listener.OnNewDataArrived(requestType, 0, multiValue);
            } else {
                r = -1;
            }
        } catch (Exception e) {
            r = -1;
        }
        return r;
    }

    private int parseHint(int requestType, String content)
    {
        int r = 0;
        try {
            if (content != null && content.length() > 0) {
                JsonObject2 json = new JsonObject2(content);
                JsonObject2 data = json.optJSONObject("data");
                // The listener may get null when there is no data object, or "" when data has no
                // hint.
                String hint = null;
                if (data != null) {
                    hint = data.optString("hint", "");
                }
                this.listener.OnNewDataArrived(requestType, 0, hint);
            }
            else {
                r = -1;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            r = -1;
        }
        return r;
    }

    private int parseStyleLogs(int requestType, String content)
    {
        int r = 0;
        try {
            if (content != null && content.length() > 0) {
                List<MBookStoreStyle> styles = new ArrayList<MBookStoreStyle>();
                JsonObject2 json = new JsonObject2(content);
                JsonArrayWrapper array = json.optJSONArray("logs");
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        MBookStoreStyle style = new MBookStoreStyle();
                        JsonObject2 innerJson = array.getJSONObject(i);
                        style.id = innerJson.optLong("id");
                        style.bookstore = innerJson.optInt("bookstore", 1);
                        style.name = innerJson.optString("name");
                        style.nid = innerJson.optLong("nid");
                        style.count = innerJson.optInt("count");
                        style.description = innerJson.optString("description");
                        // Price is read with getDouble, so one log without a price fails the whole
                        // batch and nothing is reported.
                        style.price = (float)innerJson.getDouble("price");
                        style.subscribeCount = innerJson.optString("subscribeCount");
                        style.subscribed = innerJson.optInt("subscribed");
                        style.originPrice = (int)innerJson.optDouble("originPrice", 0.0D);
                        style.channel = innerJson.optString("channel");

                        JsonArrayWrapper thumbs = innerJson.optJSONArray("thumbs");
                        // Slot 0 holds the thumb URLs and slot 1 the thumbBooks entries. Either
                        // slot stays null when its array is absent.
                        Object[] aa = new Object[2];
                        if (thumbs != null) {
                            int count = thumbs.length();
                            String[] thumbss = new String[count];
                            for (int j = 0; j < count; j++) {
                                thumbss[j] = thumbs.getString(j);
                            }
                            aa[0] = thumbss;
                        }

                        JsonArrayWrapper thumbBooks = innerJson.optJSONArray("thumbBooks");
                        if (thumbBooks != null) {
                            int count = thumbBooks.length();
                            String[] thumbsBooks = new String[count];
                            for (int j = 0; j < count; j++) {
                                thumbsBooks[j] = thumbBooks.getString(j);
                            }
                            aa[1] = thumbsBooks;
                        }

                        style.thumbs = aa;
                        style.styleType = 11;
                        style.displayType = 35;
                        styles.add(style);
                    }
                }

                if (this.listener != null) {
                    // An empty result is reported with Integer.MIN_VALUE as the status, not 0, so
                    // listeners can tell an empty list from success.
                    this.listener.OnNewDataArrived(requestType, styles.size() > 0 ? 0 : -2147483648, styles);
                }
            }
            else {
                r = -1;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            r = -1;
        }
        return r;
    }

    /**
     * Failure returns -1 without notifying the listener. Only a reply with a data object produces
     * a callback.
     */
    private int parseUploadInfo(int requestType, String content)
    {
        int r = 0;
        try {
            if (content != null && content.length() > 0) {
                JsonObject2 json = new JsonObject2(content);
                JsonObject2 data = json.optJSONObject("data");
                if (data != null) {
                    String hU = data.optString("header_url");
                    String hK = data.optString("up_key");
                    String hT = data.optString("up_token");
                    BookShareMeta.PicUploadInfo info = new BookShareMeta.PicUploadInfo();
                    info.iUrl = hU;
                    info.iKey = hK;
                    info.iToken = hT;
                    if (this.listener != null) {
                        this.listener.OnNewDataArrived(requestType, 0, info);
                    }
                    return r;
                }
                else {
                    r = -1;
                }
            }
            else {
                r = -1;
            }
        }
        catch (Exception e)
        {
            r = -1;
        }
        return r;
    }

    private int parseBookCircles(int requestType, String content)
    {
        int r = 0;
        try {
            if (content != null && content.length() > 0) {
                JsonObject2 json = new JsonObject2(content);
                // getJSONArray makes a missing circles key an error. An empty array also returns
                // -1 without a callback.
                JsonArrayWrapper circles = json.getJSONArray("circles");
                if (circles != null && circles.length() > 0) {
                    List<BookCircleItem> items = new ArrayList<BookCircleItem>();
                    for (int i = 0; i < circles.length(); i++) {
                        JsonObject2 o = circles.getJSONObject(i);
                        BookCircleItem item = new BookCircleItem();
                        item.iId = o.optInt("id");
                        item.iUserId = o.optLong("userId");
                        item.iProductId = o.optInt("productId");
                        item.iTitle = o.optString("title");
                        item.iDescription = o.optString("description");
                        item.iImage = o.optString("image");
                        item.iBookFriendsCount = o.optInt("bookFriendsCount");
                        item.iCreateTime = o.optLong("createTime");
                        item.iRemark = o.optString("remark");
                        item.iRank = o.optString("rank", "0");
                        item.iStyle = 1;
                        item.isRecommend = o.optInt("isRecommend", 0);
                        items.add(item);
                    }
                    if (this.listener != null) {
                        this.listener.OnNewDataArrived(requestType, 0, items);
                    }
                    return r;
                }
                else {
                    r = -1;
                }
            }
            else {
                r = -1;
            }
        }
        catch (Exception e)
        {
            r = -1;
        }
        return r;
    }

    /**
     * The content is only checked for being non-empty and is never parsed. The listener always
     * gets null data.
     */
    private int notifyEmpty(int requestType, String content)
    {
        int r = 0;
        try {
            if (content != null && content.length() > 0) {
                if (this.listener != null) {
                    this.listener.OnNewDataArrived(requestType, 0, null);
                }
            } else {
                r = -1;
            }
        } catch (Exception e) {
            r = -1;
        }
        return r;
    }

    private int parseStyleList(int requestType, String content)
    {
        int r = 0;
        try {
            if (content != null && content.length() > 0) {
                JsonObject2 json = new JsonObject2(content);
                JsonArrayWrapper array = json.optJSONArray("items");
                ArrayList<MBookStoreStyle> styles = new ArrayList<MBookStoreStyle>();
                // The nid passed here is Long.MAX_VALUE - 1, not a server id.
                parseStyles(array, styles, 0, 9223372036854775806L, 1, 0, 0);
                if (this.listener != null) {
                    this.listener.OnNewDataArrived(requestType, 0, styles);
                }
            } else {
                r = -1;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            r = -1;
        }
        return r;
    }

    private int parseBookshelfNavi(int requestType, String content)
    {
        int r = 0;
        try {
            if (content != null && content.length() > 0) {
                List<MBookStoreStyle> navis = new ArrayList<MBookStoreStyle>();
                // The reply body is a top-level JSON array, not an object.
                JsonArrayWrapper array = new JsonArrayWrapper(content);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        MBookStoreStyle navi = new MBookStoreStyle();
                        JsonObject2 json = array.optJSONObject(i);
                        navi.name = json.optString("name", "");
                        navi.title = navi.name;
                        navi.labelId = json.optLong("labelId", 0L);
                        navi.image = json.optString("image");
                        navi.url = json.optString("url", "");
                        navi.id = json.optLong("id");
                        navi.bookstore = json.optInt("bookstore", 1);
                        navi.contentType = json.optInt("contentType", -1);
                        navi.newsVersion = json.optInt("newsVersion");
                        navi.styleType = 5;
                        // subscribed mirrors labelId, and title mirrors name.
                        navi.subscribed = navi.labelId;
                        navi.originPrice = 1;
                        // The group id is Long.MAX_VALUE - 7, the same for every entry.
                        navi.groupId = 9223372036854775800L;
                        navi.groupStyle = 1;
                        navis.add(navi);
                    }
                    // The raw reply is written to bookshelfnavi.json only when it holds at least
                    // one entry, so an empty reply keeps the earlier file.
                    Config.WriteText(MyApplication.getInstance(), "bookshelfnavi.json", content);
                }
                if (this.listener != null) {
                    this.listener.OnNewDataArrived(requestType, 0, navis);
                }
            } else {
                r = -1;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            r = -1;
        }
        return r;
    }

    /**
     * Returns the first parsed style, or null when parsing fails or yields nothing.
     */
    public static MBookStoreStyle parseFirstStyle(String content)
    {
        MBookStoreStyle r = null;
        List<MBookStoreStyle> styles = new ArrayList<MBookStoreStyle>();
        try {
            JsonObject2 json = new JsonObject2(content);
            long nidId = json.optLong("id");
            int style = json.optInt("style");
            parseStyles(json.optJSONArray("items"), styles, style, nidId, 15, 0, 0);
        } catch (JsonException e) {
            e.printStackTrace();
        }
        if (styles.size() > 0) {
            return styles.get(0);
        } else {
            return r;
        }
    }

    /**
     * Returns null for a null or empty array, or when any entry lacks a required field. A partial
     * list is never returned.
     */
    private List<MBookSimpleInfo> parseSimpleInfos(JsonArrayWrapper array)
    {
        List<MBookSimpleInfo> r = null;
        if (array != null) {
            int count = array.length();
            if (count > 0) {
                try {
                    List<MBookSimpleInfo> infos = new ArrayList<MBookSimpleInfo>(count);
                    for (int index = 0; index < count; index++) {
                        MBookSimpleInfo info = new MBookSimpleInfo();
                        JsonObject2 json = array.getJSONObject(index);
                        info.id = json.optLong("id");
                        info.bid = json.getLong("bid");
                        info.name = json.getString("name");
                        info.author = json.getString("author");
                        // Both cover URLs are percent-encoded as UTF-8 before they are stored.
                        info.coverUrl = UrlCodec.encode(json.getString("smallCoverLogo"), "UTF-8");
                        info.bigCoverUrl = UrlCodec.encode(json.getString("bigCoverLogo"), "UTF-8");
                        info.introduction = json.getString("introduction");
                        info.status = json.getString("status");
                        info.clickCount = json.getLong("click_count");
                        info.currentChapter = json.getInt("current_chapter");
                        info.category = json.optString("category");
                        info.wordCount = json.optString("word_count");
                        info.subTitle = json.optString("sub_title");
                        info.bookstore = json.optInt("bookstore", 1);
                        // Score defaults to 4.0 when the field is absent.
                        info.score = (float)json.optDouble("score", 4.0D);
                        info.fileSize = json.optLong("fileSize");
                        info.setItemType(1);
                        infos.add(info);
                    }
                    r = infos;
                } catch (Exception e) {
                    r = null;
                }
            }
        }
        return r;
    }

    public static void release()
    {
        if (instance != null) {
            instance.callbacks.clear();
            instance = null;
        }
    }

    // hint: optional keys for the count, the offset, the book list and the "also read" list
    private Object[] parseBookPage(String content, String... hint)
    {
        String jsonCount = "count";
        String jsonOffset = "offset";
        String jsonBooks = "books";
        String jsonBreads = "";
        if (hint.length > 0) {
            jsonCount = hint[0];
        }
        if (hint.length > 1) {
            jsonOffset = hint[1];
        }
        if (hint.length > 2) {
            jsonBooks = hint[2];
        }
        if (hint.length > 3) {
            jsonBreads = hint[3];
        }
        // The result layout is [0] the count, [1] the offset, [2] the book list. When the count is
        // zero or less, only slot 0 is filled. Any parse error returns null instead of a partial
        // array.
        Object[] r = new Object[3];
        try {
            JsonObject2 json = new JsonObject2(content);
            int count = json.optInt(jsonCount);
            r[0] = count;
            if (count > 0) {
                r[1] = json.getInt(jsonOffset);
                JsonArrayWrapper bists = json.getJSONArray(jsonBooks);
                List<MBookSimpleInfo> bookInfos = new ArrayList<MBookSimpleInfo>(count);

                // For the recommendation key, a non-selectable header row goes first, so the list
                // holds count + 1 entries and index 0 is not a book.
                if("recommend_infos".equals(jsonBooks)){
                    MBookSimpleInfo info = new MBookSimpleInfo();
                    info.setItemType(0);
                    info.setSelectable(false);
                    info.name = "\u540c\u7c7b\u4e66\u7c4d\u63a8\u8350";
                    bookInfos.add(info);
                }

                // This trusts the count field. If it is larger than the book array, getJSONObject
                // throws and the whole page becomes null.
                for (int i = 0; i < count; i++) {
                    MBookSimpleInfo info = new MBookSimpleInfo();
                    JsonObject2 o = bists.getJSONObject(i);
                    info.bid = o.getLong("bid");
                    info.id = o.optLong("id", 0L);
                    info.name = o.getString("name");
                    info.author = o.getString("author");
                    info.coverUrl = BookStoreDataHandler.encodeCoverUrl(o.optString("cover_url"));
                    info.introduction = o.optString("introduction");
                    info.status = o.getString("status");
                    info.clickCount = o.getLong("click_count");
                    info.currentChapter = o.getInt("current_chapter");
                    info.category = o.optString("category");
                    info.wordCount = o.optString("word_count");
                    info.subTitle = o.optString("sub_title");
                    info.bookstore = o.optInt("bookstore", 1);
                    info.setItemType(1);
                    bookInfos.add(info);
                }

                // The "also read" section is added only when a fourth hint key is given. It is a
                // header row followed by have_read_count books, and that count must not exceed the
                // length of that array.
                if(!StringUtils.isEmpty(jsonBreads)){
                    MBookSimpleInfo info = new MBookSimpleInfo();
                    info.setItemType(0);
                    info.setSelectable(false);
                    info.name = "\u9605\u8bfb\u8fc7\u6b64\u4e66\u7684\u8bfb\u8005\u8fd8\u8bfb\u8fc7";
                    bookInfos.add(info);

                    JsonArrayWrapper array = json.getJSONArray(jsonBreads);
                    int breadCount = json.getInt("have_read_count");
                    for(int i = 0; i < breadCount; ++i){
                        MBookSimpleInfo inBreadInfo = new MBookSimpleInfo();
                        JsonObject2 oJsonObject2 = array.getJSONObject(i);
                        inBreadInfo.bid = oJsonObject2.getLong("bid");
                        inBreadInfo.id = oJsonObject2.optLong("id", 0L);
                        inBreadInfo.name = oJsonObject2.getString("name");
                        inBreadInfo.author = oJsonObject2.getString("author");
                        inBreadInfo.coverUrl = UrlCodec.encode(oJsonObject2.getString("cover_url"), "UTF-8");
                        inBreadInfo.introduction = oJsonObject2.getString("introduction");
                        inBreadInfo.status = oJsonObject2.getString("status");
                        inBreadInfo.clickCount = oJsonObject2.getLong("click_count");
                        inBreadInfo.currentChapter = oJsonObject2.getInt("current_chapter");
                        inBreadInfo.category = oJsonObject2.optString("category");
                        inBreadInfo.wordCount = oJsonObject2.optString("word_count");
                        inBreadInfo.subTitle = oJsonObject2.optString("sub_title");
                        inBreadInfo.bookstore = oJsonObject2.optInt("bookstore", 1);
                        inBreadInfo.setItemType(1);
                        bookInfos.add(inBreadInfo);
                    }
                }

                r[2] = bookInfos;
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            r = null;
        }
        return r;
    }

    /**
     * A cached banner list takes priority over the HttpManager default.
     */
    public static String getShowName() {
        if (BookStoreState.bannerList != null)
            return BookStoreState.bannerList.optString("showName");
        return HttpManager.getInstance().getDefaultShowName();
    }

    private String encodeBase64(String s)
    {
        StringBuilder r = new StringBuilder();
        int i = 0;
        int len = s.length();
        String base64Alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        while (i < len) {
            // Each char counts as one input byte, so the result matches standard Base64 only when
            // every char is below 256. Example: "Man" gives 'M'=77, 'a'=97, 'n'=110, which map to
            // indices 19, 22, 5, 46, so the output is "TWFu".
            int c1 = s.codePointAt(i++) & 0xFF;
            // A single trailing byte gives two symbols plus "==". Example: "M" gives indices 19
            // and 16, so the output is "TQ==".
            if (i == len) {
                r.append(base64Alphabet.charAt(c1 >> 2));
                r.append(base64Alphabet.charAt((c1 & 0x3) << 4));
                r.append("==");
                break;
            }
            int c2 = s.codePointAt(i++);
            // Two trailing bytes give three symbols plus one "=".
            if (i == len) {
                r.append(base64Alphabet.charAt(c1 >> 2));
                r.append(base64Alphabet.charAt((c1 & 0x3) << 4 | (c2 & 0xF0) >> 4));
                r.append(base64Alphabet.charAt((c2 & 0xF) << 2));
                r.append("=");
                break;
            }
            int c3 = s.codePointAt(i++);
            r.append(base64Alphabet.charAt(c1 >> 2));
            r.append(base64Alphabet.charAt((c1 & 0x3) << 4 | (c2 & 0xF0) >> 4));
            r.append(base64Alphabet.charAt((c2 & 0xF) << 2 | (c3 & 0xC0) >> 6));
            r.append(base64Alphabet.charAt(c3 & 0x3F));
        }

        return r.toString();
    }

    private static String[] splitKeyValue(String source)
    {
        String[] r = null;

        // This splits on the first ':' only. Example: "a:b:c" gives ["a", "b:c"]. With no colon,
        // the result is a one-element array holding the whole source.
        int eqlIndex = source.indexOf(58);
        if (eqlIndex != -1) {
            r = new String[2];
            r[0] = source.substring(0, eqlIndex);
            r[1] = source.substring(eqlIndex + 1);
        } else {
            r = new String[] { source };
        }

        return r;
    }

    private List<MOnlineBookDetailInfo> parseDetailInfos(String content)
    {
        List<MOnlineBookDetailInfo> infoList = new ArrayList<MOnlineBookDetailInfo>();
        try {
            JsonObject2 json = new JsonObject2(content);
            JsonArrayWrapper contents = json.getJSONArray("contents");
            int count = contents.length();
            for (int i = 0; i < count; i++) {
                MOnlineBookDetailInfo info = new MOnlineBookDetailInfo();
                JsonObject2 o = contents.getJSONObject(i);
                info.bid = o.getLong("bid");
                info.id = o.optLong("id", 0L);
                info.bookstore = o.optInt("bookstore", 1);
                info.name = o.getString("name");
                info.author = o.getString("author");
                info.coverUrl = encodeCoverUrl(o.optString("cover_url"));
                info.introduction = o.getString("introduction");
                info.status = o.getString("status");
                info.clickCount = o.getLong("click_count");
                info.currentChapter = o.getInt("current_chapter");
                info.category = o.optString("category");
                info.subTitle = o.optString("sub_title");
                info.wordCount = o.optString("word_count");
                info.encryptKey = o.optString("encryptKey");
                info.cp = o.optString("cp");
                info.fileSize = o.optLong("fileSize");
                // The format arrives as a string. A non-numeric value throws here, which ends the
                // loop, but entries already added are still returned.
                int format = Integer.parseInt(o.getString("format"));
                // Format values other than 0, 1 or 2 leave info.format unset.
                if (format == 0)
                    info.format = "txt";
                else if (format == 1)
                    info.format = "epub";
                else if (format == 2) {
                    info.format = "umd";
                }
                info.validValue = o.optString("valid_value");
                // Entries with bookstore 3 and format 1 are parsed but never added to the list.
                if ((info.bookstore != 3) || (format != 1))
                    infoList.add(info);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return infoList;
    }
}
