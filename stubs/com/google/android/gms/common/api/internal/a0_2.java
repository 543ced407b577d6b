// Stand-in for a Play services remote call: asks for the current location under a request.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.location.CurrentLocationRequest;

public final class a0_2 {
    public final CurrentLocationRequest request;
    public final CancellationToken token;

    public a0_2(CurrentLocationRequest request, CancellationToken token) {
        this.request = request;
        this.token = token;
    }
}
