/*
 * Holds one album entry as a plain mutable bean. bucketId matches the field of the same name in
 * LocalMedia, the cover fields describe the single item shown for the album, and totalCount is
 * whatever count the filler stored.
 */
package cn.renvalio.entity;

/** One MediaStore bucket (folder) with its cover and the number of items in it. */
public class LocalMediaAlbum {
    private long bucketId;
    private String bucketDisplayName;
    private String bucketDisplayCover;
    private String bucketDisplayMimeType;
    /**
     * totalCount is not derived from any list, so it stays right only if its filler updates it.
     */
    private int totalCount;

    public long getBucketId() { return bucketId; }
    public void setBucketId(long bucketId) { this.bucketId = bucketId; }
    public String getBucketDisplayName() { return bucketDisplayName; }
    public void setBucketDisplayName(String bucketDisplayName) { this.bucketDisplayName = bucketDisplayName; }
    public String getBucketDisplayCover() { return bucketDisplayCover; }
    public void setBucketDisplayCover(String bucketDisplayCover) { this.bucketDisplayCover = bucketDisplayCover; }
    public String getBucketDisplayMimeType() { return bucketDisplayMimeType; }
    public void setBucketDisplayMimeType(String bucketDisplayMimeType) { this.bucketDisplayMimeType = bucketDisplayMimeType; }
    public int getTotalCount() { return totalCount; }
    public void setTotalCount(int totalCount) { this.totalCount = totalCount; }
}
