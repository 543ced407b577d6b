// Stand-in for CameraX's ImageCaptureException.
package E;

public class V_2 extends Exception {
    public V_2(String message, Throwable cause) {
        super(message, cause);
    }
}
