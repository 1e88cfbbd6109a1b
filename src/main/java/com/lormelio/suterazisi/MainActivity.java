/*
 * Drives a tilt display from the accelerometer. Listening is registered in onResume and removed in
 * onPause. Each reading is handed to the SuTerazisi view unless the lock flag is set, and a lock
 * button flips that flag. On creation it also prepares the ad SDK and queues one ad to show after
 * showAdDelay milliseconds on the main-thread Handler.
 */
package com.lormelio.suterazisi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.lormelio.suterazisi.view.SuTerazisi;

public class MainActivity extends Activity implements SensorEventListener {
	/**
	 * When true, readings are dropped, so the view keeps showing the last angles it received.
	 */
	private boolean locked = false;

	private long showAdDelay = 1000;

	SuTerazisi suTerazisi;
	SensorManager sensorManager;
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		suTerazisi = (SuTerazisi) findViewById(R.id.st_view);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		
        AdBuddiz.setPublisherKey("YOUR_ADBUDDIZ_PUBLISHER_KEY");
        AdBuddiz.cacheAds(this);
        
        handler = new Handler();
        // The ad is posted to the Handler rather than shown at once, so it runs one second after
        // onCreate, once caching has been started above.
        handler.postDelayed(new Runnable() {
        	 
            @Override
            public void run() {
            	AdBuddiz.showAd(MainActivity.this);
            }
        }, showAdDelay);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Registration lasts only while the activity is in front; onPause undoes it, so readings
		// and the keep-screen-on flag stop in the background.
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
		suTerazisi.setKeepScreenOn(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
		suTerazisi.setKeepScreenOn(false);
	}

	@Override
	protected void onDestroy() {
		// A closed screen gets no ad: the pending call is dropped with it.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (!locked) {
			suTerazisi.update(event.values);
		}
	}

	@SuppressLint("NewApi")
	public void onLockClicked(View v) {
		int sdk = Build.VERSION.SDK_INT;
		// The icon shows the state after this click: a locked view gets the unlocked image, and
		// then the flag flips at the end.
		if (locked) {
			// Before Jelly Bean only setBackgroundDrawable is available, hence the SDK check in
			// both branches.
			if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
				v.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.unlocked));
			} else {
				v.setBackground(getResources().getDrawable(R.drawable.unlocked));
			}
		} else {
			if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.locked));
			} else {
				v.setBackground(getResources().getDrawable(R.drawable.locked));
			}
		}
		locked = !locked;
	}
}
