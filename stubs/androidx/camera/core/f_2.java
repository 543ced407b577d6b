// Stand-in for a CameraX releasable resource: b() runs its release action.
package androidx.camera.core;

public class f_2 {
    private final Runnable release;

    public f_2(Runnable release) {
        this.release = release;
    }

    public void b() {
        release.run();
    }
}
