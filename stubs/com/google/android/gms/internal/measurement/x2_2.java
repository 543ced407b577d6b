// Stand-in for measurement's content provider config source: where configs are read from.
package com.google.android.gms.internal.measurement;

import android.content.ContentResolver;
import android.net.Uri;

public final class x2_2 {
    /** Projection: key column, then value column. */
    public static final String[] i = {"key", "value"};
    public final ContentResolver a;
    public final Uri b;

    public x2_2(ContentResolver a, Uri b) {
        this.a = a;
        this.b = b;
    }
}
