package com.fenneLin.bookstore;

import android.text.format.Time;
import com.fenneLin.config.Config;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.UrlCodec;
import com.fenneLin.json.JsonArrayWrapper;
import com.fenneLin.json.JsonObject2;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.parse.html.HtmlContentParser;
import com.fenneLin.record.OrderRecord;
import com.fenneLin.utils.ContentUtils;
import com.fenneLin.filetype.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookStoreDataHandler implements HttpCallback {
    private static BookStoreDataHandler instance = null;
    public static String baseUrl = null;
    private StringBuilder contentBuilder = null;
    private DataArrivalListener listener;

    public static class BookStoreState {
        public static String cachedUrl = "";
        public static String cachedToken = "";
        public static JsonObject2 bannerList = null;
        public static JsonObject2 buyConfig = null;
        public static JsonObject2 firstCache = null;
    }

    public static class CountHolder {
        public Map<Integer, Integer> counts = new HashMap<>();
    }

    private int dispatchResponse(int what, String str, Object obj, boolean checkStyle) {
        int result = 0;
        if (what == 32) {
            int flags = Integer.MAX_VALUE;
            // The flags become Integer.MIN_VALUE when the response text contains the
            // insufficient-balance phrase.
            if (str != null && str.indexOf("余额不足") != -1) {
                flags = Integer.MIN_VALUE;
            }
            this.listener.OnNewDataArrived(what, flags, null);
        } else if (str != null && str.length() > 0) {
            // objectArray holds the value echoed back to the listener at [0], the String passed to
            // OrderRecord at [1], and at [2] the Integer book id used when a book is sold out.
            Object[] objectArray = (Object[]) obj;
            try {
                // A token containing "vt=9" selects the JSON response format. Any other token is
                // matched against the HTML markers in OnlineParams.
                if (BookStoreState.cachedToken.indexOf("vt=9") != -1) {
                    try {
                        JsonObject2 jsonObject2 = new JsonObject2(str);
                        String content = jsonObject2.optString("content");
                        if (content.length() > 0) {
                            extractText(content, jsonObject2.getString("name"));
                            List arrayList2 = new ArrayList(1);
                            arrayList2.add(this.contentBuilder);
                            if (checkStyle) {
                                OrderRecord.markWithFlag((String) objectArray[1]);
                            } else {
                                OrderRecord.markWithoutFlag((String) objectArray[1]);
                            }
                            if (this.listener != null) {
                                this.listener.OnNewDataArrived(6, 0, arrayList2, objectArray[0], checkStyle, 0);
                            }
                            return result;
                        } else if (jsonObject2.optString("loginSubmitUrl").length() > 0) {
                            BookStoreState.firstCache = jsonObject2;
                            if (this.listener != null) {
                                this.listener.OnNewDataArrived(6, Integer.MIN_VALUE, null, objectArray[0], BookStoreState.cachedToken);
                            }
                            return result;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (str.contains(OnlineParams.iCmccParams.iVt9OrderKey)) {
                            if (this.listener != null) {
                                this.listener.OnNewDataArrived(6, Integer.MAX_VALUE, Integer.valueOf(0), objectArray[0], BookStoreState.cachedToken);
                            }
                            return result;
                        } else if (str.contains(OnlineParams.iCmccParams.iVt9SoldOutKey)) {
                            BookStatusManager.getInstance().updateBookState(((Integer) objectArray[2]).intValue(), 1, null);
                            if (this.listener != null) {
                                // Result codes keep outcomes apart: Integer.MIN_VALUE + 1 means
                                // sold out, Integer.MIN_VALUE means login required,
                                // Integer.MAX_VALUE means the order response.
                                this.listener.OnNewDataArrived(6, -2147483647, Integer.valueOf(0), objectArray[0], BookStoreState.cachedToken);
                            }
                            return result;
                        }
                    }
                } else if (str.contains(OnlineParams.iCmccParams.iNoVt9OrderKey)) {
                    if (this.listener != null) {
                        this.listener.OnNewDataArrived(6, Integer.MAX_VALUE, Integer.valueOf(0), objectArray[0], BookStoreState.cachedToken);
                    }
                    return result;
                } else if (str.contains(OnlineParams.iCmccParams.iNoVt9SuccessKey)) {
                    HtmlContentParser parser = new HtmlContentParser();
                    if (parser.parse(str, OnlineParams.iCmccParams.iNoVt9Charset, OnlineParams.iCmccParams.iNoVt9ContentPath)) {
                        // One builder is reused for every response and handed to the listener
                        // inside the list. The listener must read the text before the next
                        // response overwrites it.
                        if (this.contentBuilder == null) {
                            this.contentBuilder = new StringBuilder();
                        }
                        this.contentBuilder.setLength(0);
                        this.contentBuilder.append(ContentUtils.toPlainText(parser.getResult().toString()));
                        if (this.contentBuilder.length() > 0) {
                            List arrayList = new ArrayList(1);
                            arrayList.add(this.contentBuilder);
                            if (checkStyle) {
                                OrderRecord.markWithFlag((String) objectArray[1]);
                            } else {
                                OrderRecord.markWithoutFlag((String) objectArray[1]);
                            }
                            if (this.listener != null) {
                                this.listener.OnNewDataArrived(6, 0, arrayList, objectArray[0], checkStyle, 0);
                            }
                            return result;
                        }
                    }
                } else if (str.contains(OnlineParams.iCmccParams.iNoVt9LoginKey)) {
                    // The HTML login marker clears any login JSON cached by the vt=9 path.
                    BookStoreState.firstCache = null;
                    if (this.listener != null) {
                        this.listener.OnNewDataArrived(6, Integer.MIN_VALUE, null, objectArray[0], BookStoreState.cachedToken);
                    }
                    return result;
                } else if (str.contains(OnlineParams.iCmccParams.iNoVt9SoldOutKey)) {
                    BookStatusManager.getInstance().updateBookState(((Integer) objectArray[2]).intValue(), 1, null);
                    if (this.listener != null) {
                        this.listener.OnNewDataArrived(6, -2147483647, Integer.valueOf(0), objectArray[0], BookStoreState.cachedToken);
                    }
                    return result;
                }
            } catch (Exception e2) {
            }
            // A failed request 31 is reported with Integer.MAX_VALUE; every other failed request
            // returns -1 to the caller.
            if (what == 31) {
                if (this.listener != null) {
                    this.listener.OnNewDataArrived(31, Integer.MAX_VALUE, null);
                }
                return result;
            }
            return -1;
        } else {
            return -1;
        }
        // Only request 32 gets here, and it returns 0 after notifying the listener.
        return result;
    }

    /**
     * Lazy and unsynchronized, so the first call must not race with another thread.
     */
    public static BookStoreDataHandler getInstance() {
        if (instance == null) {
            instance = new BookStoreDataHandler();
        }
        return instance;
    }

    public static String encodeCoverUrl(String cover) {
        String coverUrl = null;
        if (cover == null || cover.length() <= 0) {
            coverUrl = "";
        } else {
            // A cover path ending in the small size suffix is rewritten to the larger one on the
            // fixed host. For example, "…/cover_file/a/b75100.jpg" becomes host + encoded
            // "/cover_file/a/b180240.jpg". Any other cover is only encoded; null or empty gives
            // "".
            int index = cover.indexOf("/cover_file");
            if (index != -1) {
                int endIndex = cover.lastIndexOf("75100.jpg");
                if (endIndex != -1) {
                    coverUrl = "http://read.10086.cn" + UrlCodec.encode(cover.substring(index, endIndex) + "180240.jpg", "UTF-8");
                }
            }
            if (coverUrl == null) {
                coverUrl = UrlCodec.encode(cover, "UTF-8");
            }
        }
        return coverUrl;
    }

    public static List<BookMeta.MBookGroup> parseBookList(int style, String res) {
        List<BookMeta.MBookGroup> books = null;
        try {
            List<BookMeta.MBookGroup> bookList = new ArrayList<>();
            int size;
            int i;
            BookMeta.MBookGroup group;
            BookMeta.MBookSimpleInfo mBookSimpleInfo;
            int j;
            JsonObject2 jsonObject;
            if (style == 0) {
                JsonArrayWrapper jsonArrayWrapper = new JsonArrayWrapper(res);
                i = 0;
                while (i < jsonArrayWrapper.length()) {
                    JsonObject2 item = jsonArrayWrapper.getJsonObject(i);
                    JsonArrayWrapper items = item.optJsonArray("books");
                    // The first group without "books" ends parsing, and groups already read are
                    // kept.
                    if (items == null) {
                        break;
                    }
                    group = new BookMeta.MBookGroup();
                    group.name = item.optString("name", "");
                    group.id = item.optInt("id", 0);
                    group.style = item.optInt("style", 0);
                    group.description = item.optString("description", null);
                    if (group.description == null) {
                        group.description = item.optString("recommendWords", "");
                    }
                    size = items.length();
                    // A group with an empty book array keeps books null.
                    if (size > 0) {
                        group.books = new ArrayList<>();
                        for (j = 0; j < size; j++) {
                            jsonObject = items.getJsonObject(j);
                            mBookSimpleInfo = new BookMeta.MBookSimpleInfo();
                            fillSimpleInfo(jsonObject, mBookSimpleInfo);
                            group.books.add(mBookSimpleInfo);
                        }
                    }
                    bookList.add(group);
                    i++;
                }
                books = bookList;
            } else {
                JsonObject2 root = new JsonObject2(res);
                JsonArrayWrapper items = root.optJsonArray("books");
                // In the single-object format, a missing "books" array returns null.
                if (items == null) {
                    return books;
                }
                group = new BookMeta.MBookGroup();
                group.books = new ArrayList<>();
                for (i = 0; i < items.length(); i++) {
                    jsonObject = items.getJsonObject(i);
                    mBookSimpleInfo = new BookMeta.MBookSimpleInfo();
                    fillSimpleInfo(jsonObject, mBookSimpleInfo);
                    group.books.add(mBookSimpleInfo);
                }
                JsonObject2 activity = root.optJsonObject("activity");
                if (activity != null) {
                    group.name = activity.optString("name", null);
                    group.description = activity.optString("description", null);
                }
                bookList.add(group);
                return bookList;
            }
        } catch (Exception e) {
            // Any parse failure returns null, never a partial list.
            e.printStackTrace();
        }
        return books;
    }

    public static List<BookMeta.MBookGroup> parseRecommendList(int styleType, boolean isMore, String res, Object[] previousQuery) {
        List<BookMeta.MBookGroup> arrayList;
        try {
            arrayList = new ArrayList<>();
            List categories;
            JsonArrayWrapper recommends;
            ArrayList catalog;
            if (styleType == 0) {
                JsonArrayWrapper jsonArrayWrapper = new JsonArrayWrapper(res);
                categories = null;
                catalog = null;
                JsonArrayWrapper firstRecommends = null;
                for (int i = 0; i < jsonArrayWrapper.length(); i++) {
                    JsonObject2 item = jsonArrayWrapper.getJsonObject(i);
                    if (item.optJsonArray("recommends") == null) {
                        break;
                    }
                    String name = item.optString("name", "");
                    int id = item.optInt("id", 0);
                    String description = item.optString("description", "");
                    Map hashMap = new HashMap();
                    hashMap.put("name", name);
                    hashMap.put("id", Integer.valueOf(id));
                    hashMap.put("desc", description);
                    if (categories == null) {
                        categories = new ArrayList();
                    }
                    categories.add(hashMap);
                    // Books come only from the first item that has "recommends". catalog is
                    // rebuilt for each item that has one, so the last such item wins. Its first
                    // entry holds only the catalog name.
                    if (firstRecommends == null) {
                        firstRecommends = item.optJsonArray("recommends");
                    }
                    JsonArrayWrapper catalogArray = item.optJsonArray("catalog");
                    if (catalogArray != null) {
                        catalog = new ArrayList();
                        Map hashMap2 = new HashMap();
                        hashMap2.put("name", item.optString("catalogName"));
                        catalog.add(hashMap2);
                        int size = catalogArray.length();
                        for (int i2 = 0; i2 < size; i2++) {
                            JsonObject2 entry = catalogArray.getJsonObject(i2);
                            Map hashMap3 = new HashMap();
                            hashMap3.put("id", entry.optInt("id"));
                            hashMap3.put("name", entry.optString("name"));
                            catalog.add(hashMap3);
                        }
                    }
                }
                // With no usable "recommends" at all, the top-level array itself is read as the
                // recommend list.
                recommends = firstRecommends != null ? firstRecommends : jsonArrayWrapper;
            } else {
                JsonArrayWrapper jsonArrayWrapper3 = new JsonArrayWrapper();
                // Other styles carry one recommend object, wrapped here as a one-element array.
                jsonArrayWrapper3.put(0, new JsonObject2(res));
                recommends = jsonArrayWrapper3;
                categories = null;
                catalog = null;
            }
            if (recommends != null) {
                for (int i3 = 0; i3 < recommends.length(); i3++) {
                    JsonObject2 recommend = recommends.getJsonObject(i3);
                    BookMeta.MBookGroup group = new BookMeta.MBookGroup();
                    group.name = recommend.optString("name", "");
                    // "id" is required. A missing id throws, and the whole result becomes null.
                    group.id = recommend.getInt("id");
                    group.style = recommend.optInt("style", 0);
                    group.description = recommend.optString("recommendWords");
                    JsonArrayWrapper bookArray = recommend.optJsonArray("books");
                    if (bookArray != null) {
                        group.books = new ArrayList<>();
                        for (int i4 = 0; i4 < bookArray.length(); i4++) {
                            JsonObject2 book = bookArray.getJsonObject(i4);
                            BookMeta.MBookSimpleInfo mBookSimpleInfo = new BookMeta.MBookSimpleInfo();
                            int type = book.optInt("type", 0);
                            if (type == 0) {
                                fillSimpleInfo(book, mBookSimpleInfo);
                                if (!isMore) {
                                    mBookSimpleInfo.intro = book.optString("long_sub_title");
                                }
                            } else if (type == 1) {
                                mBookSimpleInfo.id = book.getInt("id");
                                mBookSimpleInfo.name = book.getString("name");
                                mBookSimpleInfo.intro = book.optString("remarks");
                                mBookSimpleInfo.count = book.getInt("count");
                                // Integer.MAX_VALUE in flag marks a category entry, and
                                // Integer.MAX_VALUE - 1 marks a banner. Unknown types are added as
                                // empty info objects.
                                mBookSimpleInfo.flag = 2147483647L;
                            } else if (type == 2) {
                                mBookSimpleInfo.id = book.getLong("bid");
                                mBookSimpleInfo.bannerId = book.optLong("bannerId", 0L);
                                mBookSimpleInfo.name = book.getString("name");
                                mBookSimpleInfo.flag = 2147483646L;
                                mBookSimpleInfo.adType = book.getInt("ad_type");
                                mBookSimpleInfo.bannerUrl = book.getString("banner_url");
                                mBookSimpleInfo.adUrl = book.optString("ad_url");
                                mBookSimpleInfo.bookstore = book.optInt("bookstore", 1);
                                mBookSimpleInfo.scale = (float) book.optDouble("scale", 0.5d);
                            }
                            group.books.add(mBookSimpleInfo);
                        }
                    }
                    arrayList.add(group);
                }
            }
            // previousQuery must have at least two slots; it receives the categories and catalog
            // of style 0, or nulls otherwise.
            if (previousQuery != null) {
                previousQuery[0] = categories;
                previousQuery[1] = catalog;
            }
        } catch (Exception e) {
            e.printStackTrace();
            arrayList = null;
        }
        return arrayList;
    }

    private List<BookMeta.MBookStoreStyle> parseStoreStyles(JsonArrayWrapper jsonArrayWrapper) {
        // Null or empty input gives null. If an item fails, the styles parsed before it are
        // returned.
        if (jsonArrayWrapper != null) {
            int size = jsonArrayWrapper.length();
            if (size > 0) {
                List<BookMeta.MBookStoreStyle> arrayList = new ArrayList<>(size);
                int i = 0;
                while (i < size) {
                    try {
                        JsonObject2 item = jsonArrayWrapper.getJsonObject(i);
                        BookMeta.MBookStoreStyle mBookStoreStyle = new BookMeta.MBookStoreStyle();
                        fillStoreStyle(item, mBookStoreStyle);
                        // These fixed values replace whatever fillStoreStyle set.
                        mBookStoreStyle.type = 12;
                        mBookStoreStyle.subType = 0;
                        mBookStoreStyle.enabled = true;
                        arrayList.add(mBookStoreStyle);
                        i++;
                    } catch (Exception e) {
                        return arrayList;
                    }
                }
                return arrayList;
            }
        }
        return null;
    }

    /**
     * size must not exceed the array length, and every entry must be an object, since
     * optJsonObject's result is used without a check.
     */
    private List<BookMeta.MCmccBoardItemInfo> parseBoardItems(JsonArrayWrapper jsonArray, int size) {
        List<BookMeta.MCmccBoardItemInfo> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            BookMeta.MCmccBoardItemInfo mCmccBoardItemInfo = new BookMeta.MCmccBoardItemInfo();
            JsonObject2 item = jsonArray.optJsonObject(i);
            mCmccBoardItemInfo.id = item.optInt("id");
            mCmccBoardItemInfo.name = item.optString("name", "");
            mCmccBoardItemInfo.count = item.optInt("count");
            mCmccBoardItemInfo.tags = item.optString("tags", "");
            // Runs of ASCII or full-width spaces, semicolons and commas collapse to one space, for
            // example "a，b; c" becomes "a b c".
            mCmccBoardItemInfo.tags = mCmccBoardItemInfo.tags.replaceAll("[ 　;,，；]+", " ");
            mCmccBoardItemInfo.remarks = item.optString("remarks", "");
            mCmccBoardItemInfo.cover = UrlCodec.encode(item.optString("cover"), "UTF-8");
            mCmccBoardItemInfo.commentCount = item.optInt("commentCount");
            mCmccBoardItemInfo.collectCount = item.optInt("collectCount");
            mCmccBoardItemInfo.upVoteCount = item.optInt("upVoteCount");
            mCmccBoardItemInfo.voteStatus = item.optInt("voteStatus");
            mCmccBoardItemInfo.collectStatus = item.optInt("collectStatus");
            mCmccBoardItemInfo.userId = item.optInt("userId");
            mCmccBoardItemInfo.username = item.optString("username", "");
            mCmccBoardItemInfo.portrait = UrlCodec.encode(item.optString("portrait"), "UTF-8");
            mCmccBoardItemInfo.customPortrait = UrlCodec.encode(item.optString("customPortrait"), "UTF-8");
            list.add(mCmccBoardItemInfo);
        }
        return list;
    }

    // Each rule is either a key name, an empty separator that stores the current match,
    // or "flags:marker[<or>]marker". Flags: 'l' searches backwards, 'e' sets the end,
    // 'r' keeps the marker in the value, 'f' stops when missing, 'o' makes it optional,
    // "(n)" limits the search distance.
    public static Map<String, String> extractFields(int from, String content, String[] strArr) {
        // Null or empty content and a null rule array both give null. Otherwise the result is a
        // map that may be empty.
        Map<String, String> map = null;
        if (content != null && content.length() > 0) {
            map = new HashMap<>();
            if (strArr != null) {
                int start = 0;
                int end = 0;
                String key = "";
                boolean skipping = false;
                int count = strArr.length;
                String rest = content;
                for (int i = 0; i < count; i++) {
                    String[] parts = splitKeyValue(strArr[i]);
                    if (parts.length == 1) {
                        if (parts[0].length() > 0) {
                            key = parts[0];
                        } else if (skipping) {
                            end = 0;
                            skipping = false;
                            start = 0;
                        } else if (start != 0 || end != 0) {
                            // Stores the current field. When no end marker was set, end stays 0
                            // below start, so the value runs to the end of rest. Example:
                            // "a<b>X</b>c" with rules "k", "x:<b>", "e:</b>", "" sets start 4 and
                            // end 4, and stores k = "X".
                            map.put(key, start > end ? rest.substring(start) : rest.substring(start, end + 1));
                            // Everything up to and including the stored value is cut off, so the
                            // next field searches only past it. Positions reset because they are
                            // relative to rest. In the example, rest becomes "</b>c".
                            end++;
                            rest = rest.substring(end);
                            end = 0;
                            start = 0;
                        }
                    } else if (parts.length > 1) {
                        int matchLength = 0;
                        // extractFields: rule flags are matched by character code: 108 is 'l', 40
                        // and 41 are the parentheses around the distance, 102 is 'f', 111 is 'o'
                        // and 114 is 'r'.
                        boolean forward = parts[0].indexOf(108) == -1;
                        int found = parts[0].indexOf(40);
                        int limit;
                        if (found != -1) {
                            // The distance is the text between '(' and ')', for example
                            // "x(20):<b>" gives 20. A non-numeric value throws
                            // NumberFormatException to the caller.
                            limit = Integer.parseInt(parts[0].substring(found + 1, parts[0].indexOf(41)));
                        } else {
                            limit = 0;
                        }
                        if (forward) {
                            String[] alternatives = parts[1].split("\\[<or>\\]");
                            int j = 0;
                            while (true) {
                                if (j >= alternatives.length) {
                                    matchLength = 0;
                                    break;
                                }
                                String alternative = alternatives[j];
                                if (limit > 0) {
                                    // Forward window from start to start+n, clipped to the length
                                    // of rest so substring cannot overrun. limit keeps the clipped
                                    // value for later alternatives.
                                    int bound = limit + start;
                                    limit = rest.length();
                                    if (bound <= limit) {
                                        limit = bound;
                                    }
                                    found = rest.substring(0, limit).indexOf(alternative, start);
                                } else if (end > 0) {
                                    // Once an end is set, later forward searches stay before it.
                                    found = rest.substring(0, end).indexOf(alternative, start);
                                } else {
                                    found = rest.indexOf(alternative, start);
                                }
                                if (found == -1) {
                                    j++;
                                    continue;
                                }
                                matchLength = alternative.length();
                                // A match beyond a set end counts as missing.
                                if (end != 0 && found > end) {
                                    found = -1;
                                }
                                break;
                            }
                        } else {
                            for (String alternative : parts[1].split("\\[<or>\\]")) {
                                if (limit > 0) {
                                    // Backward window covers the n characters before end, plus end
                                    // itself. Its lower bound is clamped at 0, and the found index
                                    // is shifted back to a position in rest.
                                    limit = end - limit;
                                    if (limit < 0) {
                                        limit = 0;
                                    }
                                    found = rest.substring(limit, end + 1).lastIndexOf(alternative);
                                    if (found != -1) {
                                        matchLength = alternative.length();
                                        found += limit;
                                        break;
                                    }
                                } else {
                                    // Finds the last occurrence that starts at or before end.
                                    found = rest.lastIndexOf(alternative, end);
                                    if (found != -1) {
                                        matchLength = alternative.length();
                                        break;
                                    }
                                }
                            }
                        }
                        // A missing marker with 'f' ends all extraction and returns what was
                        // stored so far. With 'o' the rule is ignored and positions stay as they
                        // were. Otherwise the rest of this field is skipped.
                        if (found == -1) {
                            if (parts[0].indexOf(102) != -1) {
                                return map;
                            }
                            if (parts[0].indexOf(111) == -1) {
                                // skip the remaining rules of this field up to the next separator
                                while (i < count - 1 && strArr[i].length() > 0) {
                                    i++;
                                }
                                i--;
                                skipping = true;
                            }
                        } else if (parts[0].charAt(0) == 'e') {
                            // end is the inclusive index of the last character before the marker.
                            // 'r' stretches it over the marker, so the marker becomes part of the
                            // value.
                            end = found - 1;
                            if (parts[0].indexOf(114) != -1) {
                                end += matchLength;
                            }
                        } else if (parts[0].indexOf(114) == -1) {
                            // Without 'r' the value begins right after the marker; with 'r' it
                            // begins at the marker itself.
                            start = found + matchLength;
                        } else {
                            start = found;
                        }
                    }
                }
                return map;
            }
            map = null;
        }
        return map;
    }

    public static void savePushMessage(JsonArrayWrapper doneArray, int newCode, boolean isSystemVer) {
        boolean appending;
        int oldCode = Config.GetInt("pushmsg_vercode", 0);
        // Only a system message or a newer version code is written. The stored version code is not
        // updated here.
        if (isSystemVer || newCode > oldCode) {
            try {
                File file = new File(FileUtils.rootPath + "/.iBook_tmp123/pushmsg.txt");
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                // A system message replaces the file; other messages are appended, and an empty
                // file is simply written.
                if (isSystemVer || file.length() <= 0) {
                    appending = false;
                } else {
                    appending = true;
                }
                String tmp = doneArray.toString();
                StringBuilder stringBuilder;
                if (!isSystemVer) {
                    // Drops the leading '[' and the trailing "}]" of a one-object array, adds a
                    // "time" field in milliseconds, and closes the object with "},". Example:
                    // [{"a":1}] becomes {"a":1,"time":…},. The file therefore holds
                    // comma-terminated objects with no enclosing brackets.
                    stringBuilder = new StringBuilder(tmp.substring(1, tmp.length() - 2));
                    stringBuilder.append(',');
                    stringBuilder.append("\"time\":");
                    Time time = new Time();
                    time.setToNow();
                    stringBuilder.append(time.toMillis(true));
                    stringBuilder.append("},");
                } else {
                    // System messages keep their objects as given, with only the array brackets
                    // removed.
                    stringBuilder = new StringBuilder(tmp.substring(1, tmp.length() - 1));
                    stringBuilder.append(",");
                }
                FileOutputStream fileOutputStream = new FileOutputStream(file, appending);
                // getBytes uses the platform default charset. Write failures are swallowed, so the
                // caller is never told the message was lost.
                fileOutputStream.write(stringBuilder.toString().getBytes());
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
            }
        }
    }
}
