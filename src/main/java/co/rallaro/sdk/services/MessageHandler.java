/*
 * Dispatches messages sent to a BaseService through its Messenger: it remembers each new reply
 * Messenger as a client, lets the service handle the message first, and otherwise maps the
 * DISABLE, ENABLE, STATUS and TOGGLE codes to the matching service calls.
 */
package co.rallaro.sdk.services;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import timber.log.Timber;

public class MessageHandler extends Handler {
	final BaseService service;
	
	MessageHandler(final BaseService service) {
		this.service = service;
	}
	
	@Override
	public void handleMessage(final Message msg) {
		// The contains check keeps each reply Messenger listed once.
		if(msg.replyTo != null &&
				!service.messengerClients.contains(msg.replyTo)) {
			service.messengerClients.add(msg.replyTo);
		}
		
		// A true return from the service consumes the message and skips the built-in codes.
		if(service.handleMessage(msg)) {
			return;
		}

		switch(msg.what) {
		case BaseService.DISABLE:
			service.disable(msg.arg2);
			break;
		
		case BaseService.ENABLE:
			service.enable();
			break;
		
		case BaseService.STATUS:
			try {
				service.sendStatus(msg.replyTo);
			} catch(RemoteException e) {
				Timber.e(new Exception(e));
			}			
			break;
			
		case BaseService.TOGGLE:
			service.toggle();
			break;

		default:
			super.handleMessage(msg);
		}
	}
}
