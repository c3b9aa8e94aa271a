// Stand-in for the Android Market's billing interface (Market billing v2, the AIDL interface
// com.android.vending.billing.IMarketBillingService): only the call the app makes. The store's
// side is stubs.MarketStore, which lives in the same process, so no remote proxy exists.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {
	Bundle sendBillingRequest(Bundle request) throws RemoteException;

	abstract class Stub extends Binder implements IMarketBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

		protected Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The store behind the binder, or null when nothing (or no store of this process) is bound. */
		public static IMarketBillingService asInterface(IBinder binder) {
			return binder == null ? null : (IMarketBillingService)binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
