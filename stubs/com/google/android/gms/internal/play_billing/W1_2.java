// Stand-in for play billing's protobuf coded output helpers.
package com.google.android.gms.internal.play_billing;

public final class W1_2 {
    /** Bytes a value takes as an unsigned 32-bit varint (1 to 5). */
    public static int e(int value) {
        return (38 - Integer.numberOfLeadingZeros(value | 1)) / 7;
    }
}
