// Stand-in for a CameraX image reader handed to availability listeners.
package androidx.camera.core;

public class e_2 {
}
