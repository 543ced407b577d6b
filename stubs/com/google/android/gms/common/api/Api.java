// Stand-in for Play services' Api descriptor: a named client API.
package com.google.android.gms.common.api;

public final class a_2 {
    public final String name;

    public a_2(String name) {
        this.name = name;
    }
}
