package app.capture;

// Steps run around a still capture.
public final class CapturePipeline {
    // One capture's pipeline.
    public static final class Pipeline {
    }
}
