package com.cyronor.libs.location

/** A known location; time is when it was taken, in milliseconds. */
class LocationData(
    var type: Int = 0,
    var longitude: Double = 0.0,
    var latitude: Double = 0.0,
    var time: Long = 0,
)
