/*
 * Walks through calibrating a sensor, started from its details screen. Each press of the step
 * button advances the screen, and the readings come from the mU and mL values set on the product
 * in standIns before each step. A good run ends with the bounds saved to the cloud's sensor. A bad
 * air reading ends on the fail instruction, with the next button hidden and no sensor request
 * sent.
 */
package com.teldevio.home;

import android.app.Activity;
import android.widget.TextView;

import com.teldevio.home.activity.SensorCalibrateActivity;
import com.teldevio.home.spriteData.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Calibrating a sensor from its details: three readings a step over MQTT, then the bounds saved. */
@RunWith(RobolectricTestRunner.class)
public class SensorCalibrateTest extends SensorScreens {

    /** Mended (the bounds): the sums started at -1, so each bound was saved one below the readings' average. */
    @Test
    public void airThenSoilReadingsAreSavedAsTheBounds() throws Exception {
        account(true);
        Product sensor = standIns.product(LAWN);
        Activity calibrate = openCalibration();

        // The air readings must be set before the two presses that take them.
        sensor.mU = 150;
        sensor.mL = 140;
        calibrate.findViewById(R.id.step_button).performClick();
        calibrate.findViewById(R.id.step_button).performClick();
        awaitInstruction(calibrate, R.string.sensorCalibrateSoilPrepareInstruction);
        // These readings become the wet bounds; the press after them reaches the complete
        // instruction.
        sensor.mU = 260;
        sensor.mL = 240;
        calibrate.findViewById(R.id.step_button).performClick();
        awaitInstruction(calibrate, R.string.sensorCalibrateCompletelInstruction);
        calibrate.findViewById(R.id.step_button).performClick();
        assertTrue(Phone.waitFor(calibrate::isFinishing));

        Sensor saved = cloudSensor(LAWN);
        // The readings stay constant within each step, so the saved bound must equal the reading
        // itself. Any offset in the averaging shows up as a mismatch.
        assertEquals(150, saved.air_upper);
        assertEquals(140, saved.air_lower);
        assertEquals(260, saved.wet_upper);
        assertEquals(240, saved.wet_lower);
    }

    @Test
    public void aWetAirReadingFailsAndSavesNothing() throws Exception {
        account(true);
        Product sensor = standIns.product(LAWN);
        Activity calibrate = openCalibration();

        // A reading of 400 on both values, far above the 150/140 accepted above, must fail at the
        // air step.
        sensor.mU = 400;
        sensor.mL = 400;
        calibrate.findViewById(R.id.step_button).performClick();
        calibrate.findViewById(R.id.step_button).performClick();
        awaitInstruction(calibrate, R.string.sensorCalibrateFailInstruction);
        assertFalse(calibrate.findViewById(R.id.relate_next_button).isShown());
        calibrate.findViewById(R.id.top_finish_all).performClick();

        assertTrue(calibrate.isFinishing());
        // No recorded request path may contain "/sensors/", and the cloud's air_upper keeps its
        // starting -1.
        for (String[] r : sent) assertFalse(r[1], r[1].contains("/sensors/"));
        assertEquals(-1, cloudSensor(LAWN).air_upper);
    }

    private Activity openCalibration() throws Exception {
        Activity details = openDetails("Lawn sensor");
        details.findViewById(R.id.sensor_calibrate).performClick();
        return next(details, SensorCalibrateActivity.class);
    }

    private void awaitInstruction(Activity calibrate, int text) throws Exception {
        TextView instruction = calibrate.findViewById(R.id.text_instruction);
        // The wait's result is ignored; the assertEquals after it reports the actual instruction
        // text if the wait ran out.
        Phone.waitFor(() -> instruction.getText().toString().equals(app.getString(text)));
        assertEquals(app.getString(text), instruction.getText().toString());
    }
}
