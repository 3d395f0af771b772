/*
 * Resolves each requested type to the device's default sensor at construction and keeps a
 * sensor-to-type map. Start registers for all of these sensors, and each event is passed to the
 * input together with its type.
 */
package app.suite.client.device.sensors

import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener

/** The device's sensors of [types], read for [input] while started; a type the device lacks is left out. */
class SensorImpl(activity: Activity, private val input: SensorInput, vararg types: SensorInput.SensorType) :
    SensorManager, SensorEventListener {

    private val manager = activity.getSystemService(Context.SENSOR_SERVICE) as android.hardware.SensorManager
    /**
     * A type given twice keeps a single entry.
     */
    private val sensors = types.mapNotNull { type ->
        manager.getDefaultSensor(
            when (type) {
                SensorInput.SensorType.ACCELEROMETER -> Sensor.TYPE_ACCELEROMETER
                SensorInput.SensorType.GYROSCOPE -> Sensor.TYPE_GYROSCOPE
                SensorInput.SensorType.ROTATION_VECTOR -> Sensor.TYPE_ROTATION_VECTOR
            }
        )?.let { it to type }
    }.toMap()

    /**
     * Uses the game rate for every sensor.
     */
    override fun start() = sensors.keys.forEach { manager.registerListener(this, it, android.hardware.SensorManager.SENSOR_DELAY_GAME) }

    /**
     * Unregisters this listener from every sensor at once.
     */
    override fun stop() = manager.unregisterListener(this)

    override fun onSensorChanged(event: SensorEvent) {
        // Events from sensors not in the map are ignored.
        sensors[event.sensor]?.let { input.onSensorChanged(it, event.values) }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit
}
