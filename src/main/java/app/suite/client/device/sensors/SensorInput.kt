/*
 * Motion sensor readings reach a SensorInput, tagged with their type, from sensors that a
 * SensorManager starts and stops.
 */
package app.suite.client.device.sensors

/** What takes the readings of the device's motion sensors. */
interface SensorInput {
    enum class SensorType { ACCELEROMETER, GYROSCOPE, ROTATION_VECTOR }

    fun onSensorChanged(type: SensorType, values: FloatArray)
}

/** Sensors that read while started. */
interface SensorManager {
    fun start()
    fun stop()
}
