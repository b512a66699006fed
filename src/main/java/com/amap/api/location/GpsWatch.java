/*
 * Watches GPS for a LocationEngine. start registers one status listener and two GPS update
 * requests whose callbacks run on the main looper, and stop removes all three. Each listener field
 * is built with this object, so its events come back here. onGpsStatus stamps the engine with the
 * elapsed realtime of the last status that had three or more satellites used in the fix, and
 * clears the engine's GPS flag when the GPS engine stops.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Iterator;

/**
 * Registers one GPS status listener and two GPS location listeners on the given LocationManager.
 * stop() removes all three, so any listener added in start(long, float) needs a matching removal there.
 */
public class GpsWatch {
   /**
    * Final, so the very instance added in start is the one removed in stop.
    */
   private final GpsStatus.Listener statusListener = new GpsStatusForwarder(this);
   LocationListener gpsOnListener = new GpsOnOffListener(this);
   LocationListener fixListener = new GpsFixForwarder(this);
   Context context;
   LocationEngine engine;
   LocationEngine.GpsFixListener callback;
   public LocationManager locationManager = null;

   /**
    * owner is the engine whose timestamp and GPS flag onGpsStatus writes.
    */
   GpsWatch(Context context, LocationManager locationManager, LocationEngine.GpsFixListener callback, LocationEngine owner) {
      this.context = context;
      this.locationManager = locationManager;
      this.engine = owner;
      this.callback = callback;
   }

   void a() {
   }

   /**
    * minTime (milliseconds) and minDistance (metres) apply only to fixListener.
    */
   void start(long minTime, float minDistance) {
      try {
         Looper mainLooper = this.context.getMainLooper();
         if(Looper.myLooper() == null) {
            // A thread without a looper gets one prepared before the status listener is added
            // here; the two update requests name the main looper, so they do not rely on it.
            Looper.prepare();
         }
         this.locationManager.addGpsStatusListener(this.statusListener);
         // Callbacks for both requests run on the main looper, whatever thread calls this.
         this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, this.fixListener, mainLooper);
         // This second request always uses a 5000 ms interval and 0 m distance, regardless of the
         // caller's minTime and minDistance.
         this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 0.0F, this.gpsOnListener, mainLooper);
      } catch (Throwable t) {
         // Any failure is printed and swallowed, so start returns normally; registrations made
         // before the failing call stay in place until stop removes them.
         t.printStackTrace();
      }

   }

   /**
    * Each removal undoes one registration of start, so stop stays correct even when start failed
    * partway.
    */
   void stop() {
      if(this.fixListener != null) {
         this.locationManager.removeUpdates(this.fixListener);
      }

      if(this.statusListener != null) {
         this.locationManager.removeGpsStatusListener(this.statusListener);
      }

      if(this.gpsOnListener != null) {
         this.locationManager.removeUpdates(this.gpsOnListener);
      }

   }

   /**
    * status is read only for satellite status events.
    */
   void onGpsStatus(int event, GpsStatus status) {
      if(event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
         int maxSatellites = status.getMaxSatellites();
         int usedCount = 0;
         Iterator iterator = status.getSatellites().iterator();

         // Counting stops once usedCount passes maxSatellites. Only reaching 3 matters below.
         while(iterator.hasNext() && usedCount <= maxSatellites) {
            GpsSatellite satellite = (GpsSatellite)iterator.next();
            if(satellite.usedInFix()) {
               ++usedCount;
            }
         }

         // The timestamp moves only when at least three satellites are used in the fix.
         // elapsedRealtime keeps counting through deep sleep.
         if(usedCount >= 3) {
            this.engine.lastStrongFixTime = SystemClock.elapsedRealtime();
         }
      } else if(event == GpsStatus.GPS_EVENT_STARTED) {
      } else if(event == GpsStatus.GPS_EVENT_STOPPED) {
         // Only the stop event touches the GPS flag, and nothing in this class sets it back to
         // true.
         this.engine.setGpsOn(false);
      }
   }
}
