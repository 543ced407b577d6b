/*
 * Keeps the three newest camera frames; pushing a fourth closes the oldest, which releases its
 * image, before the new one is queued at the tail.
 */
package app.capture;

import androidx.camera.core.ImageProxy;

import java.util.ArrayDeque;

// Zero-shutter-lag control: keeps the latest camera frames for a still capture to reuse.
public final class ZslControlImpl {
    public final RingBuffer mBuffer = new RingBuffer(3);

    // Holds at most capacity images; a push past that closes and drops the oldest.
    public static final class RingBuffer {
        private final ArrayDeque<ImageProxy> images = new ArrayDeque<>();
        private final int capacity;

        RingBuffer(int capacity) {
            this.capacity = capacity;
        }

        /**
         * Synchronized so the check, the eviction and the add form one step and the deque never
         * exceeds capacity.
         */
        public synchronized void push(ImageProxy image) {
            if (images.size() >= capacity) {
                images.removeFirst().close();
            }
            images.addLast(image);
        }
    }
}
