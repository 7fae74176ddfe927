/*
 * Holds one shared ad helper, reached through getInstance, along with the ad item model and the
 * listener interfaces its callers implement. The static instance is a DefaultNativeAdUtil built
 * when the class loads. The base bodies of loadAd, showWebAd, loadNativeAd and preloadAd do
 * nothing, so any real ad work comes from that subclass's overrides. MNativeAdItem carries one
 * native ad's texts, links, image and app data, and it can pass between components as a
 * Parcelable. Its parcel constructor and writeToParcel must stay in step, field by field.
 */
package com.fenneLin.adMgr;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenneLin.views.CommonWebView;

import java.util.ArrayList;
import java.util.List;

public class NativeAdUtil {
    /**
     * Created once at class load and never reassigned in this class, so getInstance never returns
     * null and every caller shares this one object.
     */
    private static NativeAdUtil instance = new DefaultNativeAdUtil();

    /**
     * Handed to loadNativeAd; an implementation reports the loaded item through onNativeAdLoaded.
     */
    public interface NativeAdCallback{
        public void onNativeAdLoaded(MNativeAdItem ad_item);
    }

    public static NativeAdUtil getInstance() {
        return instance;
    }

    /**
     * Mutable ad record filled field by field through setters. Several fields, such as brand,
     * clickUrl, deepLink, extra, index and image, have no getter here, so they leave the object
     * only through parceling.
     */
    public static class MNativeAdItem implements Parcelable
    {
        private String title;
        private String brand;
        private String desc;
        private List<String> imageUrls;
        private String clickUrl;
        private String iconUrl;
        private String showUrl;
        private String deepLink;
        private String extra;
        private int index;
        private Bitmap image;
        private String videoUrl;
        private String downloadUrl;     //下载链接
        private String packageName;     //包名
        private String appName;         //应用名字

        public String getTitle() {
            return title;
        }

        public MNativeAdItem()
        {

        }

        /**
         * Reads fields in exactly the order writeToParcel writes them. Adding, removing or
         * reordering a field on one side only would shift every later value into the wrong field.
         */
        protected MNativeAdItem(Parcel in) {
            title = in.readString();
            brand = in.readString();
            desc = in.readString();
            // readStringList fills a list that already exists rather than returning a new one, so
            // a list is created first. As a result imageUrls is never null after unparcelling.
            if (imageUrls == null) {
                imageUrls = new ArrayList<>(3);
            }
            in.readStringList(imageUrls);
            clickUrl = in.readString();
            iconUrl = in.readString();
            showUrl = in.readString();
            deepLink = in.readString();
            extra = in.readString();
            index = in.readInt();
            // Rebuilds the bitmap that writeParcelable stored, using this class's loader; a null
            // image written out comes back as null.
            image = in.readParcelable(getClass().getClassLoader());
            videoUrl = in.readString();
            downloadUrl = in.readString();
            packageName = in.readString();
            appName = in.readString();
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setImage(Bitmap image) {
            this.image = image;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setImageUrls(List<String> imgList) {
            this.imageUrls = imgList;
        }

        public String getDesc() {
            return desc;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setDesc(String description) {
            this.desc = description;
        }

        public String getShowUrl() {
            return showUrl;
        }

        public void setClickUrl(String click) {
            this.clickUrl = click;
        }

        /**
         * 0 declares that no file descriptors are among the written contents.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setIconUrl(String url) {
            this.iconUrl = url;
        }



        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setShowUrl(String url) {
            this.showUrl = url;
        }
        public String getPackageName() {
            return packageName;
        }
        public void setDeepLink(String url) {
            this.deepLink = url;
        }
        public String getAppName() {
            return appName;
        }
        public void setExtra(String extra) {
            this.extra = extra;
        }

        public void setVideoUrl(String url) {
            this.videoUrl = url;
        }

        public void setDownloadUrl(String url) {
            this.downloadUrl = url;
        }
        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
        public void setAppName(String name) {
            this.appName = name;
        }

        /**
         * Part of the Parcelable contract: the framework looks up this static field to rebuild
         * single items and arrays of items.
         */
        public static final Creator<MNativeAdItem> CREATOR = new Creator<MNativeAdItem>() {
            @Override
            public MNativeAdItem createFromParcel(Parcel in) {
                return new MNativeAdItem(in);
            }

            @Override
            public MNativeAdItem[] newArray(int size) {
                return new MNativeAdItem[size];
            }
        };

        /**
         * The flags argument is forwarded only to the bitmap write. The write order here is the
         * layout the parcel constructor reads back.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(title);
            parcel.writeString(brand);
            parcel.writeString(desc);
            parcel.writeStringList(imageUrls);
            parcel.writeString(clickUrl);
            parcel.writeString(iconUrl);
            parcel.writeString(showUrl);
            parcel.writeString(deepLink);
            parcel.writeString(extra);
            parcel.writeInt(index);
            parcel.writeParcelable(image, i);
            parcel.writeString(videoUrl);
            parcel.writeString(downloadUrl);
            parcel.writeString(packageName);
            parcel.writeString(appName);
        }

    }

    /**
     * Each callback receives the tag the ad was loaded with, so one listener can tell several
     * placements apart.
     */
    public interface AdLoadListener
    {
        public void onAdLoaded(String tag);
        public void onAdResult(String tag, boolean isShown);
        public void onAdFailed(String tag);
    }

    public interface AdShowListener
    {
        public void onAdShown(String tag);
    }

    /**
     * Empty in the base class, like the three methods after it; only an overriding subclass, such
     * as the one held in instance, does any work.
     */
    public void loadAd(String tag, AdShowListener listener){};

    public void showWebAd(CommonWebView webView, String url, int width, int height, int margin, int padding) {};

    public void loadNativeAd(String tag, int width, int height, NativeAdCallback callback) {};

    public void preloadAd(String tag) {}
}
