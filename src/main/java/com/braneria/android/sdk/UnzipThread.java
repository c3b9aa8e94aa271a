/*
 * Background thread that extracts a zip archive held by AdContentProvider into files under
 * targetDir and reports to the page via bridge.execJavascript. Success sends the URI of targetDir,
 * and failures send an error message. A rejected entry name or a failed write stops extraction at
 * once, and files already written stay in place.
 */
package com.braneria.android.sdk;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class UnzipThread extends Thread {
  private final int callbackId;
  private final String archivePath;
  private final String targetDir;
  private final String successCallback;
  private final String errorCallback;

  private BridgeLib bridge;

  UnzipThread(BridgeLib bridge, int callbackId, String archivePath, String targetDir, String successCallback,
      String errorCallback) {
    this.bridge = bridge;
    this.callbackId = callbackId;
    this.archivePath = archivePath;
    this.targetDir = targetDir;
    this.successCallback = successCallback;
    this.errorCallback = errorCallback;
  }

  @Override
  public final void run() {
    BridgeLib.log.verbose("starting unzipFile(%d, %s, %s, %s, %s)", callbackId, archivePath, targetDir,
        successCallback, errorCallback);

    FileInputStream archiveStream = null;
    ZipInputStream zipInputStream = null;
    try {
      AdContentProvider provider = AdContentProvider.getInstance();
      Uri archiveUri = provider.buildUri(archivePath);

      archiveStream = provider.getInputStream(archiveUri);
      zipInputStream = new ZipInputStream(new BufferedInputStream(archiveStream));

      ZipEntry zipEntry = null;
      while ((zipEntry = zipInputStream.getNextEntry()) != null) {
        // Directory entries create nothing themselves. Files under them carry the full path in
        // their own names.
        if (zipEntry.isDirectory()) {
          // currently ignored...
          continue;
        }
        BridgeLib.log.verbose("extracting %s from %s", zipEntry, archivePath);

        // One rejected name fails the whole archive rather than skipping that entry.
        if (!isContainedEntryName(zipEntry.getName())) {
          BridgeLib.log.warn("unzipFile(%s, %s) invalid entry name: %s", archivePath, targetDir, zipEntry.getName());
          bridge.execJavascript(callbackId, errorCallback, Util.toJsonString("file unzip failed", false));
          return;
        }

        // E.g. targetDir "site" and entry "img/a.png" give "site/img/a.png".
        String entryName = String.format("%s/%s", targetDir, zipEntry.getName());
        // The zip stream is positioned at this entry, and reads from it stop at the entry's last
        // byte. Each file is recorded as text/html whatever its type.
        Uri fileUri = provider.writeFile(entryName, zipInputStream, "text/html");
        if (fileUri == null) {
          BridgeLib.log.warn("unzipFile(%s, %s) file write failed: %s", archivePath, targetDir, entryName);
          bridge.execJavascript(callbackId, errorCallback, Util.toJsonString("file unzip failed", false));
          return;
        }
      }

      // Reached only after every entry was written.
      Uri targetUri = provider.buildUri(targetDir);
      bridge.execJavascript(callbackId, successCallback, Util.toJsonString(targetUri.toString(), false));
    } catch (IOException ex) {
      BridgeLib.log.warn("unzipFile(%s, %s) failed due to %s", archivePath, targetDir, ex);
      bridge.execJavascript(callbackId, errorCallback, Util.toJsonString("file write failed: " + ex, false));
    } finally {
      // The zip stream is closed before the file stream it wraps, and both are also closed after
      // the early returns.
      Util.closeQuietly(zipInputStream);
      Util.closeQuietly(archiveStream);
    }
  }

  /**
   * Splits on both / and \, so "a/../b" and "a\..\b" are rejected because one segment is exactly
   * "..". "a..b/c" passes because no segment equals "..".
   */
  private static boolean isContainedEntryName(String name) {
    for (String segment : name.split("[/\\\\]")) {
      if ("..".equals(segment)) {
        return false;
      }
    }
    return true;
  }
}
