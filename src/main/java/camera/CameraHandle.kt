/*
 * Tracks attached use cases by a string id made of the use case's class name followed directly by
 * its hashCode.
 */
package camera

import java.util.concurrent.ConcurrentHashMap

/** Answers whether [pendingUseCase] is attached: its id must be in [useCaseRegistry]. */
class CameraHandle {
    @Volatile @JvmField var pendingUseCase: Any? = null
    @JvmField val useCaseRegistry: MutableSet<String> = ConcurrentHashMap.newKeySet()

    companion object {
        @JvmStatic fun useCaseId(useCase: Any) = useCase.javaClass.name + useCase.hashCode()
    }
}
