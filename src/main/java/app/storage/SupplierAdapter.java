/*
 * Serves three small roles: a string formatter that tolerates bad arguments, a supplier whose kind
 * picks one of several measurement flag readers, and a clock measuring time since boot.
 * lenientFormat is static and uses no state, and get depends only on kind. elapsedRealtime reads
 * the system clock directly, and lookup ignores its arguments.
 */
package app.storage;

import android.os.SystemClock;

import app.clock.Clock;

import com.google.android.gms.internal.measurement.B5;
import com.google.android.gms.internal.measurement.I5;
import com.google.android.gms.internal.measurement.J5;
import com.google.android.gms.internal.measurement.K5;
import com.google.android.gms.internal.measurement.N4_2;
import com.google.android.gms.internal.measurement.N5;
import com.google.android.gms.internal.measurement.Q4_2;
import com.google.android.gms.internal.measurement.R4_2;
import com.google.android.gms.internal.measurement.S4_2;
import com.google.android.gms.internal.measurement.X4_2;
import com.google.android.gms.internal.measurement.Y4_2;
import com.google.android.gms.internal.measurement.v5;
import com.google.android.gms.internal.measurement.w5;
import com.google.android.gms.internal.measurement.x5;

import java.util.logging.Level;
import java.util.logging.Logger;

import app.measurement.ConfigLookup;
import app.measurement.FlagSupplier;

public final class SupplierAdapter implements Clock, ConfigLookup, FlagSupplier {
    public final int kind;

    public SupplierAdapter(int kind) {
        this.kind = kind;
    }

    /**
     * Replaces each %s in turn with the next argument, then appends any leftover arguments in
     * brackets. For example, ("a %s b", 1, 2) yields "a 1 b [2]"; placeholders beyond the last
     * argument stay as literal %s.
     */
    public static String lenientFormat(String template, Object... args) {
        for (int i = 0; i < args.length; i++) {
            String text;
            // Each element of args is overwritten in place with its string, so the caller's array
            // is changed.
            if (args[i] == null) {
                text = "null";
            } else {
                try {
                    text = args[i].toString();
                } catch (Exception e) {
                    String name = args[i].getClass().getName();
                    String hexString = Integer.toHexString(System.identityHashCode(args[i]));
                    String identity = name + '@' + hexString;
                    Logger.getLogger("com.google.common.base.Strings").log(Level.WARNING, "Exception during lenientFormat for " + identity, e);
                    String errorName = e.getClass().getName();
                    text = "<" + identity + " threw " + errorName + ">";
                }
            }
            args[i] = text;
        }
        int length = template.length();
        // Reserves 16 extra characters per argument as an estimate of their length.
        StringBuilder builder = new StringBuilder(length + (args.length * 16));
        int argIndex = 0;
        int start = 0;
        while (argIndex < args.length) {
            int indexOf = template.indexOf("%s", start);
            if (indexOf == -1) {
                break;
            }
            builder.append(template, start, indexOf);
            builder.append(args[argIndex]);
            start = indexOf + 2;
            argIndex++;
        }
        builder.append(template, start, template.length());
        if (argIndex < args.length) {
            builder.append(" [");
            builder.append(args[argIndex]);
            for (int rest = argIndex + 1; rest < args.length; rest++) {
                builder.append(", ");
                builder.append(args[rest]);
            }
            builder.append(']');
        }
        return builder.toString();
    }

    @Override
    public final String lookup(String key, String defaultValue) {
        // Always returns null, ignoring both the key and the default.
        return null;
    }

    @Override
    public final Object get() {
        // Each kind reads one supplier. Kinds 5, 10 and 12 narrow the value to int, and any kind
        // outside 3 to 14 takes the default branch.
        switch (kind) {
            case 3:
                return ((v5) w5.b.get()).zzi();
            case 4:
                return ((I5) J5.b.get()).zza();
            case 5:
                return (int) ((R4_2) S4_2.b.get()).S();
            case 6:
                return ((R4_2) S4_2.b.get()).f();
            case 7:
                return ((R4_2) S4_2.b.get()).u();
            case 8:
                return ((X4_2) Y4_2.b.get()).zza();
            case 9:
                return ((Q4_2) N4_2.b.get()).zzb();
            case 10:
                return (int) ((R4_2) S4_2.b.get()).zzn();
            case 11:
                return ((R4_2) S4_2.b.get()).b();
            case 12:
                return (int) ((R4_2) S4_2.b.get()).j();
            case 13:
                return ((B5) x5.b.get()).zza();
            case 14:
                return ((v5) w5.b.get()).zzf();
            default:
                return ((N5) K5.b.get()).zzd();
        }
    }

    @Override
    public final long elapsedRealtime() {
        // Milliseconds since boot, including deep sleep, so changes to the wall clock do not
        // affect it.
        return SystemClock.elapsedRealtime();
    }
}
