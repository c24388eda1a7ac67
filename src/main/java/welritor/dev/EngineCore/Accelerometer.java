/*
 * Feeds accelerometer readings to the engine, remapped so x and y follow the current screen
 * rotation. on() creates one instance on first use, registering it as an engine service, then
 * posts MSG_ON to the engine's UI message queue, where the callback registers the sensor listener;
 * off() posts MSG_OFF to unregister it. Sensor events write the instance fields through apply(),
 * and a frame hook copies them into static fields at the start of each frame, so reads through
 * getX, getY and getZ within one frame see a single snapshot. A UI hook drops the listener on
 * pause and restores it on resume while on() is in force.
 */
package welritor.dev.EngineCore;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import java.util.List;

public class Accelerometer implements SensorEventListener, Engine.EngineService
    {
    /**
     * Key for the single instance in Engine's service table; on() looks it up so a second call
     * does not build another instance.
     */
    public static final String ACCELEROMETER_SERVICE_NAME = "accelerometer";
    private final SensorManager manager;
    private final Sensor accelerometer;
    /**
     * isOn is the state last requested through MSG_ON or MSG_OFF; isRegistered tracks the actual
     * SensorManager registration, which the UI hook removes and restores across pause and resume
     * while isOn stays set.
     */
    private boolean isOn;
    private boolean isRegistered;

    /**
     * Message codes posted through the engine's UI message queue. They must not clash with other
     * UI message codes, such as Engine.UI_MSG_ROTATION handled below.
     */
    private static final int MSG_ON = 3001;
    private static final int MSG_OFF = 3002;
    /**
     * Latest reading in screen-aligned axes, written by apply() on each sensor event and read only
     * by update().
     */
    private float x;
    private float y;
    private float z;
    private int rotation;

    /**
     * Per-frame snapshot returned by the static getters; static so callers need no instance, and
     * zero until the first frame after a reading.
     */
    private static float x0;
    private static float y0;
    private static float z0;

    /**
     * Consumes MSG_ON and MSG_OFF by returning true; any other code makes it return false.
     */
    private final Handler.Callback callback = new Handler.Callback()
    {
    @Override
    public boolean handleMessage(Message msg)
        {
        boolean ret = true;
        switch (msg.what)
            {
            case MSG_ON:
                {
                isOn = true;
                isRegistered = true;
                manager.registerListener(Accelerometer.this, accelerometer,
                        SensorManager.SENSOR_DELAY_GAME);
                }
                break;

            case MSG_OFF:
                {
                isOn = false;
                isRegistered = false;
                manager.unregisterListener(Accelerometer.this, accelerometer);
                }
                break;

            //Screen orientation message, left unconsumed for other callbacks
            case Engine.UI_MSG_ROTATION:
                {
                // apply() reads this value; falling through into default is what sets ret to false
                // for this message.
                rotation = msg.arg1;
                }

            default:
                ret = false;
            }
        return ret;
        }
    };

    private Accelerometer()
        {
        // Registering before anything else means a later on() finds the service and only posts
        // MSG_ON.
        Engine.addService(ACCELEROMETER_SERVICE_NAME, this);
        manager = (SensorManager) Engine.getContext().getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = manager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer, no callback or hooks are added, so this instance handles no UI
        // messages, frames or pause events.
        if (sensors.size()==0)
            accelerometer = null;
        else
            {
            accelerometer = sensors.get(0);

            Engine.addUIMsgCallback(callback);
            Engine.addFrameHook(frameHook);
            Engine.addUIHook(uiHook);
            }
        }

    @Override
    public void dispose()
        {
        manager.unregisterListener(this, accelerometer);
        }

    public static void on()
        {
        if (Engine.getService(ACCELEROMETER_SERVICE_NAME)==null)
            new Accelerometer();

        Engine.addUIMsg(MSG_ON);
        }

    public static void off()
        {
        Engine.addUIMsg(MSG_OFF);
        }

    public static float getX()
        {
        return x0;
        }

    public static float getY()
        {
        return y0;
        }

    public static float getZ()
        {
        return z0;
        }

    /**
     * Synchronized with apply() so the three copied values come from one sensor event rather than
     * a mix of two.
     */
    private synchronized void update()
        {
        x0 = x;
        y0 = y;
        z0 = z;
        }

    /**
     * Remaps device axes to screen axes; e.g. at ROTATION_90 a reading (a, b, c) becomes x = b, y
     * = -a, z = c. rotation starts at 0, which is Surface.ROTATION_0, until the first rotation
     * message arrives.
     */
    private synchronized void apply(SensorEvent event)
        {
        switch (rotation) {
        case Surface.ROTATION_0 :
            x = -event.values[0];
            y = -event.values[1];
            break;
        case Surface.ROTATION_90 :
            x = event.values[1];
            y = -event.values[0];
            break;
        case Surface.ROTATION_180 :
            x = event.values[0];
            y = event.values[1];
            break;
        case Surface.ROTATION_270 :
            x = -event.values[1];
            y = event.values[0];
            break;
        }
        z = event.values[2];
        }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        }

    @Override
    public void onSensorChanged(SensorEvent event)
        {
        apply(event);
        }

    private final Engine.EngineHook frameHook = new Engine.EngineHook() {
    @Override
    public void Run(int where)
        {
        switch(where)
            {
            // The start of each frame publishes the latest reading to the static snapshot.
            case Engine.FRAME_HK_BEGIN: Accelerometer.this.update(); break;
            }
        }
    };

    private final Engine.EngineHook uiHook = new Engine.EngineHook() {
    @Override
    public void Run(int where)
        {
        switch(where)
            {
            //Release the sensor while the UI is away
            case Engine.UI_HK_PAUSE:
                {
                // Only unregisters when on() was requested, so a later UI_HK_RESUME knows to
                // re-register.
                if (isOn && isRegistered)
                    {
                    isRegistered = false;
                    manager.unregisterListener(Accelerometer.this, accelerometer);
                    }
                break;
                }
            //Listen again once the UI is back
            case Engine.UI_HK_RESUME:
                {
                // Checking both flags makes a repeated resume harmless, since the second one finds
                // isRegistered already true.
                if (isOn && !isRegistered)
                    {
                    isRegistered = true;
                    manager.registerListener(Accelerometer.this, accelerometer,
                            SensorManager.SENSOR_DELAY_GAME);
                    }
                break;
                }
            }
        }
    };
    }
