package com.garleza.systemmanip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

/**
 * The system's part for the services this app binds or starts by action and its own package (the ROM
 * stand-ins and GarlezaServiceAPN): one instance per service, as on a device, resolved from the manifest.
 */
public final class RomHost {
	private final Application app = RuntimeEnvironment.getApplication();
	private final HashMap<String, Service> services = new HashMap<String, Service>();

	/** The instance of the service that answers this intent, created on first use. */
	public Service service(Intent intent) throws Exception {
		ComponentName component = intent.getComponent();
		if (component == null) {
			final ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
			if (info == null) {
				return null;
			}
			component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
		}
		Service service = services.get(component.getClassName());
		if (service == null) {
			service = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class))
					.create().get();
			services.put(component.getClassName(), service);
		}
		return service;
	}

	/** What the app binds with this intent gets the binder of the service that answers it. */
	public RomHost bindable(Intent intent) throws Exception {
		final Service service = service(intent);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, service.getClass()), service.onBind(intent));
		return this;
	}

	/** Runs what was started with startService, and lets the main looper settle, until nothing is left. */
	public void settle() throws Exception {
		Intent intent;
		do {
			ShadowLooper.idleMainLooper();
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				final Service service = service(intent);
				if (service != null) {
					service.onStartCommand(intent, 0, 1);
				}
			}
			ShadowLooper.idleMainLooper();
		} while ((intent = shadowOf(app).peekNextStartedService()) != null);
	}
}
