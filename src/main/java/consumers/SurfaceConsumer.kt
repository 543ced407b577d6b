package consumers

import app.bridge.SurfaceEvent

/** The surface consumer that receives a surface request's outcome. */
typealias SurfaceConsumer = app.util.SurfaceConsumer<SurfaceEvent>
