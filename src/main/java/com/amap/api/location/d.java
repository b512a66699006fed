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
 * b() removes all three, so any listener added in a(long, float) needs a matching removal there.
 */
public class d {
   private final GpsStatus.Listener g = new g(this);
   LocationListener b = new e(this);
   LocationListener c = new f(this);
   Context f;
   a e;
   a.a_2 d;
   public LocationManager a = null;

   d(Context context, LocationManager locationManager, a.a_2 callback, a owner) {
      this.f = context;
      this.a = locationManager;
      this.e = owner;
      this.d = callback;
   }

   void a() {
   }

   void a(long minTime, float minDistance) {
      try {
         Looper mainLooper = this.f.getMainLooper();
         if(Looper.myLooper() == null) {
            Looper.prepare();
         }
         this.a.addGpsStatusListener(this.g);
         // Callbacks for both requests run on the main looper, whatever thread calls this.
         this.a.requestLocationUpdates("gps", minTime, minDistance, this.c, mainLooper);
         // This second request always uses a 5000 ms interval and 0 m distance, regardless of the
         // caller's minTime and minDistance.
         this.a.requestLocationUpdates("gps", 5000L, 0.0F, this.b, mainLooper);
      } catch (Throwable t) {
         t.printStackTrace();
      }

   }

   void b() {
      if(this.c != null) {
         this.a.removeUpdates(this.c);
      }

      if(this.g != null) {
         this.a.removeGpsStatusListener(this.g);
      }

      if(this.b != null) {
         this.a.removeUpdates(this.b);
      }

   }

   void a(int event, GpsStatus status) {
      // 4: satellite status, 1: started, 2: stopped
      if(event == 4) {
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
            this.e.i = SystemClock.elapsedRealtime();
         }
      } else if(event == 1) {
      } else if(event == 2) {
         this.e.b(false);
      }
   }
}
