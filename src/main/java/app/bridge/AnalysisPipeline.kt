package app.bridge

// State of the image-analysis use case that analysed frames belong to.
class AnalysisPipeline(
    @Volatile @JvmField var attached: Boolean,
    @JvmField val rotateOutput: Boolean,
    @JvmField val relativeRotation: Int,
)
