package cn.renvalio.commonlib.model;

/**
 * Options of one upload: the key in the bucket (null for a generated one), the channel, the switch key and whether
 * the local file is deleted after a successful upload.
 */
public class QiNiuUploadModel {
    private String key;
    private String channel;
    private String switchChannel;
    private boolean deleteSourceFile;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSwitchChannel() {
        return switchChannel;
    }

    public void setSwitchChannel(String switchChannel) {
        this.switchChannel = switchChannel;
    }

    public boolean isDeleteSourceFile() {
        return deleteSourceFile;
    }

    public void setDeleteSourceFile(boolean deleteSourceFile) {
        this.deleteSourceFile = deleteSourceFile;
    }
}
