package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;
import com.rentavik.lib.component.networkcomponent.rentavik.NoForwardMediaController;
import com.rentavik.lib.component.networkcomponent.rentavik.wrapper.ChromeClientWrapper;
import com.rentavik.lib.component.networkcomponent.rentavik.wrapper.WebViewClientWrapper;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.Map;

/**
 * Custom WebView for HTML5 video tag  
 *
 */
public class CustomHTML5VideoView extends WebView implements
		OnCompletionListener, OnPreparedListener, IActivityLifeCycleAware {
	private static final String TAG = "CustomHTML5VideoView";
	private static final String SPLITTER = "=\"";
	private static final String PLAY = "pVideo";
	VideoViewPane mVideoLayout;
	private ViewGroup mParent;

	volatile boolean mStopped;
	volatile int mDuration;
	volatile boolean mIsDestroyed;
	static final LoggerExt LOG = LoggerExt.getInstance();

	static class VideoViewPane extends FrameLayout {

		private FrameLayout mProgressDialog;
		NoForwardMediaController mController;

		private volatile VideoView mVView;

		VideoViewPane(Context context) {
			super(context);
		}

		private void createLoadingView() {
			Context context = getContext();

			mProgressDialog = new FrameLayout(context);

			ProgressBar pb = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
			pb.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

			mProgressDialog.addView(pb);
			pb.willNotCacheDrawing();
		}

		void createVideoLayout( OnPreparedListener preparedListener, OnCompletionListener completionListener) {
			Context context = getContext();

			mVView = new VideoView(context) {

				@Override
				protected void onConfigurationChanged(Configuration newConfig) {
					super.onConfigurationChanged(newConfig);
					// A configuration change would otherwise leave the controller shown over the
					// resized video.
					if (mController != null){
						mController.hide();
					}
				}
			};

			mVView.setOnPreparedListener(preparedListener);
			mController = new NoForwardMediaController(context);

			mVView.setMediaController(mController);
			mVView.setOnCompletionListener(completionListener);

			addView(mVView, new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
					ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER));

			createLoadingView();
			
			// The spinner is added after the video so it draws on top; onPrepared removes it.
			addView(mProgressDialog, new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
					ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER));
		}

		VideoView getVView() {
			return mVView;
		}
		
		void hideProgress() {
			removeView(mProgressDialog);
		}
	}

	/**
	 * Constructor
	 * 
	 * @param context android.content.Context
	 */
	public CustomHTML5VideoView(Context context) {
		super(context);

		WebChromeClient defaultWebChromeClient = new WebChromeClient();
		setWebChromeClient(defaultWebChromeClient);

		WebViewClient defaultWebViewClient = new WebViewClient();
		setWebViewClient(defaultWebViewClient);

	}

	@Override
	public void setWebChromeClient(final WebChromeClient client) {

		super.setWebChromeClient(new ChromeClientWrapper(client) {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// alert() is the page-to-native channel. Confirming the result lets the script
				// continue, and returning true means no dialog is shown.
				dispatchAction(message); 
				super.onJsAlert(view, url, message, result);
				result.confirm();
				return true;
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				LOG.logDebug(TAG, "console.log({0}, line {1})", consoleMessage.message(), consoleMessage.lineNumber());
				super.onConsoleMessage(consoleMessage);
				return true;
			}

			@Override
			public void onConsoleMessage(String message, int lineNumber,
					String sourceID) {
				LOG.logDebug(TAG, "console.log({0}, line {1})", message, lineNumber);
				super.onConsoleMessage(message, lineNumber, sourceID);
			}

		});
	}

	@Override
	public void setWebViewClient(final WebViewClient client) {
		super.setWebViewClient(new WebViewClientWrapper(client) {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				view.loadUrl("javascript:function rentavik_videoPlay() {" +
						"alert(\"" + PLAY + "=\"+ findVideoSrc()); " +
						"return false; " +

						"}");
				// These dispatchers rely on a page global named rentavik_videoElement, which these
				// scripts never define.
				view.loadUrl("javascript:function rentavik_dispatchPlay() { " +
						"var rentavik_evt = document.createEvent('Event'); " +
						"rentavik_evt.initEvent('play', true, true); " +
						"return document.getElementById(rentavik_videoElement).dispatchEvent(rentavik_evt); }");
				view.loadUrl("javascript:function rentavik_dispatchTimeupdate() { " +
						"var rentavik_evt = document.createEvent('Event'); " +
						"rentavik_evt.initEvent('timeupdate', true, true); " +
						"return document.getElementById(rentavik_videoElement).dispatchEvent(rentavik_evt); }");

				view.loadUrl("javascript:function rentavik_dispatchEnded() { " +
						"var rentavik_evt = document.createEvent('Event'); " +
						"rentavik_evt.initEvent('ended', true, true); " +
						"return document.getElementById(rentavik_videoElement).dispatchEvent(rentavik_evt); }");

				// This seeds rentavik_videoDummy with zeros, so rentavik_videoDuration() and
				// rentavik_videoCurrentTime() return 0 before any playback.
				updateDataObject(0, 0);
				
				view.loadUrl("javascript:function rentavik_videoDuration() { " +
				             "return rentavik_videoDummy.duration; }");

				view.loadUrl("javascript:function rentavik_videoCurrentTime() { " +
				             "return rentavik_videoDummy.currentTime; }");

				view.loadUrl("javascript:function findVideoSrc() {" +
						"var rentavik_videoElementObject = document.getElementById(rentavik_videoElement);" +
           			 	    "if (rentavik_videoElementObject) {" +
           			 	    "var content = rentavik_videoElementObject.innerHTML," +
           			 	    "srcs = content.match(/src=(.+\")/);" +
           				    "if (srcs == null || srcs.length < 2) {" +
           			 	    "return rentavik_videoElementObject.src;" +
           			 	    "}" +
           				    "return srcs[1]; }" +
           			 	    "}");
			}
		});

	}

	@Override
	public void loadUrl(final String url) {
		// Every script is posted to the UI thread because the polling thread in onPrepared calls
		// this too. Runnables still queued after destroy() are skipped.
		post(new Runnable() {
			public void run() {
				if (!mIsDestroyed) {
					CustomHTML5VideoView.super.loadUrl(url);
				}
			}
		});
	}

	/**
	 * Whether this video is playing
	 * 
	 * @return boolean
	 */
	public boolean isPlaying() {
		return mVideoLayout != null && mVideoLayout.getVView().isPlaying();
	}

	/**
	 * Replaces WebView in its parent with the video layout filling the parent
	 */
	private void showVideoView() {

		// Remove current WebView
		mParent.removeView(this);

		// This requires mParent to be set; dispatchAction captures it right before the call.
		mParent.addView(mVideoLayout, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

	}

	/**
	 * Removes VideoView and replaces with back with current WebView.
	 */
	void hideVideoView() {
		if (mParent != null && mVideoLayout != null) {
			mParent.removeView(mVideoLayout);
			
			// re-attach the WebView if it is not in the parent
			if (this.getParent() == null) {
				mParent.addView(this);
			}
		}
		
	}

	/**
	 * Updates 'video' reference in the html page with correct data.  
	 * 
	 * @param duration full duration of the video 
	 * @param currentTime current time of the video
	 */
	void updateDataObject(int duration, int currentTime) {
		loadUrl("javascript:var rentavik_videoDummy = { \"duration\" : " + duration + ", \"currentTime\" : " + currentTime + "};");
	}

	/**
	 * Forward an event from JS
	 * Handles next actions:
	 *   - pVideo - starts a playing of the video
	 * 
	 * @param message company's message with data
	 */
	void dispatchAction(String message) {
		if (message.startsWith(PLAY)) {
			String videoUrl = getVideoUrl(message);
			if (videoUrl != null) {
				
				destroyVideoView();
				mVideoLayout = new VideoViewPane(getContext());
				mVideoLayout.createVideoLayout( this, this);

				mParent = (ViewGroup)this.getParent();
				showVideoView();
			
				VideoView vv = mVideoLayout.getVView();
				
				vv.setVideoPath(videoUrl);
				// The pane is attached before the path is set, so playback renders in a view that
				// is already on screen. Completion and back-press both go through
				// destroyVideoView(), which puts the WebView back.
				vv.start();
			}
		}
	}

	/**
	 * Retrieve a URL of a video from company's message; '="' is a splitter
	 * 
	 * @param message company's message with data
	 * @return url of the video
	 */
	private String getVideoUrl(String message) {
		// The message is "pVideo" + "=" + findVideoSrc(). For pVideo="clip.mp4" the split gives
		// ["pVideo", "clip.mp4\""], and the trailing quote is cut off. With no '="' there is no
		// tokens[1], so the index error is caught and null is returned. An empty second token also
		// fails at substring(0, -1) and returns null.
		String[] tokens = message.split(SPLITTER);
		String url = null;
		try {
			int len = tokens.length;
			if (len >= 2) {
				len = tokens[1].length();
			}
			url = tokens[1].substring(0, len-1);
		} catch (Exception ex) {
			url = null;
		}
		return url;
	}

	/**
	 * OnCompletion event on VideoView, that has a simple meaning 'video finished'
	 *  
	 *  @param mp instance of MediaPlayer
	 */
	public void onCompletion(MediaPlayer mp) {
		// The same 1000 ms fallback applies here. Reporting currentTime equal to duration before
		// 'ended' lets the page see playback as complete.
		int duration = mDuration == 0 ? 1000 : mDuration;
		updateDataObject(duration, duration);
		loadUrl("javascript:rentavik_dispatchTimeupdate();");
		loadUrl("javascript:rentavik_dispatchEnded();");
		mStopped = true;
		destroyVideoView();
	}

	/**
	 * OnPrepared event
	 * 
	 * @param mp instance of MediaPlayer
	 */
	public void onPrepared(MediaPlayer mp) {
		
		mVideoLayout.hideProgress();
		mStopped = false;
		
		// in a separate thread, send update events
		Thread t = new Thread(new Runnable() {
			// This polls once per second until the position reaches the duration, mStopped is set,
			// or the layout is cleared by destroyVideoView().
			public void run() {
				VideoViewPane pane = mVideoLayout;
				if (pane == null) {
					return;
				}
				mDuration = pane.getVView().getDuration();
				// An unknown duration of 0 becomes 1000 ms, so the "current < mDuration" check can
				// still end the loop.
				mDuration = (mDuration == 0) ? 1000 : mDuration;
				updateDataObject(mDuration, 0);
				loadUrl("javascript:rentavik_dispatchPlay();");
				while (!mStopped) {
					VideoViewPane layout = mVideoLayout;
					VideoView vv = layout != null ? layout.getVView() : null;
					if (vv == null) {
						break;
					}
					
					int current = vv.getCurrentPosition();
					if (current < mDuration) {
						updateDataObject(mDuration, current);
						loadUrl("javascript:rentavik_dispatchTimeupdate();");
					} else {
						mStopped = true;
					}
					sleep();
				}
			}
		});
		
		Utils.lowerThreadPriority(t);
		t.start();
	}

	@Override
	public void loadUrl(final String url, final Map<String, String> additionalHttpHeaders) {
		post(new Runnable() {
			public void run() {
				if (!mIsDestroyed) {
					CustomHTML5VideoView.super.loadUrl(url, additionalHttpHeaders);
				}
			}
		});
	}
	
	static void sleep() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException ex) {
		}
	}

	/**
	 * Destroys a presentation
	 */
	@Override
	public void destroy() {
		// The flag is set before super.destroy(), so loads posted earlier become no-ops.
		mIsDestroyed = true;
		destroyVideoView();
		super.destroy();
	}
	
	public void destroyVideoView() {
		// Setting mStopped ends the polling loop. The method tolerates a null layout, so repeated
		// calls from completion, pause, back and destroy are harmless.
		mStopped = true;
		hideVideoView();
		if (mVideoLayout != null) {
			mVideoLayout.getVView().stopPlayback();
			mVideoLayout.hideProgress();
		}
		mVideoLayout = null;
	}
	
	/**
	 * OnPause event on the activity
	 * 
	 * @param activity instance of Activity
	 */
	public void onPause(Activity activity) {
		// WebView.onPause() and onResume() are public only from API 11.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			onPause();
		}
		destroyVideoView();
	}

	
	/**
	 * OnDestroy event on the activity
	 * 
	 * @param activity instance of Activity
	 */
	public void onDestroy(Activity activity) {
		destroy();
	}

	/**
	 * OnResume event on the activity
	 * 
	 * @param activity instance of Activity
	 */
	public void onResume(Activity activity) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			onResume();
		}
	}

	/**
	 * Handle the onKey event in the activity (Back click stops the video)
	 * 
	 * @param activity instance of Activity
	 * @param keyCode the key
	 * @param event the key event
	 * @return boolean
	 */
	public boolean onKey(Activity activity, int keyCode, KeyEvent event) {
		// Back is consumed only while a video is playing; otherwise the activity handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			boolean isPlaying = isPlaying();
			if (isPlaying) {
				destroyVideoView();
				return true;
			}
		}

		return false;
	}
}
