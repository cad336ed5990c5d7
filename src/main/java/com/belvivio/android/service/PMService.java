/*
 * Android Service that runs SDK tasks on their own threads and stops itself once no unfinished
 * task is left. Static fields hold the keys, the mode and the foreground settings that tasks and
 * onCreate read. onCreate copies the foreground settings into instance fields, so later changes to
 * them affect only a newly created service. startTask registers a task and starts its worker
 * thread, while finishTask unregisters it and checks whether to stop; both use one ReentrantLock,
 * and callers reach the instance through LocalBinder.
 */
package com.belvivio.android.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.locks.ReentrantLock;

public class PMService extends Service {
	public enum ServiceMode {
		LIVE, TEST
	}

	public interface NotificationBuilder {
		public Notification getForegroundNotification();
	};

	private static final String logTag = "PaymentSDK";

	static String publicKey, secretKey;
	static ServiceMode mode;
	/**
	 * Declared volatile so that a write from one thread is seen by reads on other threads; the
	 * other static settings lack this.
	 */
	static volatile boolean started = false;
	static boolean foregroundEnabled = false;
	static NotificationBuilder notificationBuilder = null;

	private boolean foreground;
	private NotificationBuilder foregroundNotifier;

	private static String sdkAction = "PAYMILLSDK";
	private static final int FOREGROUND_NOTIFICATION_ID = 1893;

	private static String deviceIdExtra = "PAYMILLDEVICEID";

	@Override
	public void onCreate() {
		super.onCreate();
		foreground = foregroundEnabled;
		foregroundNotifier = notificationBuilder;
		// A notification from the app's builder is preferred; if the builder returns null or
		// throws, the default notification is used.
		if (foreground) {
			Notification notification = null;
			if (foregroundNotifier != null) {
				try {
					// Any exception is ignored, so a builder that throws leads to the default
					// notification instead of a failed onCreate.
					notification = foregroundNotifier.getForegroundNotification();
				} catch (Exception e) {

				}
			}
			if (notification == null) {
				notification = createDefaultNotification();
			}
			startForeground(FOREGROUND_NOTIFICATION_ID, notification);
		}
	}

	private void showForegroundNotification() {
		if (foreground) {
			Notification notification = null;
			if (foregroundNotifier != null) {
				try {
					notification = foregroundNotifier.getForegroundNotification();
				} catch (Exception e) {

				}
			}
			if (notification == null) {
				notification = createDefaultNotification();
			}
			startForeground(FOREGROUND_NOTIFICATION_ID, notification);
		}
	}

	private void hideForegroundNotification() {
		if (foreground) {
			stopForeground(true);
		}
	}

	static final class LocalBinder extends Binder {
		final PMService service;

		public LocalBinder(PMService service) {
			this.service = service;
		}

		public final PMService getService() {
			return service;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The binder is created once per service instance, so every bind returns the same
		// LocalBinder.
		return binder;
	}

	private LocalBinder binder = new LocalBinder(this);

	/**
	 * The list is synchronized by itself, and the lock also guards it so that stopIfIdle's scan
	 * and its stop decision happen as one step.
	 */
	private Collection<ServiceTask<?>> tasks = Collections.synchronizedList(new ArrayList<ServiceTask<?>>());

	final void startTask(ServiceTask<?> task) {
		lock.lock();
		try {
			tasks.add(task);
		} finally {
			lock.unlock();
		}
		// service and worker are set after the task is registered and outside the lock; the new
		// thread runs the task's run method.
		task.service = this;
		task.worker = new Thread(task);
		task.worker.start();
	}

	final void finishTask(ServiceTask<?> task) {
		lock.lock();
		try {
			// Removing a task that is not in the list changes nothing, and stopIfIdle still runs
			// afterwards.
			tasks.remove(task);
		} finally {
			lock.unlock();
		}
		stopIfIdle();
	}

	private void stopIfIdle() {
		boolean undone = false;
		lock.lock();
		try {
			// Tasks that are done do not keep the service alive. For example, with [A done, B not
			// done] undone becomes true and nothing stops; with an empty list the service stops.
			for (ServiceTask<?> undoneTask : tasks)
				if (undoneTask.done == false) {
					undone = true;
					break;
				}
			// The stop runs under the same lock, so no task is added between the scan and the stop.
			if (!undone) {
				// This uses the foreground value captured in onCreate, not the current static
				// setting.
				if (foreground) {
					stopForeground(true);
				}
				stopSelf();
			}
		} finally {
			lock.unlock();
		}
	}

	private ReentrantLock lock = new ReentrantLock();

	static String getPublicKey() {
		return publicKey;
	}

	static void setPublicKey(String publicKey) {
		PMService.publicKey = publicKey;
	}

	static String getSecretKey() {
		return secretKey;
	}

	static void setSecretKey(String secretKey) {
		PMService.secretKey = secretKey;
	}

	static ServiceMode getMode() {
		return mode;
	}

	static void setMode(ServiceMode mode) {
		PMService.mode = mode;
	}

	static boolean isStarted() {
		return started;
	}

	static void setStarted(boolean started) {
		PMService.started = started;
	}

	static boolean isForegroundEnabled() {
		return foregroundEnabled;
	}

	static void setForegroundEnabled(boolean foregroundEnabled) {
		PMService.foregroundEnabled = foregroundEnabled;
	}

	static NotificationBuilder getNotificationBuilder() {
		return notificationBuilder;
	}

	static void setNotificationBuilder(NotificationBuilder notificationBuilder) {
		PMService.notificationBuilder = notificationBuilder;
	}

	@SuppressWarnings("deprecation")
	private static Notification createDefaultNotification() {
		// A platform icon, as the platform rejects a foreground notification without one, and a
		// fixed ticker text; FLAG_NO_CLEAR keeps the notification from being dismissed by clear-all.
		Notification n = new Notification(android.R.drawable.stat_notify_sync, "Payment Transaction Service", System.currentTimeMillis());
		n.flags |= Notification.FLAG_NO_CLEAR;
		return n;
	}
}
