// Stand-in for CameraX's ImageCaptureException.
package E;

public class V_2 extends Exception {
}
