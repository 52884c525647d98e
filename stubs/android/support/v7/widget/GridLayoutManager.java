// Stands in for the support library's GridLayoutManager: a RecyclerView's rows in spanCount columns.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    /** The lists here scroll vertically, top to bottom; orientation and reverseLayout say so. */
    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(spanCount);
    }
}
