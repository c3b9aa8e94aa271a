package com.braneria.android.sdk;

import android.net.Uri;

final class FileWriteThread extends Thread {

  /** the id of the web view that is requesting this write */
  private final int callbackId;

  /** name to write to */
  private final String fileName;

  /** bridge callbacks */
  private final String successCallback, failureCallback;

  /** content to write */
  private final String content;

  /** the bridge lib */
  private BridgeLib bridge;

  /** parameters are fairly evident */
  FileWriteThread(BridgeLib bridge, final int callbackId, String fileName, String successCallback, String failureCallback, String content) {
    this.bridge = bridge;
    this.callbackId = callbackId;
    this.fileName = fileName;
    this.successCallback = successCallback;
    this.failureCallback = failureCallback;
    this.content = content;
  }

  /** writes the file (called as a thread) */
  @Override
  public final void run() {
    BridgeLib.log.verbose("starting writeFileWithContent(%d, %s, %s, %s)", callbackId, fileName, successCallback, failureCallback);
    Uri uri = AdContentProvider.getInstance().writeFile(fileName, content.getBytes(), "text/html");
    if (uri == null) {
      BridgeLib.log.warn("writeFileWithContent(%s) file write failed", fileName);
      bridge.execJavascript(callbackId, failureCallback, Util.toJsonString("file write failed", false));
    } else {
      bridge.execJavascript(callbackId, successCallback, Util.toJsonString(uri.toString(), false));
    }
  }
}
