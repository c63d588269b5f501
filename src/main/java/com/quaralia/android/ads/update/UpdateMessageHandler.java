/*
 * Dispatches messages from the check thread on the service's thread. A what 1 message carries an
 * update to showNotification, a what 0 message stops the service, and other codes are ignored.
 */
package com.quaralia.android.ads.update;

import android.os.Handler;
import android.os.Message;

class UpdateMessageHandler extends Handler {
	final CheckUpdateService service;
	
	UpdateMessageHandler (CheckUpdateService service) {
		super();
		this.service = service;
	}
	
	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
        case 0:
        	service.stopSelf();
            break;
        case 1:
        	service.showNotification(message.obj);
            break;
        default:
            break;
		}
		super.handleMessage(message);
	}
}
