package com.fennenex.sdk.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import java.util.List;

public class EmulatorCheck {
    /**
     * Check if the app is running on an emulator.
     *
     * @return true if running on an emulator, otherwise false
     */
    public static boolean isEmulator(Context context) {

        SensorManager sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);

        List<Sensor> sensorList = sensorManager
                .getSensorList(Sensor.TYPE_ALL);

        // A device that reports no sensors at all is treated as an emulator.
        if (sensorList.isEmpty()) {
            return true;
        }

        // The match is case-sensitive, so a model containing only "SDK" does not count.
        if (Build.MODEL.contains("sdk")) {
            return true;
        }

        return false;
    }
}
