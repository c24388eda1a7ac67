/*
 * Checks the accelerometer service. With no accelerometer sensor added, a reading leaves the
 * values at zero. With one added and the display turned 90 degrees, on registers a listener that
 * maps the reading 1, 2, 3 to x 2, y -1 and z 3. Pause removes the listener, resume puts it back,
 * and off removes it.
 */
package welritor.dev.EngineCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.Surface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import standin.AppDriver;

public class AccelerometerTest extends EngineCase {
    private static final float[] READING = {1, 2, 3};

    private ShadowSensorManager sensors() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
    }

    private SensorEvent reading(Sensor sensor) {
        return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(READING).build();
    }

    @Test
    public void publishesReadingsByRotationWhileOn() {
        start(() -> new Recording("screen"));
        Accelerometer.on();
        app.idle(0.1);
        sensors().sendSensorEventToListeners(reading(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)));
        app.idle(0.1);
        assertEquals(0, Accelerometer.getX(), 0);
        assertEquals(0, Accelerometer.getZ(), 0);
        // The sensor and the rotation must be set before an activity is made, so the first app is
        // finished and a new driver is built.
        app.finish();

        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors().addSensor(sensor);
        // At 90 degrees x takes the reading's y (2), y takes minus its x (-1), and z stays 3.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        app = new AppDriver(GameActivity.class);
        start(() -> {
            // on is called during setup, before start.
            Accelerometer.on();
            return new Recording("screen");
        });
        app.idle(0.1);
        // The engine's registered service object is the one the sensor manager holds as its
        // listener.
        Accelerometer listener = (Accelerometer) Engine.getService(Accelerometer.ACCELEROMETER_SERVICE_NAME);
        assertTrue(sensors().hasListener(listener, sensor));
        sensors().sendSensorEventToListeners(reading(sensor));
        assertTrue(eventually(() -> Accelerometer.getX() == 2 && Accelerometer.getY() == -1
                && Accelerometer.getZ() == 3));

        app.pause();
        assertFalse(sensors().hasListener(listener, sensor));
        app.resume();
        assertTrue(sensors().hasListener(listener, sensor));
        Accelerometer.off();
        // off takes effect after the idle, which is why the listener is checked only then.
        app.idle(0.1);
        assertFalse(sensors().hasListener(listener, sensor));
    }
}
