// Stand-in for the Prisadex SDK (com.prisadex.advertising): the binder a client gets from AdManagerService.
package com.prisadex.advertising;

import android.os.Binder;

public class AdManagerService$AdBinder extends Binder {
	private final AdManagerService service;

	AdManagerService$AdBinder(AdManagerService service) {
		this.service = service;
	}

	public AdManagerService getService() {
		return service;
	}
}
