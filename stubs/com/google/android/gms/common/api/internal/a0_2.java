// Stand-in for a Play services remote call: asks for the current location under a request.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.tasks.CancellationToken;
import p3.a_2;

public final class a0_2 {
    public final a_2 request;
    public final CancellationToken token;

    public a0_2(a_2 request, CancellationToken token) {
        this.request = request;
        this.token = token;
    }
}
