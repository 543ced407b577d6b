/*
 * One process-wide concurrent set, so surfaces can be added and removed from any thread.
 */
package camera

import java.util.concurrent.ConcurrentHashMap
import surface.DeferrableSurface

/** Surfaces created and not yet terminated. */
object SurfaceRegistry {
    @JvmField val activeSurfaces: MutableSet<DeferrableSurface> = ConcurrentHashMap.newKeySet()
}
