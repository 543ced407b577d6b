// Stand-in for datatransport's alarm receiver; the project only reads its static field.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

public class AlarmManagerSchedulerBroadcastReceiver {
    /** Scheduling attempt count. */
    public static int a;
}
