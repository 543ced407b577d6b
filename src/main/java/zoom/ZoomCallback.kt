package zoom

/** A requested linear zoom, 0 (widest) to 1 (closest). */
class ZoomCallback(@JvmField val linearZoom: Float)
