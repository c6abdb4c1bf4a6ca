package com.samsung.etabauthor.application.service;

import android.os.Message;

/**
 * The connection to a signage display.
 */
public class ConnectionService extends AbstractService {

	@Override
	public void onStartService() {
	}

	@Override
	public void onStopService() {
	}

	@Override
	public void onReceiveMessage(Message msg) {
	}
}
