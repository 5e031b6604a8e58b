// Stand-in for androidx.percentlayout's PercentLayoutHelper: holds a child's percent sizes.
package androidx.percentlayout.widget;

public class PercentLayoutHelper {

    private PercentLayoutHelper() {
    }

    public static class PercentLayoutInfo {
        /** The child's height as a share of its PercentRelativeLayout's; below 0 when not set. */
        public float heightPercent = -1f;
    }
}
