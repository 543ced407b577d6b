package app.messages

// Host side of the frame conversion channel.
interface ImageConversionApi {
    fun convertImage(image: AnalysisImage, callback: (Result<AnalysisImage>) -> Unit)
}
