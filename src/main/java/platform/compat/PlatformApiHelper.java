/*
 * Static pass-through wrappers for newer Android framework calls covering color components,
 * notification channels, job work items and the configuration color mode. Each method forwards
 * straight to a single framework call with no checks or fallback, so any exception the framework
 * raises reaches the caller.
 */
package platform.compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobServiceEngine;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.IBinder;

public abstract class PlatformApiHelper {

  public static float getRed(Color color) {
    // Indices 0, 1 and 2 are read as red, green and blue, which matches the component order of RGB
    // color models.
    return color.getComponent(0);
  }

  public static float getBlue(Color color) {
    return color.getComponent(2);
  }

  public static float getGreen(Color color) {
    return color.getComponent(1);
  }

  public static NotificationChannel createNotificationChannel(
          String channelId, String name) {
    // Channels always get default importance; this helper offers no way to pick another level.
    return new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
  }

  public static JobWorkItem createJobWorkItem(Intent intent) {
    return new JobWorkItem(intent);
  }

  public static IBinder getServiceBinder(JobServiceEngine jobServiceEngine) {
    return jobServiceEngine.getBinder();
  }

  public static void setNotificationChannelId(
      Notification.Builder style, String channelId) {
    style.setChannelId(channelId);
  }

  public static void enqueueJobWork(JobScheduler scheduler, JobInfo jobInfo, JobWorkItem jobWorkItem) {
    scheduler.enqueue(jobInfo, jobWorkItem);
  }

  public static void setColorMode(Configuration config, int colorMode) {
    // Writes the field directly, changing the caller's Configuration object in place.
    config.colorMode = colorMode;
  }
}
