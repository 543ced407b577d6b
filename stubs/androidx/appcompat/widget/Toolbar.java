// Stand-in for appcompat's Toolbar: only the expanded action view presenter is used.
package androidx.appcompat.widget;

import android.view.MenuItem;

/**
 * Not a View here, unlike appcompat's Toolbar, which extends ViewGroup.
 */
public class Toolbar {
    public ExpandedActionViewMenuPresenter mExpandedMenuPresenter;

    public static class ExpandedActionViewMenuPresenter {
        /** The item whose action view is expanded, if any. */
        public MenuItem mCurrentExpandedItem;
    }
}
