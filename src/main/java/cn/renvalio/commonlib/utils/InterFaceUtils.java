package cn.renvalio.commonlib.utils;

/** Small listener interfaces shared by the H5 pages. */
public class InterFaceUtils {
    private InterFaceUtils() {
    }

    /** A tab of the native shell was selected; the page is told which one and from where. */
    public interface OnSelectCurrentTabListener {
        void selectCurrentTab(String tabName, String sourceName);
    }
}
