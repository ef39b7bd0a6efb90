// Stand-in for android.support.v7.widget.OrientationHelper (recyclerview-v7): only its orientation
// constants are used here.
package android.support.v7.widget;

public abstract class OrientationHelper {

    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private OrientationHelper() {
    }
}
