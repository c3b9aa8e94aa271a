// Stand-in for the Facebook Android SDK's DialogError: the type of a dialog's failure. The
// stand-in's dialogs never fail, so nothing creates one.
package com.facebook.android;

public class DialogError extends Throwable {
}
