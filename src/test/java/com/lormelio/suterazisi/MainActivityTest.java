/*
 * Drives MainActivity under Robolectric with a shadow accelerometer. tilt pushes readings to the
 * activity's listeners, and drawn renders the SuTerazisi view onto a recording Canvas so the
 * readouts and bitmap positions can be checked. lockLook reads which resource the lock button's
 * background came from. The ad delay is checked against the main looper's virtual clock and the
 * AdBuddiz log lines.
 */
package com.lormelio.suterazisi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.lormelio.suterazisi.view.SuTerazisi;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Records what SuTerazisi draws: its readouts and where each bitmap goes, in draw order. */
	static class Drawing extends Canvas {
		final List<String> texts = new ArrayList<>();
		final List<PointF> bitmaps = new ArrayList<>();

		Drawing() {
			super(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
		}

		/**
		 * Only this overload is captured: bitmaps drawn through the matrix or rect overloads go
		 * unrecorded, and nothing reaches the backing bitmap.
		 */
		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			bitmaps.add(new PointF(left, top));
		}
	}

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ShadowSensorManager sensors;
	private Sensor accelerometer;
	private long started;

	@Before
	public void start() {
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		sensors = shadowOf(manager);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor is registered before the activity is built, so the listener the activity
		// registers during setup can attach to it, as readingsAndKeepScreenOnOnlyWhileResumed
		// checks.
		sensors.addSensor(accelerometer);
		// Taken before setup so the ad test can measure its one-second delay from onCreate, not
		// from when setup returns.
		started = SystemClock.uptimeMillis();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private void tilt(float x, float y, float z) {
		// Reaches only the listeners registered at that moment; after pause the activity has none.
		sensors.sendSensorEventToListeners(SensorEventBuilder
				.newBuilder(accelerometer, new float[] { x, y, z }).build());
	}

	private Drawing drawn() {
		Drawing drawing = new Drawing();
		activity.findViewById(R.id.st_view).draw(drawing);
		return drawing;
	}

	private int lockLook() {
		// The drawable's source resource tells locked from unlocked without comparing pixels.
		return shadowOf(activity.findViewById(R.id.lock).getBackground()).getCreatedFromResId();
	}

	@Test
	public void startShowsLevelsAndUnlockedControl() {
		assertTrue(activity.findViewById(R.id.st_view) instanceof SuTerazisi);
		assertEquals(R.drawable.unlocked, lockLook());
		// The tests read indices 0 and 1, and 4 and 5, as a case followed by its bubble, so they
		// rely on this draw order.
		assertEquals(8, drawn().bitmaps.size());
	}

	@Test
	public void tiltMovesBubblesAndReadouts() {
		tilt(0, 0, 9.8f);
		Drawing level = drawn();
		assertEquals(List.of("0°", "0°"), level.texts);
		// Each bubble rests at its case's corner.
		assertEquals(level.bitmaps.get(0), level.bitmaps.get(1));
		assertEquals(level.bitmaps.get(4), level.bitmaps.get(5));

		tilt(4.9f, -4.9f, 4.9f);
		Drawing tilted = drawn();
		assertEquals(List.of("-45°", "45°"), tilted.texts);
		// At density 1: the first bubble moves -(int)(y * 7) sideways, the second -(int)(x * 3.5)
		// up.
		assertEquals(tilted.bitmaps.get(0).x + 34, tilted.bitmaps.get(1).x, 0);
		assertEquals(tilted.bitmaps.get(4).y - 17, tilted.bitmaps.get(5).y, 0);
	}

	@Test
	public void readingsBeyondTheLimitAreClamped() {
		// Unclamped, 10.2 against 2.91 would read 74°.
		tilt(10.2f, -10.2f, 2.91f);
		assertEquals(List.of("-73°", "73°"), drawn().texts);
		// 9.83 lies within ±9.85 and passes: 9.8 would read 73°.
		tilt(0, 9.83f, 2.91f);
		assertEquals("74°", drawn().texts.get(0));
	}

	@Test
	public void lockFreezesTheViewUntilClickedAgain() {
		View lock = activity.findViewById(R.id.lock);
		tilt(0, 0, 9.8f);
		lock.performClick();
		assertEquals(R.drawable.locked, lockLook());
		// While locked, this reading is ignored, and the readouts keep the level values from
		// before the click.
		tilt(4.9f, 4.9f, 4.9f);
		assertEquals(List.of("0°", "0°"), drawn().texts);

		lock.performClick();
		assertEquals(R.drawable.unlocked, lockLook());
		tilt(4.9f, 4.9f, 4.9f);
		assertEquals(List.of("45°", "45°"), drawn().texts);
	}

	@Test
	public void readingsAndKeepScreenOnOnlyWhileResumed() {
		View view = activity.findViewById(R.id.st_view);
		assertTrue(sensors.hasListener(activity, accelerometer));
		assertTrue(view.getKeepScreenOn());

		controller.pause();
		assertFalse(sensors.hasListener(activity, accelerometer));
		assertFalse(view.getKeepScreenOn());
	}

	@Test
	public void adIsShownOneSecondAfterStart() {
		// The start itself lets a few milliseconds pass; the delay counts from onCreate.
		shadowOf(Looper.getMainLooper())
				.idleFor(Duration.ofMillis(started + 999 - SystemClock.uptimeMillis()));
		// The clock now stands 999 ms after started, one short of the delay, so no ad may be
		// logged yet; the next millisecond reaches it.
		assertFalse(adShown());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue(adShown());

		// A screen closed within the second asks for no ad.
		ShadowLog.clear();
		// ShadowLog.clear dropped the first activity's showAd line. This activity is destroyed
		// before its second passes, so any showAd after the idle would come from a callback still
		// pending.
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(adShown());
	}

	private boolean adShown() {
		// Matches the lines the AdBuddiz stub's showAd writes; its other calls log under the same
		// tag with other prefixes.
		return ShadowLog.getLogsForTag("AdBuddiz").stream()
				.anyMatch(log -> log.msg.startsWith("showAd"));
	}
}
