/*
 * Holds one media item as a mutable bean, with a getter and a setter for each field and no logic
 * between them. Every value is whatever the code that fills the bean wrote. Implementing
 * Serializable lets an instance, or a list of them, go into a Bundle or an Intent extra as one
 * object. Each field is a primitive or a String, so serialization needs nothing more.
 */
package cn.renvalio.entity;

import java.io.Serializable;

/** One image or video row of the device's MediaStore, as the album screens and the RPC reply use it. */
public class LocalMedia implements Serializable {
    /**
     * Numbers stay 0 and strings stay null until a setter runs, so a reader cannot tell an unset
     * value from a real 0 or a missing one.
     */
    private long id;
    private long bucketId;
    private String displayName;
    private String bucketDisplayName;
    /**
     * absolutePath and path are set separately, and nothing here keeps them in step.
     */
    private String absolutePath;
    private String mimeType;
    private String path;
    /**
     * orientation is stored apart from width and height, which are not swapped for it here.
     */
    private int orientation;
    private long duration;
    private long size;
    private long dateAdded;
    private int width;
    private int height;
    /**
     * Nothing here ties this field to the mime type, so it can be null for any item.
     */
    private String videoThumbnailPath;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public long getBucketId() { return bucketId; }
    public void setBucketId(long bucketId) { this.bucketId = bucketId; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getBucketDisplayName() { return bucketDisplayName; }
    public void setBucketDisplayName(String bucketDisplayName) { this.bucketDisplayName = bucketDisplayName; }
    public String getAbsolutePath() { return absolutePath; }
    public void setAbsolutePath(String absolutePath) { this.absolutePath = absolutePath; }
    public String getMimeType() { return mimeType; }
    public void setMimeType(String mimeType) { this.mimeType = mimeType; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public int getOrientation() { return orientation; }
    public void setOrientation(int orientation) { this.orientation = orientation; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public long getDateAdded() { return dateAdded; }
    public void setDateAdded(long dateAdded) { this.dateAdded = dateAdded; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public String getVideoThumbnailPath() { return videoThumbnailPath; }
    public void setVideoThumbnailPath(String videoThumbnailPath) { this.videoThumbnailPath = videoThumbnailPath; }
}
