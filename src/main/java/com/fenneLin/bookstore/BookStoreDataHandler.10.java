package com.fenneLin.bookstore;

import com.fenneLin.activityComm.BookStoreTabFragment;
import com.fenneLin.activityComm.ReadH5WebView;
import com.fenneLin.activityComm.Ydx_BsBookDetail_v2;
import com.fenneLin.application.MyApplication;
import com.fenneLin.config.Config;
import com.fenneLin.entity.BookCircleItem;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.json.JsonArrayWrapper;
import com.fenneLin.json.JsonObject2;
import com.fenneLin.m.TaskItem;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.DisplayUtils;
import common.base.util.strings.StringUtils;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each request method passes this object as the HttpCallback and files its listener under a fixed
 * request id. The parse methods deliver results to dataListener, not to the listener map.
 */
public class BookStoreDataHandler implements HttpCallback {
    /**
     * The parse methods skip delivery when this is null but still return 0 on a good parse.
     */
    private DataArrivalListener dataListener;

    // Id of the request most recently issued
    private int requestId;

    // Listeners registered per request id
    private HashMap<Integer, DataArrivalListener> callbacks = new HashMap<>();

    /**
     * Held per handler instance.
     */
    StoreState storeState = new StoreState();

    CountHolder countHolder = new CountHolder();

    // Page size used by the paged list requests
    private int pageSize;

    /**
     * A non-static inner class, so every instance keeps a reference to its enclosing handler.
     */
    class CatalogRequestState {
        boolean isPremium;
        int bookId;
        CatalogRequestState(boolean isPremium, int bookId) {
            this.isPremium = isPremium;
            this.bookId = bookId;
        }
    }

    /**
     * The offset is static, so all handlers share one value.
     */
    public static class OffsetHolder {
        public static int offset = 0;
    }

    public static class CountMapHolder {
        public Map<Integer, Integer> counts = new HashMap<>();
    }

    public static class CountHolder {
        public Map<Integer, Integer> counts = new HashMap<>();
    }

    /**
     * The id is static and shared the same way OffsetHolder's offset is.
     */
    public static class IdHolder {
        public static int id = 0;
    }

    public void getLaunchPush(DataArrivalListener callback) {
        String url = "http://api.bookstore.example" + "/books/launch_push";
        this.requestId = 563;
        // The map holds at most one listener per id. A second call with the same id replaces the
        // first caller's listener, so only the latest caller is registered.
        this.callbacks.remove(this.requestId);
        this.callbacks.put(this.requestId, callback);
        HttpRequest request = new HttpRequest(this.requestId, url, HttpRequest.HttpMethod.METHOD_GET, this);
        HttpManager.getInstance().enqueue(request);
    }

    public void getBookStorePush(DataArrivalListener callback) {
        // sReadState and lastTaskId are read when the URL is built and added without encoding.
        String url = "/books/book_store_push?coin=" + BookStoreTabFragment.sReadState + "&bookId=" + ReadH5WebView.lastTaskId;
        url = "http://api.bookstore.example" + url;
        this.requestId = 564;
        this.callbacks.remove(this.requestId);
        this.callbacks.put(this.requestId, callback);
        HttpRequest request = new HttpRequest(this.requestId, url, HttpRequest.HttpMethod.METHOD_GET, this);
        HttpManager.getInstance().enqueue(request);
    }

    /**
     * This call does not touch requestId or register a listener. It uses the fixed id 10002 and
     * send(request, false) instead of enqueue.
     */
    public void reportShare(String shareUrl) {
        String url = "userId=" + InforSyn.getInstance().getUser().getUserId();
        url = url + "&productId=" + MyApplication.httpPort;
        // The share URL is encoded so that '&' and '=' inside it don't split the outer query. The
        // one-argument encode uses the platform default charset.
        url = url + "&shareUrl=" + URLEncoder.encode(shareUrl);
        url = "https://statistic.readerstats.example/shareStat/report?" + url + "&source=0";
        HttpRequest request = new HttpRequest(10002, url, HttpRequest.HttpMethod.METHOD_GET, this);
        HttpManager.getInstance().send(request, false);
    }

    /**
     * Builds the same report URL as reportShare, but registers the callback under 543 and goes
     * through the queue.
     */
    public void reportShareStat(String shareUrl, DataArrivalListener callback) {
        String url = "userId=" + InforSyn.getInstance().getUser().getUserId();
        url = url + "&productId=" + MyApplication.httpPort;
        url = url + "&shareUrl=" + URLEncoder.encode(shareUrl);
        url = "https://statistic.readerstats.example/shareStat/report?" + url + "&source=0";
        this.requestId = 543;
        this.callbacks.remove(this.requestId);
        this.callbacks.put(this.requestId, callback);
        HttpRequest request = new HttpRequest(this.requestId, url, HttpRequest.HttpMethod.METHOD_GET, this);
        HttpManager.getInstance().enqueue(request);
    }

    public void getShortUrl(String originUrl, DataArrivalListener callback) {
        // originUrl is appended as given.
        String url = "/resource/shorturl?originUrl=" + originUrl;
        url = "http://api.bookstore.example" + url;
        this.requestId = 541;
        this.callbacks.remove(this.requestId);
        this.callbacks.put(this.requestId, callback);
        HttpRequest request = new HttpRequest(this.requestId, url, HttpRequest.HttpMethod.METHOD_GET, this);
        HttpManager.getInstance().send(request, false);
    }

    public void getH5InClient(String bookId, DataArrivalListener callback) {
        // localBook is always 0 for this request.
        requestId = 555;
        callbacks.remove(requestId);
        callbacks.put(requestId, callback);
        String query = "&bookId=" + bookId;
        HttpRequest request = new HttpRequest(requestId, "http://api.bookstore.example/book/h5_in_client?localBook=0" + query,
                HttpRequest.HttpMethod.METHOD_GET, this);
        HttpManager.getInstance().enqueue(request);
    }

    public void getLoginData(DataArrivalListener callback) {
        String url = "http://wap.cmread.com/sso/p/logindata.jsp?layout=9";
        requestId = 308;
        callbacks.remove(requestId);
        callbacks.put(requestId, callback);
        HttpRequest request = new HttpRequest(requestId, url, HttpRequest.HttpMethod.METHOD_GET, this);
        HttpManager.getInstance().enqueue(request);
    }

    public void getUserBookPackage(long id, int index, DataArrivalListener callback) {
        // Paging is by offset and count, with count taken from pageSize, e.g. index 40 and
        // pageSize 20 ask for items 40 to 59.
        String url = "http://api.bookstore.example" + "/user/book/package?bookId=" + id + "&offset=" + index + "&count=" + pageSize;
        requestId = 207;
        callbacks.remove(requestId);
        callbacks.put(requestId, callback);
        HttpRequest request = new HttpRequest(requestId, url, HttpRequest.HttpMethod.METHOD_GET, this);
        HttpManager.getInstance().send(request, false);
    }

    public void getCircleList(int offset, DataArrivalListener callback) {
        String url = "http://api.bookstore.example";
        // The page size is fixed at 20 here rather than pageSize. The offset also rides on the
        // request as its extra argument.
        url = url + "/circle/list?offset=" + offset + "&count=20";
        this.requestId = 570;
        this.callbacks.remove(this.requestId);
        this.callbacks.put(this.requestId, callback);
        // The offset travels with the request as its extra argument.
        HttpRequest request = new HttpRequest(this.requestId, url, HttpRequest.HttpMethod.METHOD_GET, this, offset);
        HttpManager.getInstance().enqueue(request);
    }

    public void getSubject(long id, int index, DataArrivalListener callback) {
        StringBuilder url = new StringBuilder();
        url.append("http://api.bookstore.example");
        // The id -1 is a sentinel that selects the monthly package index under id 441, with no id
        // parameter. Any other id goes out under 437.
        if (id == -1L) {
            requestId = 441;
            callbacks.remove(requestId);
            callbacks.put(requestId, callback);
            url.append("/books/monthly_package/index");
        } else {
            requestId = 437;
            callbacks.remove(requestId);
            callbacks.put(requestId, callback);
            // index picks the endpoint: 1 store detail, 2 squirrel_welfare, 3 discover_guide,
            // anything else free_subject. Each path ends in '?', so "id=" follows directly.
            if (index == 1) {
                url.append("/books/store/detail?");
            } else if (index == 2) {
                url.append("/books/squirrel_welfare?");
            } else if (index == 3) {
                url.append("/books/discover_guide?");
            } else {
                url.append("/books/free_subject?");
            }
            url.append("id=");
            url.append(id);
        }

        // The id is attached to the request so the response can be matched to the subject it was
        // asked for.
        HttpRequest request = new HttpRequest(this.requestId, url.toString(), HttpRequest.HttpMethod.METHOD_GET, this, id);
        HttpManager.getInstance().enqueue(request);
    }

    public void getBookSubject(long id, DataArrivalListener callback) {
        // Same free_subject URL as the other wrappers. Only the request id (558) tells the
        // response apart.
        this.getFreeSubjectWithCode(id, 558, callback);
    }

    public void getSubjectPackage(long id, DataArrivalListener callback) {
        getFreeSubjectWithCode(id, 559, callback);
    }

    public void getChart(long standard, int index, DataArrivalListener callback) {
        // The standard value is both a query parameter and the request's extra argument.
        String url = "http://api.bookstore.example" + "/books/chart?standard=" + standard + "&offset=" + index + "&count=" + pageSize;
        requestId = 439;
        callbacks.remove(requestId);
        callbacks.put(requestId, callback);
        HttpRequest request = new HttpRequest(requestId, url, HttpRequest.HttpMethod.METHOD_GET, this, standard);
        HttpManager.getInstance().send(request, false);
    }

    public void getChartDefault(long id, DataArrivalListener callback) {
        getFreeSubjectWithCode(id, 554, callback);
    }

    public void getReadDurationRange(int projectId, DataArrivalListener callback) {
        StringBuilder url = new StringBuilder();
        url.append("http://www.readerstats.example/rpads/score/getReadDurationRange?projectId=" + projectId);
        requestId = 582;
        callbacks.remove(requestId);
        callbacks.put(requestId, callback);
        HttpRequest request = new HttpRequest(requestId, url.toString(), HttpRequest.HttpMethod.METHOD_GET, this);
        HttpManager.getInstance().enqueue(request);
    }

    public void getReadProgressCircle(DataArrivalListener callback) {
        StringBuilder url = new StringBuilder();
        // Always the first 6 entries: offset 0, count 6.
        url.append("http://api.bookstore.example/personal/html_read_progress_circle?offset=0&count=" + 6);
        requestId = 575;
        callbacks.remove(requestId);
        callbacks.put(requestId, callback);
        HttpRequest request = new HttpRequest(requestId, url.toString(), HttpRequest.HttpMethod.METHOD_GET, this);
        HttpManager.getInstance().enqueue(request);
    }

    public void getFreeSubject(long id, DataArrivalListener callback) {
        String url = "http://api.bookstore.example" + "/books/free_subject?id=" + id;
        // Shares id 437 with the non-sentinel branch of getSubject, so a call here replaces a
        // listener registered there and vice versa.
        requestId = 437;
        callbacks.remove(requestId);
        callbacks.put(requestId, callback);
        HttpRequest request = new HttpRequest(requestId, url, HttpRequest.HttpMethod.METHOD_GET, this, id);
        HttpManager.getInstance().enqueue(request);
    }

    /**
     * The URL depends only on id. requestCode alone separates the callers: 558 book subject, 559
     * subject package, 554 chart default, 544 package default.
     */
    public void getFreeSubjectWithCode(long id, int requestCode, DataArrivalListener callback) {
        String url = "http://api.bookstore.example" + "/books/free_subject?id=" + id;
        requestId = requestCode;
        callbacks.remove(requestId);
        callbacks.put(requestId, callback);
        HttpRequest request = new HttpRequest(requestId, url, HttpRequest.HttpMethod.METHOD_GET, this, id);
        HttpManager.getInstance().enqueue(request);
    }

    public void getPackageDefault(long id, DataArrivalListener callback) {
        getFreeSubjectWithCode(id, 544, callback);
    }

    public void getPushExit(int index, DataArrivalListener callback) {
        String url = "http://api.bookstore.example" + "/books/push/exit?index=" + index;
        requestId = 208;
        callbacks.remove(requestId);
        callbacks.put(requestId, callback);
        HttpRequest request = new HttpRequest(requestId, url, HttpRequest.HttpMethod.METHOD_GET, this);
        HttpManager.getInstance().enqueue(request);
    }

    public void checkStoreVersion(int verCode, DataArrivalListener callback) {
        String url = "http://api.bookstore.example/books/store/check?verCode=" + verCode;
        requestId = 206;
        callbacks.remove(requestId);
        callbacks.put(requestId, callback);
        HttpRequest request = new HttpRequest(requestId, url, HttpRequest.HttpMethod.METHOD_GET, this);
        HttpManager.getInstance().enqueue(request);
    }

    public void checkOperationInfo(DataArrivalListener callback) {
        StringBuilder url = new StringBuilder();
        url.append("http://api.bookstore.example");

        // Stays 0 on the first check of a new day.
        int ver = 0;
        requestId = 556;
        callbacks.remove(requestId);
        callbacks.put(requestId, callback);
        // The stored version is reset once a day
        if (!DisplayUtils.isToday(Config.GetLong("issameday_info_business", 0L))) {
            Config.PutInt("info_business_version", 0);
            Config.PutLong("issameday_info_business", System.currentTimeMillis());
        } else {
            ver = Config.GetInt("info_business_version", 0);
        }
        url.append("/books/yunying/check?verCode=" + ver);
        HttpRequest request = new HttpRequest(requestId, url.toString(), HttpRequest.HttpMethod.METHOD_GET, this);
        HttpManager.getInstance().enqueue(request);
    }

    /**
     * Returns 0 and notifies only when "data" is an object with a non-empty "tasks" array. Empty
     * or missing input, a missing "data", or an empty array return -1.
     */
    public int parseTaskList(int msgId, String data) {
        if (data != null && data.length() > 0) {
            try {
                JsonObject2 json = new JsonObject2(data).optJSONObject("data");
                if (json == null) {
                    return -1;
                }
                JsonArrayWrapper taskJson = json.optJSONArray("tasks");
                if (taskJson != null && taskJson.length() > 0) {
                    List result = new ArrayList();
                    for (int i = 0; i < taskJson.length(); i++) {
                        TaskItem item = new TaskItem();
                        // Every field is read with a strict getter. One missing or mistyped field
                        // in any task throws, the catch swallows it, and nothing is delivered.
                        item.adClickDeep = taskJson.getJSONObject(i).getInt("adClickDeep");
                        item.adDuration = taskJson.getJSONObject(i).getInt("adDuration");
                        item.clickCount = taskJson.getJSONObject(i).getInt("clickCount");
                        item.coinRewardCount = taskJson.getJSONObject(i).getInt("coinRewardCount");
                        item.complete = taskJson.getJSONObject(i).getBoolean("complete");
                        item.createTime = taskJson.getJSONObject(i).getString("createTime");
                        item.description = taskJson.getJSONObject(i).getString("description");
                        item.coinRewardCount = taskJson.getJSONObject(i).getInt("coinRewardCount");
                        item.frequency = taskJson.getJSONObject(i).getInt("frequency");
                        item.id = taskJson.getJSONObject(i).getInt("id");
                        item.isDelete = taskJson.getJSONObject(i).getBoolean("isDelete");
                        item.linkUrl = taskJson.getJSONObject(i).getString("linkUrl");
                        item.name = taskJson.getJSONObject(i).getString("name");
                        item.originPId = taskJson.getJSONObject(i).getInt("originPId");
                        item.priority = taskJson.getJSONObject(i).getInt("priority");
                        item.remark = taskJson.getJSONObject(i).getString("remark");
                        item.svipRewardCount = taskJson.getJSONObject(i).getInt("svipRewardCount");
                        item.taskBannerUrl = taskJson.getJSONObject(i).getString("taskBannerUrl");
                        item.taskCount = taskJson.getJSONObject(i).getInt("taskCount");
                        item.taskId = taskJson.getJSONObject(i).getInt("taskId");
                        item.skipType = taskJson.getJSONObject(i).getInt("skipType");
                        item.channelCode = taskJson.getJSONObject(i).getString("channelCode");
                        // The list keeps the order of the "tasks" array.
                        result.add(item);
                    }
                    if (this.dataListener != null) {
                        this.dataListener.OnNewDataArrived(msgId, 0, result);
                    }
                    return 0;
                }
            } catch (Exception e) {
            }
        }

        return -1;
    }

    /**
     * obj is passed through to the listener unchanged. An empty "records" array returns -1 without
     * notifying.
     */
    public int parseReadRecords(int msgId, String data, Object obj) {
        if (data != null && data.length() > 0) {
            try {
                // getJSONObject is used, so a missing "data" takes the exception path and returns
                // -1.
                JsonObject2 json = new JsonObject2(data).getJSONObject("data");
                if (json == null) {
                    return -1;
                }
                JsonArrayWrapper recordsJson = json.getJSONArray("records");
                if (recordsJson != null && recordsJson.length() > 0) {
                    List records = new ArrayList();
                    for (int i = 0; i < recordsJson.length(); ++i) {
                        JsonObject2 recordJson = recordsJson.getJSONObject(i);
                        BookMeta.MBookStoreStyle bookStoreStyle = new BookMeta.MBookStoreStyle();
                        // Every record is wrapped in a style entry with type 56.
                        bookStoreStyle.styleType = 56;
                        BookShelfItem bookItem = new BookShelfItem();
                        bookItem.iCharpterCount = recordJson.getInt("chapterCount");
                        bookItem.iLastUpdateTime = recordJson.getString("updateTime");
                        bookItem.intro = recordJson.getString("description");
                        bookItem.iUserId = recordJson.getLong("userId");
                        // "percent" is optional. If it is missing or not a number, only that field
                        // is skipped, and iReadPercentRaw keeps its default.
                        try {
                            bookItem.iReadPercentRaw = recordJson.getDouble("percent");
                        } catch (Exception e) {
                        }
                        bookItem.iName = recordJson.getString("bookName");
                        bookItem.iBookId = recordJson.getString("bookId");
                        bookItem.iCoverPath = recordJson.getString("cover");
                        int position = recordJson.getInt("position");
                        // Positions below 1, including 0 and negatives, are raised to 1, e.g. -3
                        // becomes 1. The clamped value feeds iPosition, iCurrentCharpter and the
                        // file name.
                        if (position < 1) {
                            position = 1;
                        }
                        bookItem.iPosition = position;
                        bookItem.iFileTypeRaw = 4;
                        // Falls back to 3 when "bookStore" is absent.
                        bookItem.iOnlineType = recordJson.optInt("bookStore", 3);
                        bookItem.iCurrentCharpter = position;
                        bookItem.iCharpterId = recordJson.getInt("chapterId");
                        bookItem.iCharpterName = recordJson.getString("bookName");
                        bookItem.iStatus = "\u8fde\u8f7d";
                        bookItem.iReadCount = recordJson.getInt("readCount");
                        bookItem.iAuthor = recordJson.getString("name");
                        bookItem.iPortrait = recordJson.getString("portrait");
                        // The file name is built from the numeric bookId, the bookStore field, the
                        // clamped position and the book name.
                        bookItem.iFileFullName = Ydx_BsBookDetail_v2.buildFileFullName(
                                recordJson.getLong("bookId"),
                                recordJson.getInt("bookStore"),
                                position,
                                recordJson.getString("bookName")
                        );
                        bookStoreStyle.shelfItem = bookItem;
                        records.add(bookStoreStyle);
                    }
                    if (this.dataListener != null) {
                        this.dataListener.OnNewDataArrived(msgId, 0, records, obj);
                    }
                    return 0;
                }
            } catch (Exception e) {
            }
        }

        return -1;
    }

    /**
     * Delivers the "data" field as a string only when "success" is true. Otherwise the result is
     * -1 and nothing is delivered.
     */
    public int parseSuccessData(int msgId, String data) {
        int result = -1;
        if (data != null && data.length() > 0) {
            try {
                JsonObject2 json = new JsonObject2(data);
                if (json.isTrue("success")) {
                    if (this.dataListener != null) {
                        this.dataListener.OnNewDataArrived(msgId, 0, json.getString("data"));
                    }
                    result = 0;
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * obj must be a HashMap whose "Offset" and "KeyWorld" entries are Strings. A wrong type raises
     * ClassCastException, which the catch turns into -1.
     */
    public int parseCircleSearch(int msgId, String data, Object obj) {
        if (data != null && data.length() > 0) {
            try {
                JsonObject2 json = new JsonObject2(data);
                JsonArrayWrapper circlesJson = json.getJSONArray("circles");
                HashMap<String, Object> params = (HashMap<String, Object>) obj;
                String offset = (String) params.get("Offset");
                String keyword = (String) params.get("KeyWorld");
                if (circlesJson != null && circlesJson.length() > 0) {
                    ArrayList<BookCircleItem> circles = new ArrayList<>();
                    for (int i = 0; i < circlesJson.length(); ++i) {
                        JsonObject2 circleJson = circlesJson.getJSONObject(i);
                        BookCircleItem circleItem = new BookCircleItem();
                        circleItem.iId = circleJson.getInt("id");
                        circleItem.iUserId = circleJson.getLong("userId");
                        circleItem.iProductId = circleJson.getInt("productId");
                        circleItem.iTitle = circleJson.getString("title");
                        // With no keyword, highlighting is off for the title.
                        if (StringUtils.isEmpty(keyword)) {
                            circleItem.iSearchMode = false;
                        } else {
                            circleItem.iSearchMode = true;
                            // Matching ignores case and takes the first hit, e.g. title "Java
                            // Club" with keyword "club" gives start 5 and end 9.
                            circleItem.iStartIndex = circleItem.iTitle.toLowerCase().indexOf(keyword.toLowerCase());
                            // When there is no match, start falls back to 0 and the end index is
                            // left unset.
                            if (circleItem.iStartIndex < 0) {
                                circleItem.iStartIndex = 0;
                            } else {
                                circleItem.iEndIndex = circleItem.iStartIndex + keyword.length();
                            }
                        }
                        circleItem.iDescription = circleJson.getString("description");
                        if (StringUtils.isEmpty(keyword)) {
                            circleItem.iSearchModeDes = false;
                        } else {
                            circleItem.iSearchModeDes = true;
                            // Same first-hit, case-insensitive match, applied to the description.
                            circleItem.iStartIndexDes = circleItem.iDescription.toLowerCase().indexOf(keyword.toLowerCase());
                            if (circleItem.iStartIndexDes < 0) {
                                circleItem.iStartIndexDes = 0;
                            } else {
                                circleItem.iEndIndexDes = circleItem.iStartIndexDes + keyword.length();
                            }
                        }
                        circleItem.iImage = circleJson.getString("image");
                        circleItem.iBookFriendsCount = circleJson.getInt("bookFriendsCount");
                        circleItem.iCreateTime = circleJson.getLong("createTime");
                        circleItem.iRemark = circleJson.getString("remark");
                        circleItem.iRank = circleJson.optString("rank", "0");
                        circleItem.iStyle = 0;
                        circles.add(circleItem);
                    }
                    if (this.dataListener != null) {
                        // Unlike parseCircleList, the listener receives the Offset string taken
                        // from obj, not obj itself.
                        this.dataListener.OnNewDataArrived(msgId, 0, circles, offset);
                    }
                    return 0;
                }
            } catch (Exception e) {
            }
        }

        return -1;
    }

    /**
     * The same item fields as parseCircleSearch, without keyword highlighting. obj is forwarded
     * unchanged.
     */
    public int parseCircleList(int msgId, String data, Object obj) {
        if (data != null && data.length() > 0) {
            try {
                JsonObject2 json = new JsonObject2(data);
                JsonArrayWrapper circlesJson = json.getJSONArray("circles");
                if (circlesJson != null && circlesJson.length() > 0) {
                    List result = new ArrayList();
                    for (int i = 0; i < circlesJson.length(); ++i) {
                        JsonObject2 circleJson = circlesJson.getJSONObject(i);
                        BookCircleItem circleItem = new BookCircleItem();
                        circleItem.iId = circleJson.getInt("id");
                        circleItem.iUserId = circleJson.getLong("userId");
                        circleItem.iProductId = circleJson.getInt("productId");
                        circleItem.iTitle = circleJson.getString("title");
                        circleItem.iDescription = circleJson.getString("description");
                        circleItem.iImage = circleJson.getString("image");
                        circleItem.iBookFriendsCount = circleJson.getInt("bookFriendsCount");
                        circleItem.iCreateTime = circleJson.getLong("createTime");
                        circleItem.iRemark = circleJson.getString("remark");
                        circleItem.iRank = circleJson.optString("rank", "0");
                        circleItem.iStyle = 0;
                        result.add(circleItem);
                    }
                    if (this.dataListener != null) {
                        this.dataListener.OnNewDataArrived(msgId, 0, result, obj);
                    }
                    return 0;
                }
            } catch (Exception e) {
            }
        }

        return -1;
    }

    /**
     * A missing "data" object or "msg" throws and returns -1 without notifying. A missing
     * top-level "code" is reported as -1.
     */
    public int parseMessageResult(int msgId, String data) {
        if (data == null || data.length() == 0) {
            return -1;
        }
        int result;
        try {
            JsonObject2 json = new JsonObject2(data);
            JsonObject2 dataJson = json.getJSONObject("data");
            // The status comes from the top-level "code", not from inside "data".
            int status = json.optInt("code", -1);
            String msg = dataJson.getString("msg");
            if (this.dataListener != null) {
                this.dataListener.OnNewDataArrived(msgId, status, msg);
            }
            result = 0;
        } catch (Exception e) {
            result = -1;
        }
        return result;
    }

    /**
     * The listener gets canAward, title, desc and award_count. When canAward is false or absent,
     * these arrive as null, null and 0.
     */
    public int parseAwardInfo(int msgId, String data) {
        if (data == null || data.length() == 0) {
            return -1;
        }
        int result;
        try {
            JsonObject2 json = new JsonObject2(data);
            JsonObject2 signObj = json.getJSONObject("data");
            int status = json.optInt("code", -1);
            boolean canAward = signObj.optBoolean("canAward", false);
            String title = null;
            String des = null;
            int value = 0;
            if (canAward) {
                title = signObj.optString("title", "");
                des = signObj.optString("desc", "");
                // award_count is required only when canAward is true. If it is missing then,
                // nothing is delivered and the result is -1.
                value = signObj.getInt("award_count");
            }
            if (this.dataListener != null) {
                this.dataListener.OnNewDataArrived(msgId, status, canAward, title, des, value);
            }
            result = 0;
        } catch (Exception e) {
            result = -1;
        }
        return result;
    }

    /**
     * Same contract as parseMessageResult: status from the top-level "code" (default -1) and the
     * message from data.msg.
     */
    public int parseCheckResult(int msgId, String data) {
        if (data == null || data.length() == 0) {
            return -1;
        }
        int result;
        try {
            JsonObject2 json = new JsonObject2(data);
            JsonObject2 dataJson = json.getJSONObject("data");
            int status = json.optInt("code", -1);
            String msg = dataJson.getString("msg");
            if (this.dataListener != null) {
                this.dataListener.OnNewDataArrived(msgId, status, msg);
            }
            result = 0;
        } catch (Exception e) {
            result = -1;
        }
        return result;
    }
}
