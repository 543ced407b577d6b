// Stand-in for appcompat's Toolbar: only the expanded action view presenter is used.
package androidx.appcompat.widget;

import android.view.MenuItem;

public class Toolbar {
    public Presenter b0;

    public static class Presenter {
        /** The item whose action view is expanded, if any. */
        public MenuItem b;
    }
}
