package com.fenneLin.bookstore;
import com.fenneLin.config.DataMeta;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.UrlCodec;
import com.fenneLin.json.JsonArray;
import com.fenneLin.json.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns HTTP response bodies into book store objects and hands them to the listener. Parse methods
 * return -1 when the body is empty or cannot be parsed, Integer.MIN_VALUE when it parsed but held
 * no items, and 0 after a result is delivered.
 */
public class BookStoreDataHandler implements HttpCallback {

    public static String tag;
    private com.fenneLin.listener.DataArrivalListener listener;
    private HashMap<Integer, com.fenneLin.listener.DataArrivalListener> callbacks = new HashMap<>();
    IntArrayState helper = new IntArrayState();
    AlbumOffsetsHolder albumOffset = new AlbumOffsetsHolder();
    CountMapHolder cache = new CountMapHolder();
    CountHolder pageMap = new CountHolder();
    private int requestCode;
    private StringBuilder buffer = null;

    /**
     * Pairs a flag with a count for one catalog request.
     */
    class CatalogRequestState {
        boolean flag;
        int count;

        CatalogRequestState(boolean flag, int count) {
            this.flag = flag;
            this.count = count;
        }
    }

    private int parseBookDetail(int requestCode, String content, Object cookie) {
        if (content != null && content.length() > 0) {
            BookMeta.BookDetail bookDetail = parseDetailContent(content, null, null, cookie);
            // A detail without data is treated as a parse failure and nothing is delivered.
            if (bookDetail == null || bookDetail.data == null) {
                return -1;
            }
            if (listener != null) {
                listener.OnNewDataArrived(requestCode, 0, bookDetail);
            }
            return 0;
        } else {
            return -1;
        }
    }

    private int parseChapterList(int requestCode, String content, Object cookie) {
        if (content != null && content.length() > 0) {
            boolean directFulfill = false;
            int offset = 0;
            if (cookie != null) {
                // When present, the cookie must be an Object[] of {Boolean directFulfill, Integer
                // offset}; the offset is handed back unchanged so the caller can place the
                // chapters.
                Object[] cookies = (Object[]) cookie;
                directFulfill = (boolean) cookies[0];
                offset = (int) cookies[1];
            }
            com.fenneLin.listener.DataArrivalListener targetListener;
            List<BookMeta.BookGroup> chapterPages = parseBookGroupPages(2, directFulfill, content, null);
            if (chapterPages == null || chapterPages.size() <= 0) {
                return -1;
            }
            BookMeta.BookGroup firstPage = chapterPages.get(0);
            if (firstPage.books != null && firstPage.books.size() > 0) {
                targetListener = listener;
                targetListener.OnNewDataArrived(requestCode, 0, firstPage.books, offset);
            } else {
                targetListener = listener;
                targetListener.OnNewDataArrived(requestCode, Integer.MIN_VALUE, null, offset);
            }
            return 0;
        } else {
            return -1;
        }
    }

    private int parseBookSearch(int requestCode, String content, Object cookie) {
        if (content != null && content.length() > 0) {
            boolean directFulfill = false;
            if (cookie != null) {
                directFulfill = (boolean) cookie;
            }
            Object[] extras = new Object[2];
            List<BookMeta.BookGroup> searchResults = parseBookGroupPages(0, directFulfill, content, extras);
            if (searchResults == null) {
                return -1;
            }
            if (listener != null) {
                // The extras array is filled by parseBookGroupPages and passed through. An empty
                // result list counts as handled, with status Integer.MIN_VALUE.
                listener.OnNewDataArrived(requestCode, searchResults.size() > 0 ? 0 : Integer.MIN_VALUE, searchResults, extras[0], extras[1]);
            }
            return 0;
        } else {
            return -1;
        }
    }

    private int parseBookInfoList(int requestCode, String content, Object cookie) {
        if (content != null && content.length() > 0) {
            int category = 0;
            if (cookie != null) {
                category = (int) cookie;
            }
            List<BookMeta.BookGroup> bookInfos = parseBookGroups(category, content);
            if (bookInfos != null && bookInfos.size() > 0) {
                // Category 0 delivers every group. Any other category delivers only the first
                // group's books together with its extra value.
                if (category == 0) {
                    listener.OnNewDataArrived(requestCode, 0, bookInfos);
                } else {
                    BookMeta.BookGroup catalog = bookInfos.get(0);
                    if (catalog.books != null && catalog.books.size() > 0) {
                        listener.OnNewDataArrived(requestCode, 0, catalog.books, catalog.extra);
                    } else {
                        listener.OnNewDataArrived(requestCode, Integer.MIN_VALUE, null);
                    }
                }
                return 0;
            }
            return -1;
        } else {
            return -1;
        }
    }

    private int parseBookRanking(int requestCode, String content, Object cookie) {
        if (content != null && content.length() > 0) {
            int type = 0;
            if (cookie != null) {
                type = (int) cookie;
            }
            List<BookMeta.BookGroup> rankings = parseBookGroups(type, content);
            if (rankings != null && rankings.size() > 0) {
                // Type 0 delivers all ranking groups; any other type delivers only the books of
                // the first group.
                if (type == 0) {
                    listener.OnNewDataArrived(requestCode, 0, rankings);
                } else {
                    BookMeta.BookGroup rankingData = rankings.get(0);
                    if (rankingData.books != null && rankingData.books.size() > 0) {
                        listener.OnNewDataArrived(requestCode, 0, rankingData.books);
                    } else {
                        listener.OnNewDataArrived(requestCode, Integer.MIN_VALUE, null);
                    }
                }
                return 0;
            }
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Delivers the raw body even when it is null or empty, and always returns 0.
     */
    private int passThroughText(int requestCode, String content) {
        if (listener != null) {
            listener.OnNewDataArrived(requestCode, 0, content);
        }
        return 0;
    }

    private int cacheCategoryPrice(int requestCode, String content, Object cookie) {
        if (content != null && content.length() > 0) {
            Object[] parsed = parsePagedResult(content, new String[0]);
            if (parsed == null) {
                return -1;
            }
            // Index 0 holds the item count, index 1 the value cached under the cookie key, and
            // index 2 the payload passed to the listener.
            if ((int) parsed[0] <= 0) {
                return Integer.MIN_VALUE;
            }
            cache.idMap.put((Integer) cookie, (Integer) parsed[1]);
            if (listener != null) {
                listener.OnNewDataArrived(requestCode, 0, parsed[2], cookie);
            }
            return 0;
        } else {
            return -1;
        }
    }

    private int checkLoginState(int requestCode, String content) {
        if (content != null && content.length() > 0) {
            try {
                boolean isLoggedIn = false;
                isLoggedIn = HttpManager.getInstance().isLoggedIn();
                if (listener != null) {
                    // Status 0 means logged in and 1 means not; the body itself is passed on
                    // unparsed.
                    listener.OnNewDataArrived(requestCode, isLoggedIn ? 0 : 1, content);
                }
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            return -1;
        }
    }

    private int cacheSubscribeState(int requestCode, String content, Object cookie) {
        if (content != null && content.length() > 0) {
            Object[] parsed = parsePagedResult(content, new String[0]);
            if (parsed == null) {
                return -1;
            }
            if ((int) parsed[0] <= 0) {
                return Integer.MIN_VALUE;
            }
            // The cookie is the map key and must be an Integer; a second response for the same key
            // replaces the earlier value.
            pageMap.counts.put((int) cookie, (int) parsed[1]);
            if (listener != null) {
                listener.OnNewDataArrived(requestCode, 0, parsed[2], cookie);
            }
            return 0;
        } else {
            return -1;
        }
    }

    private int parseBookSimpleList(int requestCode, String content) {
        if (content != null && content.length() > 0) {
            try {
                ArrayList<BookMeta.MBookSimpleInfo> books = new ArrayList<>();
                JsonArray bookArray = new JsonArray(content);
                // A missing "id" or "bid" throws, and the whole list is then dropped with -1. An
                // empty array still delivers an empty list with status 0.
                if (bookArray.length() > 0) {
                    for (int i = 0; i < bookArray.length(); ++i) {
                        JsonObject bookObj = bookArray.getJsonObject(i);
                        BookMeta.MBookSimpleInfo book = new BookMeta.MBookSimpleInfo();
                        book.id = bookObj.getLong("id");
                        book.bid = bookObj.getLong("bid");
                        // When "bookstore" is absent the book defaults to store 1.
                        book.bookstore = bookObj.intOrDefault("bookstore", 1);
                        book.chapterCount = bookObj.optInt("chapterCount");
                        if (bookObj.optInt("status") == 1) {
                            book.status = "\u5b8c\u7ed3";
                        } else {
                            book.status = "\u8fde\u8f7d";
                        }
                        // When "updateTime" is absent it defaults to one day (86,400,000 ms)
                        // before now, stored as a decimal string of milliseconds.
                        book.updateTime = bookObj.longOrDefault("updateTime", System.currentTimeMillis() - 86400000L) + "";
                        books.add(book);
                    }
                }
                com.fenneLin.listener.DataArrivalListener listenerRef8 = listener;
                if (listenerRef8 != null) {
                    int books1 = 0;
                    listenerRef8.OnNewDataArrived(requestCode, books1, books);
                }
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            return -1;
        }
    }

    private int handleChapterCount(int requestCode, String content, Object cookie) {
        if (content != null && content.length() > 0) {
            Object[] chapterInfo = parsePagedResult(content, new String[0]);
            if (chapterInfo == null) {
                return -1;
            }
            if ((int) chapterInfo[0] <= 0) {
                Object[] pairs = (Object[]) cookie;
                int type = (int) pairs[0];
                // If the page comes back empty, type 17 with a positive stored count asks for the
                // page again through requestPage and reports success without calling the listener.
                // On this path the cookie must be an Object[] holding an Integer type and an
                // Integer page argument.
                if (type == 17 && helper.count > 0) {
                    requestPage(type, true, (int) pairs[1], listener);
                    return 0;
                }
                return Integer.MIN_VALUE;
            }
            // The count is kept only after a non-empty page, so an empty page leaves the earlier
            // value in place for the check above.
            helper.count = (int) chapterInfo[1];
            if (listener != null) {
                listener.OnNewDataArrived(requestCode, 0, chapterInfo[2]);
            }
            return 0;
        } else {
            return -1;
        }
    }

    private int parseResultCode(int requestCode, String content) {
        if (content != null && content.length() > 0) {
            try {
                // A body without "code" reports 1. Malformed JSON returns -1 and the listener is
                // not called.
                int resultCode = new JsonObject(content).intOrDefault("code", 1);
                if (listener != null) {
                    listener.OnNewDataArrived(requestCode, resultCode, null);
                }
                return 0;
            } catch (Exception e) {
                return -1;
            }
        } else {
            return -1;
        }
    }

    private int cacheChapterFlag(int requestCode, String content, Object cookie) {
        if (content != null && content.length() > 0) {
            Object[] parsed = parsePagedResult(content, new String[0]);
            if (parsed == null) {
                return -1;
            }
            if ((int) parsed[0] <= 0) {
                return Integer.MIN_VALUE;
            }
            // Stores the parsed count in the slot for this request, so requestCode must be between
            // 1 and counts.length; requestCode 3, for example, writes counts[2].
            helper.counts[requestCode - 1] = (int) parsed[1];
            if (listener != null) {
                listener.OnNewDataArrived(requestCode, 0, parsed[2], cookie);
            }
            return 0;
        } else {
            return -1;
        }
    }

    private int parseMessageStatus(int requestCode, String content) {
        String hint = "0";
        String btnText = "0";
        if (content != null && content.length() > 0) {
            boolean status = false;
            try {
                JsonObject obj = new JsonObject(content).optJsonObject("data");
                status = obj.booleanOrDefault("isFinish", false);
                String message = obj.stringOrDefault("msg", "");
                // Both svip keys have to be present; otherwise hint and button text stay "0".
                if (obj.has("svip_desc") && obj.has("svip_btn")) {
                    hint = obj.stringOrDefault("svip_desc", "0");
                    btnText = obj.stringOrDefault("svip_btn", "0");
                }
                if (listener != null) {
                    listener.OnNewDataArrived(requestCode, 0, status, message, hint, btnText);
                }
                return 0;
            } catch (Exception e) {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Static, so the value is shared by every instance.
     */
    public static class IdHolder {
        public static int lastId = 0;
    }

    private int parseAlbumPage(int requestCode, String content, Object cookie) {
        if (content != null && content.length() > 0) {
            try {
                JsonObject obj = new JsonObject(content);
                int offset = obj.optInt("offset");
                int totalCount = obj.optInt("totalCount");
                JsonArray albumArray = obj.optJsonArray("albums");
                int albumCount = albumArray.length();
                // An empty album array counts as no data; tags are read only after this check.
                if (albumCount <= 0) {
                    return Integer.MIN_VALUE;
                }
                BookMeta.AlbumPage albumPage = new BookMeta.AlbumPage();
                albumPage.albums = parseBoardItems(albumArray, albumCount);
                albumPage.tags = "";
                JsonArray tagArray = obj.optJsonArray("tags");
                if (tagArray != null) {
                    int tagCount = tagArray.length();
                    for (int i = 0; i < tagCount; i++) {
                        String tag = tagArray.getString(i);
                        if (i == 0) {
                            albumPage.tags += (tag);
                        } else {
                            albumPage.tags = albumPage.tags + " " + tag;
                        }
                    }
                }
                if (albumPage.tags != null && albumPage.tags.length() > 0) {
                    // Collapses each run of ASCII or full-width spaces, commas and semicolons into
                    // one space. For example, tags ["a", "b;;c"] join to "a b;;c" and end up as "a
                    // b c".
                    albumPage.tags = albumPage.tags.replaceAll("[ 　;,，；]+", " ");
                }
                if (albumOffset.value == 0) {

                }
                // The offset is saved only after the albums parse, so a failed or empty page keeps
                // the previous offset.
                albumOffset.value = offset;
                com.fenneLin.listener.DataArrivalListener dataListener = listener;
                if (dataListener != null) {
                    dataListener.OnNewDataArrived(requestCode, 0, albumPage, cookie, totalCount);
                }
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            return -1;
        }
    }

    private int parseHotKeywords(int requestCode, String content, Object cookie) {
        if (content != null && content.length() > 0) {
            try {
                JsonObject obj = new JsonObject(content);
                int offset = obj.optInt("offset");
                int keywordTotal = obj.optInt("count");
                // A positive offset with no keywords means the request went past the end, so it
                // restarts from offset 0 instead of reporting an empty list; the listener is not
                // called on this path.
                if (offset > 0 && keywordTotal <= 0) {
                    requestHotKeywords(0, listener);
                } else {
                    BookMeta.Keyword bestKeyword;
                    JsonObject bestObj = obj.optJsonObject("hottest");
                    if (bestObj == null) {
                        bestKeyword = null;
                    } else {
                        bestKeyword = new BookMeta.Keyword();
                        bestKeyword.keyword = bestObj.getString("keyword");
                    }
                    JsonArray keywordArray = obj.optJsonArray("keywords");
                    int count = keywordArray.length();
                    List keywords = new ArrayList<BookMeta.Keyword>(count);
                    for (int i = 0; i < count; i++) {
                        BookMeta.Keyword keyword = new BookMeta.Keyword();
                        keyword.keyword = keywordArray.getJsonObject(i).getString("keyword");
                        keywords.add(keyword);
                    }
                    com.fenneLin.listener.DataArrivalListener finalListener = listener;
                    if (finalListener != null) {
                        finalListener.OnNewDataArrived(requestCode, 0, keywords, cookie, bestKeyword);
                    }
                }
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            return -1;
        }
    }

    private int parseCmccBoardItem(int requestCode, String content, Object cookie) {
        if (content != null && content.length() > 0) {
            try {
                JsonObject obj = new JsonObject(content);
                JsonArray itemArray = obj.optJsonArray("items");
                if (itemArray.length() <= 0) {
                    return Integer.MIN_VALUE;
                }
                BookMeta.MCmccBoardItemInfo item = new BookMeta.MCmccBoardItemInfo();
                item.offset = obj.optInt("offset");
                JsonObject album = obj.optJsonObject("album");
                // hasAlbum is false when "album" is absent or empty; the styles and the offset are
                // still delivered.
                boolean hasAlbum = true;
                if (album != null && album.length() > 0) {
                    item.id = album.optInt("id");
                    item.name = album.optString("name");
                    item.count = album.optInt("count");
                    item.tags = album.stringOrDefault("tags", "");
                    // "tags" defaults to "" so the replacement always runs on a string; it uses
                    // the same separator rule as the album page tags.
                    item.tags = item.tags.replaceAll("[ 　;,，；]+", " ");
                    item.remarks = album.optString("remarks");
                    item.cover = UrlCodec.decode(album.optString("cover"), "UTF-8");
                    item.commentCount = album.optInt("commentCount");
                    item.collectCount = album.optInt("collectCount");
                    item.upVoteCount = album.optInt("upVoteCount");
                    item.voteStatus = album.optInt("voteStatus");
                    item.collectStatus = album.optInt("collectStatus");
                    item.userId = album.optInt("userId");
                    item.username = album.optString("username");
                    item.portrait = UrlCodec.decode(album.optString("portrait"), "UTF-8");
                    item.customPortrait = UrlCodec.decode(album.optString("customPortrait"), "UTF-8");
                } else {
                    hasAlbum = false;
                }
                item.styles = parseStyleList(itemArray);
                // The offset is also written to the static OffsetHolder, which every instance
                // shares, so the last response parsed decides its value.
                OffsetHolder.offset = obj.optInt("offset");
                listener.OnNewDataArrived(requestCode, 0, item, cookie, hasAlbum);
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Reports only that a non-empty body arrived; the content itself is not passed on.
     */
    private int passEmptyResult(int requestCode, String content) {
        if (content != null && content.length() > 0) {
            com.fenneLin.listener.DataArrivalListener dataListener = listener;
            if (dataListener != null) {
                dataListener.OnNewDataArrived(requestCode, 0, null);
            }
            return 0;
        } else {
            return -1;
        }
    }

    private int parseBookPackages(int requestCode, String content) {
        if (content != null && content.length() > 0) {
            try {
                JsonArray categoryArray = new JsonArray(content);
                int size = categoryArray.length();
                if (size <= 0) {
                    return Integer.MIN_VALUE;
                }
                List dataList = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    JsonObject catObj = categoryArray.getJsonObject(i);
                    String categoryName = catObj.getString("name");
                    JsonArray pkgArray = catObj.optJsonArray("packages");
                    for (int j = 0; j < pkgArray.length(); j++) {
                        DataMeta.BookPkgItem pkgItem = new DataMeta.BookPkgItem();
                        JsonObject pkgObj = pkgArray.getJsonObject(j);
                        pkgItem.iPkgId = pkgObj.getInt("id");
                        pkgItem.iPkgName = pkgObj.getString("name");
                        pkgItem.iCount = pkgObj.getInt("count");
                        pkgItem.iPrice = pkgObj.getInt("price");
                        pkgItem.iNid = pkgObj.optInt("nid");
                        pkgItem.iBookstore = pkgObj.getInt("bookstore");
                        pkgItem.iSubscribed = pkgObj.intOrDefault("subscribed", 0);
                        pkgItem.iDesc = pkgObj.getString("description");
                        pkgItem.iChannelId = pkgObj.optString("channel");
                        // Packages from all categories go into one flat list, and only the first
                        // package of each category carries its name, which marks where the
                        // category starts. Categories A{p1,p2} and B{p3} give [p1(A), p2, p3(B)];
                        // a category with no packages adds nothing.
                        if (j == 0) {
                            pkgItem.iCategoryName = categoryName;
                        }
                        dataList.add(pkgItem);
                    }
                }
                listener.OnNewDataArrived(requestCode, 0, dataList);
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            return -1;
        }
    }

    private int passStaticResult(int requestCode, String content) {
        if (content != null && content.length() > 0) {
            Object[] parsed = parseStaticResult(content, new String[0]);
            if (parsed == null) {
                return -1;
            }
            // A non-positive count at index 0 means no items, and nothing is delivered.
            if ((int) parsed[0] <= 0) {
                return Integer.MIN_VALUE;
            }
            com.fenneLin.listener.DataArrivalListener dataListener = listener;
            if (dataListener != null) {
                dataListener.OnNewDataArrived(requestCode, 0, parsed[2]);
            }
            return 0;
        } else {
            return -1;
        }
    }

    private int cacheOffset(int requestCode, String content, Object cookie) {
        if (content != null && content.length() > 0) {
            Object[] parsed = parsePagedResult(content, new String[0]);
            if (parsed == null) {
                return -1;
            }
            if ((int) parsed[0] <= 0) {
                return Integer.MIN_VALUE;
            }
            // The value at index 1 goes to the static OffsetHolder, which all instances share.
            OffsetHolder.offset = (int) parsed[1];
            if (listener != null) {
                listener.OnNewDataArrived(requestCode, 0, parsed[2], cookie);
            }
            return 0;
        } else {
            return -1;
        }
    }

    private int parseSearchResult2(int requestCode, String content) {
        if (content != null && content.length() > 0) {
            ArrayList<BookMeta.BookEntry> holder = new ArrayList<>();
            String[] searchName = new String[1];
            // holder and searchName are output parameters that parseDetailContent fills;
            // searchName[0] may stay null.
            BookMeta.BookDetail result = parseDetailContent(content, holder, searchName, null);
            if (result == null || result.data == null) {
                return -1;
            }
            if (listener != null) {
                listener.OnNewDataArrived(requestCode, 0, result, holder, searchName[0]);
            }
            return 0;
        } else {
            return -1;
        }
    }

    private int passThroughPayload(int requestCode, String content, Object cookie) {
        if (content != null && content.length() > 0) {
            Object[] parsed = parsePagedResult(content, new String[0]);
            if (parsed == null) {
                return -1;
            }
            if ((int) parsed[0] <= 0) {
                return Integer.MIN_VALUE;
            }
            listener.OnNewDataArrived(requestCode, 0, parsed[2], cookie);
            return 0;
        } else {
            return -1;
        }
    }

    private int parsePackageInfo(int requestCode, String content) {
        if (content != null && content.length() > 0) {
            try {
                DataMeta.BookPkgItem pkgItem = null;
                JsonObject obj = new JsonObject(content);
                JsonObject pkgObj = obj.optJsonObject("package");
                if (pkgObj != null) {
                    pkgItem = new DataMeta.BookPkgItem();
                    pkgItem.iPkgId = pkgObj.getInt("id");
                    pkgItem.iPkgName = pkgObj.getString("name");
                    pkgItem.iCount = pkgObj.getInt("count");
                    pkgItem.iPrice = pkgObj.getInt("price");
                    pkgItem.iNid = pkgObj.optInt("nid");
                    pkgItem.iBookstore = pkgObj.getInt("bookstore");
                    pkgItem.iSubscribed = pkgObj.intOrDefault("subscribed", 0);
                    pkgItem.iDesc = pkgObj.getString("description");
                    pkgItem.iChannelId = pkgObj.optString("channel");
                    // Rounds originPrice (1000.0 when absent) to the nearest whole number for the
                    // %d slot; 1234.5 becomes 1235.
                    pkgItem.iOriginPrice = String.format("书包价值%d", Math.round(pkgObj.doubleOrDefault("originPrice", 1000.0)));
                }
                // "books" is required: if it is missing, the exception is caught and -1 is
                // returned. pkgItem can still be null here when "package" was absent.
                JsonArray bookArray = obj.getJsonArray("books");
                if (bookArray.length() <= 0) {
                    // An empty book list is reported with status Integer.MIN_VALUE, but the
                    // package item is still passed on.
                    listener.OnNewDataArrived(requestCode, Integer.MIN_VALUE, null, pkgItem);
                } else {
                    // The top-level "subscribed" defaults to 0 when it is absent.
                    int subscribed = obj.intOrDefault("subscribed", 0);
                    List books = parseSimpleInfos(bookArray);
                    listener.OnNewDataArrived(requestCode, 0, books, subscribed, pkgItem);
                }
                return 0;
            } catch (Exception e) {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Static offset shared by all instances; both cacheOffset and parseCmccBoardItem overwrite it.
     */
    public static class OffsetHolder {
        public static int offset = 0;
    }

    /**
     * Values cached under the cookie key by cacheSubscribeState.
     */
    public static class CountHolder {
        public Map<Integer, Integer> counts = new HashMap();
    }

    /**
     * Values cached under the cookie key by cacheCategoryPrice.
     */
    public static class CountMapHolder {
        public Map<Integer, Integer> idMap = new HashMap();
    }

}
