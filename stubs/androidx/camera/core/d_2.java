// Stand-in for CameraX's capture output results; the project only passes it on.
package androidx.camera.core;

public class d_2 {
}
