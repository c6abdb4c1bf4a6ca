/*
 * Adds nothing to AutoDiscoverySrvcMgr but its own lazily created shared instance, kept in a
 * static field of this class.
 */
package com.samsung.etabauthor.application.service;

import android.content.Context;
import android.os.Handler;

/**
 * The client of ConnectionService: the same start, bind and send as AutoDiscoverySrvcMgr.
 * NetworkServiceHandler shares one through getInstance; GalleryActivity makes its own.
 */
public class ServiceManager extends AutoDiscoverySrvcMgr {

	private static ServiceManager instance;

	public ServiceManager(Context context,
			Class<? extends AbstractService> serviceClass,
			Handler incomingHandler) {
		super(context, serviceClass, incomingHandler);
	}

	public static ServiceManager getInstance(Context context,
			Class<? extends AbstractService> serviceClass,
			Handler incomingHandler) {
		// Only the first call's context, service class and handler are used; later calls get that
		// same object back and their arguments are ignored until the field is cleared.
		if (instance == null) {
			instance = new ServiceManager(context, serviceClass, incomingHandler);
		}
		return instance;
	}
}
