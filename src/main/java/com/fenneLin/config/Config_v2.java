/*
 * Keeps the signed-in user's profile in one shared static User and persists it as a JSON string
 * through Config under the key "userInfo". It also stores ad tasks in AdDatabase's TaskRecord
 * table and offers helpers for private-file text and the download path. SaveUserInfo writes both
 * memory and storage, LoadUserInfo refills memory from storage, and clearUserInfo resets memory
 * only. SaveAdTasks replaces the whole table, the two getters each return one unfinished task, and
 * updateAdTask writes its progress back by row id. The task methods are synchronized on the class,
 * so their database work never interleaves.
 */
package com.fenneLin.config;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;

import com.fenneLin.adMgr.MTaskItem;
import com.fenneLin.application.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Config_v2 {

    /**
     * Mutable profile holder whose setters return this so calls can be chained. A new instance is
     * logged out, with id 0 and empty strings.
     */
    public static class User {
        private boolean isLogin = false;
        private long userId = 0;
        private String token = "";
        private String userName = "";
        private String displayName = "";
        private String imageUrl = "";

        public String getDisplayName() {
            return displayName;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getToken() {
            return token;
        }

        public long getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public boolean isLogin() {
            return isLogin;
        }

        public User setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public User setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public User setLogin(boolean login) {
            isLogin = login;
            return this;
        }

        public User setToken(String token) {
            this.token = token;
            return this;
        }

        public User setUserId(long userId) {
            this.userId = userId;
            return this;
        }

        public User setUserName(String userName) {
            this.userName = userName;
            return this;
        }
    }

    /**
     * Single instance shared by every static method here; getUser hands out this same reference,
     * so callers see later loads, saves and clears.
     */
    private static User user = new User();


    public static String GetDownloadPath() {
        // The path is only built, never created or checked for existence.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "download";
        return path;
    }

    /**
     * An empty or malformed stored string makes the JSONObject constructor throw; the exception is
     * swallowed and the user is left unchanged. Missing keys fall back to 0 or "", and the image
     * is read from "imgUrl", the key SaveUserInfo writes.
     */
    public static void LoadUserInfo() {
        try {
            String sUserInfo = Config.GetString("userInfo", "");
            JSONObject json = new JSONObject(sUserInfo);
            user.setUserId(json.optLong("userId", 0))
                    .setToken(json.optString("token", ""))
                    .setUserName(json.optString("userName", ""))
                    .setDisplayName(json.optString("displayName", ""))
                    .setImageUrl(json.optString("imgUrl", ""));
            // The login flag is only touched for a positive id, so a stored id of 0 keeps whatever
            // flag memory already had. A positive id with no "isLogin" key counts as logged in.
            if (user.getUserId() > 0) {
                user.setLogin(json.optBoolean("isLogin", true));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when the file is missing, empty, or fails to open or read; otherwise the buffer
     * is sized from available() and decoded with the platform default charset.
     */
    public static String ReadText(Context context, String filename) {
        String val = null;
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(filename);
            int length = fis.available();
            if (length > 0) {
                byte[] buffer = new byte[length];
                // Keeps calling read until the stream reports end of file.
                while ((fis.read(buffer)) != -1) {
                }
                val = new String(buffer);
            }
        } catch (Exception e) {

        } finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return val;
    }


    /**
     * Replaces every row: the table is emptied first, then all items are written in one
     * batchReplace. A failure after the delete, such as a null list, is only logged and leaves the
     * table without its old rows; an empty list just empties it.
     */
    public static synchronized void SaveAdTasks(List<MTaskItem> list) {
        try {
            AdDatabase.getInstance(MyApplication.getInstance()).execSQL("DELETE FROM TaskRecord");
            List<ContentValues> msgList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                MTaskItem item = list.get(i);
                ContentValues val = new ContentValues();
                // Each ContentValues carries every task field except the row id, which getAdTask
                // and updateAdTask later rely on.
                val.put("taskId", item.getTaskId());
                val.put("adClickDeep", item.getAdClickDeep());
                val.put("adDuration", item.getAdDuration());
                val.put("channelCode", item.getChannelCode());
                val.put("coinRewardCount", item.getCoinRewardCount());
                val.put("complete", item.getComplete());
                val.put("taskCount", item.getTaskCount());
                val.put("description", item.getDescription());
                val.put("linkUrl", item.getLinkUrl());
                val.put("name", item.getName());
                val.put("skipType", item.getSkipType());
                val.put("totalTaskCount", item.getTotalTaskCount());
                val.put("bigPack", item.getBigPack());
                val.put("remark", item.getRemark());
                msgList.add(val);
            }
            AdDatabase.getInstance(MyApplication.getInstance()).batchReplace("TaskRecord", msgList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Memory receives the raw arguments, nulls included, while storage gets "" in place of null,
     * so a null name becomes "" after the next LoadUserInfo.
     */
    public static void SaveUserInfo(long userId, String token, String userName, String displayName, String imgUrl, boolean isLogin) {
        user.setUserId(userId)
                .setToken(token)
                .setUserName(userName)
                .setDisplayName(displayName)
                .setImageUrl(imgUrl)
                .setLogin(isLogin);

        try {
            JSONObject json = new JSONObject();
            json.put("userId", userId);
            json.put("token", token == null ? "" : token);
            json.put("userName", userName == null ? "" : userName);
            json.put("displayName", displayName == null ? "" : displayName);
            json.put("imgUrl", imgUrl == null ? "" : imgUrl);
            json.put("isLogin", isLogin);

            Config.PutString("userInfo", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes to a private temporary file first and only then replaces the target with it, so a
     * failed write does not touch the existing file.
     */
    public static void WriteText(Context context, String filename, String value) {
        FileOutputStream fos = null;
        boolean written = false;
        String tempname = filename + ".bak";
        try {
            fos = context.openFileOutput(tempname, Context.MODE_PRIVATE);
            // Encodes with the platform default charset, matching ReadText's decoding. A null
            // value throws here, leaving written false.
            fos.write(value.getBytes());
            fos.flush();
            written = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The rename is only attempted when the temporary file was written in full.
                if (fos != null) {
                    fos.close();
                    File botfile = context.getFileStreamPath(tempname);
                    File topfile = context.getFileStreamPath(filename);
                    // Opening the temporary file failed if fos is still null, in which case
                    // nothing is renamed.
                    if (written && !topfile.exists()) {
                        topfile.createNewFile();
                    }
                    if (written && botfile.renameTo(topfile)) {
                        botfile.delete();
                    }
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Only the in-memory user is reset; the stored "userInfo" string stays, so a later
     * LoadUserInfo brings the old profile back.
     */
    public static void clearUserInfo() {
        user.setUserId(0)
                .setLogin(false)
                .setToken("")
                .setUserName("")
                .setDisplayName("")
                .setImageUrl("");
    }

    /**
     * Returns at most one task that is not complete, has taskCount above 0 and is not a big pack.
     * A skipType of 0 drops the skipType filter. Returns null when nothing matches or the query
     * fails.
     */
    public static synchronized MTaskItem getAdTask(int skipType) {
        MTaskItem item = null;
        AdDatabase.CursorWrapper cursor = null;
        try {
            // skipType 0全部
            if (skipType == 0) {
                cursor = AdDatabase.getInstance(MyApplication.getInstance()).query("SELECT * FROM TaskRecord WHERE complete=0 AND taskCount>0 AND bigPack=0 LIMIT 1", null);
            } else {
                cursor = AdDatabase.getInstance(MyApplication.getInstance()).query("SELECT * FROM TaskRecord WHERE skipType=? AND complete=0 AND taskCount>0 AND bigPack=0 LIMIT 1", new String[]{String.valueOf(skipType)});
            }
            // LIMIT 1 and the break together make this read a single row.
            while (cursor.moveToNext()) {
                item = new MTaskItem();
                item.setId(cursor.getLong(cursor.getColumnIndex("id")));
                item.setTaskId(cursor.optLong(cursor.getColumnIndex("taskId"), 0));
                item.setComplete(cursor.optInt(cursor.getColumnIndex("complete"), 0));
                item.setTaskCount(cursor.optInt(cursor.getColumnIndex("taskCount"), 0));
                item.setLinkUrl(cursor.optString(cursor.getColumnIndex("linkUrl"), null));
                item.setDescription(cursor.optString(cursor.getColumnIndex("description"), null));
                item.setName(cursor.optString(cursor.getColumnIndex("name"), null));
                item.setChannelCode(cursor.optString(cursor.getColumnIndex("channelCode"), null));
                item.setCoinRewardCount(cursor.optInt(cursor.getColumnIndex("coinRewardCount"), 0));
                // Absent values fall back to 30 for the duration and 2 for the click depth.
                item.setAdDuration(cursor.optInt(cursor.getColumnIndex("adDuration"), 30));
                item.setAdClickDeep(cursor.optInt(cursor.getColumnIndex("adClickDeep"), 2));
                item.setSkipType(cursor.optInt(cursor.getColumnIndex("skipType"), 0));
                item.setTotalTaskCount(cursor.optInt(cursor.getColumnIndex("totalTaskCount"), 0));
                // Set directly because the query only matches rows with bigPack=0.
                item.setBigPack(0);
                item.setRemark(cursor.optString(cursor.getColumnIndex("remark"), null));
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    /**
     * Returns {sum of taskCount, sum of totalTaskCount} over non-big-pack rows with skipType 1,
     * whether complete or not. For rows (2, 5) and (0, 3) it gives {2, 8}. Returns null only when
     * no row comes back or the query throws.
     */
    public static synchronized int[] getAdTaskProgress() {
        AdDatabase.CursorWrapper cursor = null;
        try {
            cursor = AdDatabase.getInstance(MyApplication.getInstance()).query("SELECT SUM(taskCount), SUM(totalTaskCount) FROM TaskRecord WHERE skipType=1 AND bigPack=0", null);
            while (cursor.moveToNext()) {
                int[] cur = new int[2];
                // Columns are read by position, in the order of the SELECT list.
                cur[0] = cursor.optInt(0, 0);
                cur[1] = cursor.optInt(1, 0);
                return cur;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Same lookup and mapping as getAdTask, but only for rows with bigPack=1 and without any
     * skipType filter.
     */
    public static synchronized MTaskItem getBigPackTask() {
        MTaskItem item = null;
        AdDatabase.CursorWrapper cursor = null;
        try {
            cursor = AdDatabase.getInstance(MyApplication.getInstance()).query("SELECT * FROM TaskRecord WHERE complete=0 AND taskCount>0 AND bigPack=1 LIMIT 1", null);
            while (cursor.moveToNext()) {
                item = new MTaskItem();
                item.setId(cursor.getLong(cursor.getColumnIndex("id")));
                item.setTaskId(cursor.optLong(cursor.getColumnIndex("taskId"), 0));
                item.setComplete(cursor.optInt(cursor.getColumnIndex("complete"), 0));
                item.setTaskCount(cursor.optInt(cursor.getColumnIndex("taskCount"), 0));
                item.setLinkUrl(cursor.optString(cursor.getColumnIndex("linkUrl"), null));
                item.setDescription(cursor.optString(cursor.getColumnIndex("description"), null));
                item.setName(cursor.optString(cursor.getColumnIndex("name"), null));
                item.setChannelCode(cursor.optString(cursor.getColumnIndex("channelCode"), null));
                item.setCoinRewardCount(cursor.optInt(cursor.getColumnIndex("coinRewardCount"), 0));
                item.setAdDuration(cursor.optInt(cursor.getColumnIndex("adDuration"), 30));
                item.setAdClickDeep(cursor.optInt(cursor.getColumnIndex("adClickDeep"), 2));
                item.setSkipType(cursor.optInt(cursor.getColumnIndex("skipType"), 0));
                item.setTotalTaskCount(cursor.optInt(cursor.getColumnIndex("totalTaskCount"), 0));
                item.setBigPack(1);
                item.setRemark(cursor.optString(cursor.getColumnIndex("remark"), null));
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    public static User getUser() {
        return user;
    }

    /**
     * Writes back only taskCount and complete, matching the row by the id read in getAdTask or
     * getBigPackTask; all other columns keep their stored values.
     */
    public static synchronized void updateAdTask(MTaskItem item) {
        try {
            ContentValues val = new ContentValues();
            val.put("taskCount", item.getTaskCount());
            val.put("complete", item.getComplete());
            AdDatabase.getInstance(MyApplication.getInstance()).update("TaskRecord", val, "id=?", new String[]{String.valueOf(item.getId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
