package com.fenneLin.bookstore;

import com.fenneLin.activityComm.ReadH5WebView;
import com.fenneLin.config.Config;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.entity.Barrage;
import com.fenneLin.effects.VipManager;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.json.JsonArrayWrapper;
import com.fenneLin.json.JsonObject2;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.Logger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses book store server responses into typed results (book lists, search hits,
 * order info, barrages, score subjects, etc.).
 */
public class BookStoreDataHandler implements HttpCallback {
    /**
     * Receives parsed results. Most parsers allow null here, but some call it without a check.
     * Parsers return 0 when the response was handled and -1 on empty input or a parse error. The
     * status passed to the listener is separate from that return value.
     */
    private DataArrivalListener listener;

    public static class CountHolder {
        public Map<Integer,Integer> counts = new HashMap<Integer,Integer>();
    }

    public static String baseUrl = null;
    /**
     * Process-wide static state shared by every handler instance.
     */
    public static class BookStoreState {
        public static JsonObject2 bannerList;
        public static String cachedUrl = "";
        public static String cachedToken = "";
        public static JsonObject2 firstCache;
        public static JsonObject2 buyConfig;
    }

    /**
     * Parses the order list (books and packages) with its totals.
     */
    private int parseOrderList(int reqId, String aData, Object param) {
        int nErrorCode = -1;
        if (null != aData && aData.length() > 0) {
            try {
                JsonObject2 object = new JsonObject2(aData);
                // Totals default to 0 when absent.
                int tabkokTotal = object.has("total")?object.getInt("total"):0;
                int pkgTotal = object.has("pkgtotal")?object.getInt("pkgtotal"):0;
                JsonArrayWrapper jArrays = object.optArray("list");
                if (null != jArrays && jArrays.length()>0) {
                    int itemCount = jArrays.length();
                    List<BookMeta.MBookSimpleInfo> bookList = new ArrayList<BookMeta.MBookSimpleInfo>(itemCount);
                    for (int i=0;i<itemCount;i++) {
                        BookMeta.MBookSimpleInfo info = new BookMeta.MBookSimpleInfo();
                        JsonObject2 jobject = jArrays.getObject(i);
                        // Items without "oderType" count as books (type 1). Types other than 1 and
                        // 2 are skipped, so the list can be shorter than the array.
                        int itemType = jobject.optInt("oderType",1);
                        info.type = itemType;
                        if (itemType == 1) {
                            info.bookId = jobject.optLong("bid");
                            info.bookstore = jobject.optInt("bookstore",1);
                            // getString throws when name or author is missing. That aborts the
                            // whole list, and the method returns -1 with no callback.
                            info.name = jobject.getString("name");
                            info.author = jobject.getString("author");
                            info.category = jobject.optString("category");
                            info.orderDate = jobject.optLong("orderDate");
                            bookList.add(info);
                        } else if (itemType == 2) {
                            info.bookId = jobject.getLong("id");
                            info.name = jobject.getString("name");
                            info.orderDate = jobject.optLong("orderDate");
                            info.count = jobject.optInt("remainDay");
                            bookList.add(info);
                        }
                    }
                    if (null != listener) {
                        listener.OnNewDataArrived(reqId, 0, bookList,param, tabkokTotal, pkgTotal);
                    }
                    nErrorCode = 0;
                } else {
                    // An absent or empty list is reported with status Integer.MIN_VALUE and a null
                    // list, yet the method still returns 0.
                    if (null != listener)
                        listener.OnNewDataArrived(reqId, Integer.MIN_VALUE, null,param);
                    nErrorCode = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return nErrorCode;
    }

    /**
     * Parses book store search results.
     */
    private int parseSearchResult(int reqId, String aData) {
        int nErrorCode = -1;
        if (null != aData && aData.length() > 0) {
            try {
                JsonObject2 object = new JsonObject2(aData);
                // The total arrives as a string. A non-numeric value throws, and the method
                // returns -1 silently.
                int totalSize = Integer.parseInt(object.getString("SearchResultTotalSize"));
                ArrayList<BookMeta.MBookStoreStyle> bookList = null;
                if (totalSize > 0) {
                    JsonArrayWrapper jArrays = object.getArray("SearchResultList");
                    int size = jArrays.length();
                    if (size > 0) {
                        bookList = new ArrayList<BookMeta.MBookStoreStyle>(size);
                        for (int i = 0; i < size; i++) {
                            JsonObject2 jobject = jArrays.getObject(i);
                            BookMeta.MBookStoreStyle bookStoreStyle = new BookMeta.MBookStoreStyle();
                            bookStoreStyle.bookId = Integer.parseInt(jobject.getString("BookId"));
                            bookStoreStyle.name = jobject.getString("BookName");
                            bookStoreStyle.category = jobject.getString("BookCategory");
                            bookStoreStyle.author = jobject.getString("BookAuthor");
                            bookStoreStyle.brief = jobject.getString("BookBrief");
                            // Thousands separators are stripped, so "1,234" becomes 1234.
                            bookStoreStyle.count = Integer.parseInt(jobject.getString("BookChapterTotalSize").replaceAll(",", ""));
                            // The cover logo is a path relative to the fixed host.
                            bookStoreStyle.coverUrl = "http://wap.cmread.com"+jobject.getString("BookCoverLogo");
                            bookStoreStyle.status = jobject.getString("BookStatus");
                            bookStoreStyle.bookstore = 1;
                            bookStoreStyle.styleType = 34;
                            bookList.add(bookStoreStyle);
                        }
                    }
                }
                // Status is Integer.MIN_VALUE when there is no list, either because the total is 0
                // or the array is empty. The total is passed either way.
                if (null != listener)
                    listener.OnNewDataArrived(reqId, null!=bookList?0:Integer.MIN_VALUE, bookList,totalSize);
                nErrorCode = 0;
            } catch (Exception e) {
            }

        }
        return nErrorCode;
    }

    /**
     * Parses names and remaining days for the requested ids.
     */
    private int parseRemainDays(int reqId, String aData, Object param) {
        int nErrorCode = -1;
        if (null != aData && aData.length() > 0) {
            try {
                // The param must be a long[] of the requested ids. Any other type throws here, and
                // the method returns -1 without calling the listener.
                long[] arr = (long[]) param;
                Map<Long, Object[]> db = new HashMap<Long, Object[]>();
                for (int i = 0; i < arr.length; i++) {
                    // Every requested id is seeded with a null name and Integer.MIN_VALUE days, so
                    // the listener gets an entry for each requested id even when the server leaves
                    // it out.
                    db.put(arr[i], new Object[]{null,Integer.MIN_VALUE});
                }
                JsonArrayWrapper jArrays = new JsonArrayWrapper(aData);
                if (jArrays.length() > 0) {
                    for (int i = 0; i < jArrays.length(); i++) {
                        JsonObject2 jobject = jArrays.getObject(i);
                        Object[] remainInfo = new Object[]{jobject.optString("name",null),jobject.optInt("remainDay")};
                        // Server entries replace the seeds. Ids that were not requested are added
                        // as well, a missing "id" is stored under 0, and for a duplicate id the
                        // last entry wins.
                        db.put(jobject.optLong("id"),remainInfo);
                    }
                }
                if (null != listener)
                    listener.OnNewDataArrived(reqId, 0,db);
                nErrorCode = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return nErrorCode;
    }
/******************************************JSON解析******************************************/

    private int parsePostUrl(int reqId, String aData) {
        int nErrorCode = 0;
        if (null != aData && aData.length() > 0) {
            Logger.log("aData = "+aData);
            try {
                JsonObject2 object = new JsonObject2(aData);
                String postUrl = object.getString("postUrl");
                // Any exception, including one thrown from this call, makes the result -1.
                listener.OnNewDataArrived(reqId, 0, "http://wap.cmread.com"+postUrl);
            } catch (Exception e) {
                nErrorCode = -1;
            }
        } else
            nErrorCode = -1;
        return nErrorCode;
    }

    /**
     * Parses the monthly-subscribe confirm / cancel URL.
     */
    private int parseMonthSubscribeUrl(int reqId, String data) {
        try {
            String url = null;
            JsonObject2 json = new JsonObject2(data);
            int err = 0;
            // Status codes: -1 when a login is needed (the whole response is kept in firstCache
            // and the URL stays null), 0 for a confirm URL, 1 for a cancel URL, -2 when neither is
            // present.
            if (json.optString("loginSubmitUrl").length()>0) {
                err = -1;
                BookStoreState.firstCache = json;
            } else {
                url = json.optString("NodeMonthConfirmUrl");
                if (url.length()<=0) {
                    url = json.optString("NodeMonthCancelUrl");
                    if (url.length()<=0) {
                        err = -2;
                    } else
                        err = 1;
                } else
                    err = 0;
                // A relative URL gets the fixed host prefix, and "&amp;" entities are unescaped in
                // both branches. For example, "/a?x=1&amp;y=2" becomes the prefix plus
                // "/a?x=1&y=2". When err is -2 the URL is empty, so only the prefix is passed on.
                if (!url.startsWith("http://")&&!url.startsWith("https://"))
                    url = "http://wap.cmread.com"+url.replaceAll("&amp;", "&");
                else
                    url = url.replaceAll("&amp;", "&");
            }
            listener.OnNewDataArrived(reqId, err, url);
        } catch (Exception e) {
        }

        // This always returns 0. On a parse error the listener is not called at all.
        return 0;
    }

    /**
     * Parses chart info: tags, category, author and album counts and the chart id.
     */
    private int parseChartInfo(int reqId, String aData) {
        int nErrorCode = 0;
        if (null != aData && aData.length() > 0) {
            try {
                JsonObject2 object = new JsonObject2(aData);
                JsonObject2 data = object.getObject("data");
                String tags = data.getString("tags");
                String category = data.getString("category");
                int authorCount = data.getInt("authorCount");
                int albumCount = data.getInt("albumCount");
                long chartId = data.optLong("chartId");
                // Consumers read this array by position: authorCount, albumCount, category, tags,
                // chartId.
                Object[] arr = new Object[]{authorCount, albumCount, category, tags, chartId};
                listener.OnNewDataArrived(reqId, 0, arr);
            } catch (Exception e) {
                // On a parse error the listener gets -1, but the method still returns 0. Only
                // empty input returns -1.
                listener.OnNewDataArrived(reqId, -1, null);
            }
        } else {
            nErrorCode = -1;
        }
        return nErrorCode;
    }

    /**
     * Parses section / user tag list.
     */
    private int parseTagsAndTypes(int reqId, String aData) {
        int nErrorCode = -1;
        if (null != aData && aData.length() > 0) {
            try {
                List<BookMeta.Section> tags = new ArrayList<BookMeta.Section>();
                JsonObject2 object = new JsonObject2(aData);
                // A missing "types" or "userTags" array yields an empty list, never null.
                JsonArrayWrapper types = object.optArray("types");
                if (null != types) {
                    for (int i = 0; i < types.length(); i++) {
                        JsonObject2 jobject = types.getObject(i);
                        BookMeta.Section section = new BookMeta.Section();
                        section.id = jobject.optInt("id");
                        section.name = jobject.optString("name");
                        section.tags = new ArrayList<BookMeta.Tag>();
                        JsonArrayWrapper vTags = jobject.optArray("tags");
                        if (null != vTags) {
                            for (int j = 0; j < vTags.length(); j++) {
                                JsonObject2 jsonVtags = vTags.getObject(j);
                                BookMeta.Tag tag = new BookMeta.Tag();
                                tag.id = jsonVtags.optInt("id");
                                tag.name = jsonVtags.optString("name");
                                tag.weight = jsonVtags.optInt("weight");
                                // Tags nested in a section take the section id as their channel,
                                // while user tags carry their own.
                                tag.channel = section.id;
                                tag.highlight = jsonVtags.optInt("highlight");
                                tag.subjectCount = jsonVtags.optInt("subjectCount");
                                section.tags.add(tag);
                            }
                        }
                        tags.add(section);
                    }
                }

                //用户标签
                List<BookMeta.Tag> userTags = new ArrayList<BookMeta.Tag>();
                JsonArrayWrapper user = object.optArray("userTags");
                if (null != user) {
                    for (int i = 0; i < user.length(); i++) {
                        JsonObject2 jobject = user.getObject(i);
                        BookMeta.Tag tag = new BookMeta.Tag();
                        tag.id = jobject.optInt("id");
                        tag.name = jobject.optString("name");
                        tag.weight = jobject.optInt("weight");
                        tag.channel = jobject.optInt("channel");
                        tag.highlight = jobject.optInt("highlight");
                        tag.subjectCount = jobject.optInt("subjectCount");
                        userTags.add(tag);
                    }
                }

                if (null != listener)
                    listener.OnNewDataArrived(reqId, 0, tags, userTags);
                nErrorCode = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return nErrorCode;
    }

    private int parseSuccessMessage(int reqId, String aData) {
        int nErrorCode = -1;
        if (null != aData && aData.length() > 0) {
            try {
                JsonObject2 object = new JsonObject2(aData);
                // A missing "success" counts as failure. Status is 1 with the server message on
                // failure, and 0 with a null message on success.
                boolean success = object.optBoolean("success",false);
                String msg = null;
                if (!success) {
                    msg = object.optString("msg");
                }
                if (null != listener)
                    listener.OnNewDataArrived(reqId, success?0:1, msg);
                nErrorCode = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return nErrorCode;
    }

    private int parseSuccessMessageAlt(int reqId, String aData) {
        int nErrorCode = -1;
        if (null != aData && aData.length() > 0) {
            try {
                JsonObject2 object = new JsonObject2(aData);
                // Same contract as parseSuccessMessage: status 1 with the message on failure, 0
                // with null on success.
                boolean success = object.optBoolean("success",false);
                String msg = null;
                if (!success) {
                    msg = object.optString("msg");
                }
                if (null != listener)
                    listener.OnNewDataArrived(reqId, success?0:1, msg);
                nErrorCode = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return nErrorCode;
    }

    /**
     * Parses the tip text of the data object.
     */
    private int parseTip(int reqId, String aData) {
        int nErrorCode = -1;
        if (null != aData && aData.length() > 0) {
            try {
                List<ArrayList<BookMeta.MBookStoreStyle>> subjects = new ArrayList<ArrayList<BookMeta.MBookStoreStyle>>();
                String msgTip = null;
                JsonObject2 object = new JsonObject2(aData);
                if (object != null) {
                    JsonObject2 data = object.optObject("data");
                    if(data != null){
                        // The tip is null when "data" or "tip" is absent, and status is still 0.
                        msgTip = data.optString("tip",null);
                    }
                }
                if (null != listener)
                    listener.OnNewDataArrived(reqId, 0, msgTip);
                nErrorCode = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return nErrorCode;
    }

    private int parseSubjectAndBook(int reqId, String aData) {
        int nErrorCode = -1;
        if (null != aData && aData.length() > 0) {
            try {
                ArrayList<BookMeta.MBookStoreStyle> bookFromshelf = new ArrayList<BookMeta.MBookStoreStyle>();
                JsonObject2 object = new JsonObject2(aData);
                JsonObject2 subject = object.optObject("subject");
                int share = object.optInt("share",0);
                JsonObject2 book = object.optObject("book");
                // The book fields are cached in ReadH5WebView statics before the subject check, so
                // these caches change even when no subject follows.
                if (null!=book) {
                    ReadH5WebView.bookNameCache=book.optString("name");
                    ReadH5WebView.coverPathCache=book.optString("bigThumb");
                    ReadH5WebView.lastTaskId = book.optLong("bookId");
                    ReadH5WebView.lastSignedTaskId = book.optLong("localBookId");
                    ReadH5WebView.bookStoreCache = 3;
                }
                // Without a subject the listener is not called and the method returns -1.
                if (null != subject) {
                    long id = subject.optLong("id");
                    int style = subject.optInt("style");
                    // The name comes from the top-level object, not from the subject.
                    String name = object.optString("name");
                    parseStyles(subject.optArray("items"),bookFromshelf,style,id,1,0,0);
                    if (null != listener)
                        listener.OnNewDataArrived(reqId, 0, bookFromshelf, name, share);
                    nErrorCode = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return nErrorCode;
    }

    private int parseBarrages(int reqId, String aData) {
        int nErrorCode = -1;
        if (null != aData && aData.length() > 0) {
            try {
                JsonObject2 object = new JsonObject2(aData);
                // A missing "data" array throws, and the method returns -1 with no callback.
                JsonArrayWrapper array = object.getArray("data");
                List<Barrage> list = new ArrayList<Barrage>();
                for (int i = 0; i < array.length(); i++) {
                    JsonObject2 jobject = array.getObject(i);
                    Barrage barrage = new Barrage();
                    barrage.amount = jobject.optInt("amount");
                    barrage.headimg = jobject.optString("headimg");
                    barrage.phone = jobject.optString("phone");
                    barrage.timeDesc = jobject.optString("timeDesc");
                    list.add(barrage);
                }
                if (null != listener)
                    listener.OnNewDataArrived(reqId, 0, list);
                nErrorCode = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return nErrorCode;
    }

    private int parseScoreSubject(int reqId, String aData) {
        int nErrorCode = -1;
        if (null != aData && aData.length() > 0) {
            try {
                ArrayList<BookMeta.MBookStoreStyle> subject = new ArrayList<BookMeta.MBookStoreStyle>();
                JsonObject2 object = new JsonObject2(aData);
                Map<String, Object> map = new HashMap<String, Object>();
                // The score block is shown when either key is present. A missing companion value
                // defaults to 0.
                if(object.has("yesterd_score") || object.has("yesterd_degree")) {
                    map.put("isShowScore", 1);
                    int yesterd_degree = object.optInt("yesterd_degree");
                    map.put("yesterd_degree", yesterd_degree);
                    int yesterd_score = object.optInt("yesterd_score");
                    map.put("yesterd_score", yesterd_score);
                }else{
                    map.put("isShowScore", 0);
                }
                JsonObject2 items = object.optObject("subject");
                if (null != items) {
                    // The timestamp is written before the items are parsed, so it is kept even if
                    // parsing fails later. Exceptions here are swallowed.
                    Config.PutLong("reward_url_time", System.currentTimeMillis());
                    long id = items.optLong("id");
                    int style = items.optInt("style");
                    parseStyles(items.optArray("items"),subject,style,id,1,0,0);
                    if (null != listener)
                        listener.OnNewDataArrived(reqId, 0, subject, map);
                    nErrorCode = 0;
                }
            } catch (Exception e) {
            }

        }
        return nErrorCode;
    }

    private int parseSubjectVersion(int reqId, String aData) {
        int nErrorCode = -1;
        if (null != aData && aData.length() > 0) {
            try {
                JsonObject2 jSubject = new JsonObject2(aData);
                JsonObject2 data = jSubject.getObject("data");
                if (data != null) {
                    int version = data.optInt("version");
                    JsonObject2 items = data.getObject("subject");
                    if (null != items) {
                        ArrayList<BookMeta.MBookStoreStyle> subject = new ArrayList<BookMeta.MBookStoreStyle>();
                        // The id is read from "data", not from the subject.
                        int id = data.optInt("id");
                        int style = items.optInt("style");
                        parseStyles(items.optArray("items"),subject,style,style,id,0,0);
                        if (null != listener)
                            listener.OnNewDataArrived(reqId, 0, subject, version);
                        nErrorCode = 0;
                    }
                }
            } catch (Exception e) {
            }

        }
        return nErrorCode;
    }

    private int parseSupport(int reqId, String aData) {
        int nErrorCode = -1;
        if (null != aData && aData.length() > 0) {
            try {
                JsonObject2 object = new JsonObject2(aData);
                boolean isSupport = false;
                JsonObject2 data = object.getObject("data");
                // A missing "support" flag throws, so the method returns -1. Status is 1 when
                // unsupported and 0 when supported, and the flag is passed as well.
                isSupport = data.getBoolean("support");
                if (null != listener) {
                    if (!isSupport)
                        listener.OnNewDataArrived(reqId, 1, isSupport);
                    else
                        listener.OnNewDataArrived(reqId, 0, isSupport);
                }
                nErrorCode = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return nErrorCode;
    }

    private int parseYRankScore(int reqId, String aData) {
        int nErrorCode = -1;
        if (null != aData && aData.length() > 0) {
            try {
                JsonObject2 object = new JsonObject2(aData);
                JsonObject2 data = object.getObject("data");
                // A missing score is sent as "0".
                String yRankScore = String.valueOf(data.optInt("yRankScore"));
                if (null != listener) {
                    listener.OnNewDataArrived(reqId, 0, yRankScore);
                }
                nErrorCode = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return nErrorCode;
    }

    private int parseSuccessFlag(int reqId, String aData) {
        int nErrorCode = -1;
        if (null != aData && aData.length() > 0) {
            try {
                JsonObject2 object = new JsonObject2(aData);
                boolean onlineParams = object.getBoolean("success");
                // When "success" is false the listener is not called and the method returns -1.
                if(onlineParams){
                    listener.OnNewDataArrived(reqId, 0, null);
                    nErrorCode = 0;
                }
            } catch (Exception e) {
            }
        }
        return nErrorCode;
    }

    private int parseReadDurations(int reqId, String aData) {
        int nErrorCode = -1;
        if (null != aData && aData.length() > 0) {
            try {
                JsonObject2 object = new JsonObject2(aData);
                JsonObject2 data = object.getObject("data");
                JsonArrayWrapper array = data.getArray("readDuration");
                // This list is cleared only after "data" and "readDuration" were found. If an
                // element fails to read, the list stays partly filled and unsorted.
                VipManager.pendingIds.clear();
                if(array != null) {
                    int size = array.length();
                    for (int i = 0; i < size; i++) {
                        VipManager.pendingIds.add(array.getInt(i));
                    }
                }
                // The list is kept in ascending order.
                Collections.sort(VipManager.pendingIds);
                if (null != listener)
                    listener.OnNewDataArrived(reqId, 0, null);
                nErrorCode = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return nErrorCode;
    }

    private int parseConfig(int reqId, String aData) {
        int nErrorCode = -1;
        if (null != aData && aData.length() > 0) {
            try {
                JsonObject2 object = new JsonObject2(aData);
                int hasCoin = object.optInt("hascoin",-1);
                int realPay = object.optInt("realPay",1);
                // project_valid is true only when hascoin is above 0 and realPay is 1. realPay
                // defaults to 1 when absent, while a missing hascoin (-1) gives false.
                if(hasCoin>0)
                    Config.PutBoolean("project_valid",realPay!=1?false:true);
                else
                    Config.PutBoolean("project_valid",false);
                int head_style = object.optInt("headStyle",0);
                Config.PutInt("head_style",head_style);
                String clientH5Domian = object.optString("clientH5Domian");
                String onlineParams = object.optString("onlineparam");
                int coinMode = object.optInt("coinMode",0);
                int monitorMode = object.optInt("monitorMode",0);
                // The static fee type is set before the listener runs. It is -1 when the server
                // omits it.
                OnlineParams.iFeeType = object.optInt("feeType",-1);
                if(null != listener)
                    listener.OnNewDataArrived(reqId, 0, hasCoin,clientH5Domian,onlineParams,coinMode,monitorMode);
                nErrorCode = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return nErrorCode;
    }
}
