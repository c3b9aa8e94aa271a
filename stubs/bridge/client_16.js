// Stand-in script client for the braneria SDK, served by stubs.BridgeServer at boot (not the vendor's client).
// The SDK runs it in its boot WebView; it uses only the bridge objects the SDK hands in (SDK, GSSDK).
// Robolectric runs no JavaScript: tests and the README example make these same bridge calls from Java.
function prefetch() {
  SDK.setProperty("bannerAdTag", "@BRIDGE_URL@/banner.html");
  SDK.writeFileWithUrl(0, "@BRIDGE_URL@/ad.html", "ads/ad.html", "onAdStored(%s)", "onAdFailed(%s)");
}
function onAdStored(uri) {
  SDK.setProperty("adUri", uri);
  SDK.setProperty("prefetchStatus", "true");
}
function onAdFailed(error) {
  SDK.setProperty("prefetchStatus", "false");
}
function displayAd() {
  SDK.showAdView(true);
  GSSDK.returnDisplayAdResult(true);
}
function internalDisplayAd() {
  location.href = SDK.getProperty("adUri");
}
function onSkip() {
  SDK.hideAdView();
}
function onBrowserDone() {
}
GSSDK.returnLoadClientResult(true);
prefetch();
