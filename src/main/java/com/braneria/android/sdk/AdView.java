package com.braneria.android.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The AdView activity provides ad display functions for the Android SDK.
 */
public class AdView extends Activity implements View.OnKeyListener, View.OnTouchListener {
	/**
	 * Logger reference.
	 */
	public static final Logger2 log = new Logger2(AdView.class, Log.ERROR);
	
	/**
	 * Intent extra for initializing the boot calling.
	 */
	public static final String INTENT_EXTRA_BOOT_INIT = "bootInit";
	
	/**
	 * Intent extra for setting up the browser view.
	 */
	public static final String INTENT_EXTRA_BROWSER_WEB_VIEW_ID = "browserWebViewId";
	
	/**
	 * Intent extra for displaying a spinner.
	 */
	public static final String INTENT_EXTRA_SPINNER_MSG = "spinnerMsg";
	
	/**
	 * Intent extra for displaying an ad.
	 */
	public static final String INTENT_EXTRA_DISPLAY_AD = "displayAd";
	
	/**
	 * Intent extra for whether standard (app store like) actions should be
	 * displayed.
	 */
	public static final String INTENT_EXTRA_STD_ACTIONS = "stdActions";
	
	/**
	 * If not overridden, use this value for the Browser WebView ID.
	 */
	public static final int DEFAULT_BROWSER_WEB_VIEW_ID = 999;
	
	/**
	 * Singleton reference.
	 */
	private static AdView instance;
	
	/**
	 * True while the browser view is displayed.
	 */
	private boolean browserMode;
	
	/**
	 * Main layout for loading an ad.
	 */
	LinearLayout adLayout;
	
	/**
	 * Main layout for loading an ad.
	 */
	FrameLayout rootLayout;
	
	/**
	 * WebView object used to display ad content.
	 */
	CustomWebView displayWebView;
	
	/**
	 * WebView object used to browse to a different website
	 */
	private WebView browserView;
	
	/**
	 * Whether the standard action panel is enabled.
	 */
	private boolean stdActions;
	
	/**
	 * Parent activity reference used to return control to the calling
	 * application.
	 */
	private Activity parentActivity;
	
	/**
	 * Keeps track of our current requested orientation setting.
	 */
	private static int orientation = Configuration.ORIENTATION_PORTRAIT;
	
	/**
	 * Set once an orientation has been explicitly requested.
	 */
	private static boolean orientationLocked = false;
	
	/**
	 * Linear layout used to display a button panel.
	 */
	LinearLayout buttonPanel;

	/**
	 * Linear layout used to display the floating menu button.
	 */
	LinearLayout menuPanel;

	/**
	 * Map of registered buttons.
	 */
	private static LinkedHashMap actionButtons = new LinkedHashMap();
	
	/**
	 * Progress dialog shown as a spinner.
	 */
	private ProgressDialog spinner;
	
	/**
	 * Controller for handling fullscreen mode.
	 */
	FullscreenChromeClient chromeClient;
	
	/**
	 * Reference to the video content currently loaded.
	 */
	View customView;
	
	/**
	 * Video controller instance.
	 */
	VideoController videoController;
	
	/**
	 * Controller for the accelerometer.
	 */
	private AccelerometerController accelerometerController;
	
	/**
	 * Dismisses the progress spinner, if shown.
	 */
	final void dismissSpinner() {
		if(spinner != null) {
			spinner.dismiss();
			spinner = null;
		}
	}
	
	/**
	 * Returns the singleton instance.
	 */
	static AdView getInstance() {
		return instance;
	}
	
	/**
	 * Returns true if the action-button panel is visible; false otherwise.
	 */
	synchronized private boolean isButtonPanelVisible() {
		return buttonPanel != null && buttonPanel.getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		final int action = event.getAction();
		
		log.verbose("onKey(%d, %d)", keyCode, action);

		boolean result = false;
		if(action == KeyEvent.ACTION_DOWN) {
			result = onKeyDown(keyCode, event);
		}

		return result;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		log.verbose("onKeyDown(%d)", keyCode);
		
		boolean result = true;
		
		if(!browserMode && (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
			if(stdActions && (keyCode != KeyEvent.KEYCODE_BACK || !isButtonPanelVisible())) {
				toggleActionPanel();
			}
		} else {
			result = false;
		}
		
		return result;
	}
	
	@Override
	/**
	 * Hides the custom (fullscreen) view when the back key is released.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && customView != null && chromeClient != null) {
			chromeClient.onHideCustomView();
		}
		
		return false;
	}	
	
	final void setParentActivity(Activity activity) {
		parentActivity = activity;
	}
	
	final Activity getParentActivity() {
		return parentActivity;
	}
	
	@Override
	/**
	 * Override the default response to ensure the app doesn't go into portrait
	 * mode on a slider.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		log.verbose("onConfigurationChanged()");
		
		super.onConfigurationChanged(newConfig);
		
		if(browserMode) {
			updateScreenOrientation(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO);
		}
	}
	
	@Override
	/**
	 * Sets up the window and handles the launching intent.
	 */
	public void onCreate(Bundle savedInstanceState) {
		log.debug("onCreate(%s)", this);
		
		super.onCreate(savedInstanceState);
		
		if(instance != null) {
			instance.closeView();
		}
		
		instance = this;
		
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		GSSDKImpl sdk = GSSDKImpl.getInstance();
		if(sdk == null) {
			log.info("AdView resumed without GSSDK initialized.");
			closeView();
		} else {
			onNewIntent(getIntent());
		}
	}
	
	@Override
	/**
	 * Hides any custom (fullscreen) view when paused.
	 */
	public void onPause() {
		log.verbose("onPause()");
		super.onPause();
		
		if(chromeClient != null) {
			chromeClient.onHideCustomView();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		log.debug("onNewIntent()");
		
		updateScreenOrientation(false);
		dismissSpinner();
		
		if(intent == null) {
			closeView();
		} else if(intent.hasExtra(INTENT_EXTRA_BOOT_INIT)) {
			GSSDKImpl.getInstance().bootInit();
			closeView();
		} else if(intent.hasExtra(INTENT_EXTRA_BROWSER_WEB_VIEW_ID)) {
			if(!setupBrowserView(intent.getIntExtra(INTENT_EXTRA_BROWSER_WEB_VIEW_ID, DEFAULT_BROWSER_WEB_VIEW_ID))) {
				BridgeLib.clientExecJavascript("onBrowserDone()");
			}
		} else if(intent.hasExtra(INTENT_EXTRA_SPINNER_MSG)) {
			spinner = ProgressDialog.show(this, "", intent.getStringExtra(INTENT_EXTRA_SPINNER_MSG), true);
		} else if(intent.hasExtra(INTENT_EXTRA_DISPLAY_AD)) {
			// Set up the ad view; the extra tells whether to show the standard actions
			boolean showStdActions = intent.getBooleanExtra(INTENT_EXTRA_STD_ACTIONS, true);
			log.verbose("setupAdView(%b)", showStdActions);
			
			stdActions = showStdActions;
			browserMode = false;
			rootLayout = new FrameLayout(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			params.weight = 1.0f;
			rootLayout.setLayoutParams(params);
			
			adLayout = new LinearLayout(this);
			adLayout.setLayoutParams(params);
			adLayout.setOrientation(LinearLayout.VERTICAL);
			adLayout.setEnabled(true);
			adLayout.setClickable(true);
			rootLayout.addView(adLayout);
			
			videoController = new VideoController();
			
			// Central point to initialize web view for ad-rendering
			displayWebView = GSSDKImpl.getInstance().createDisplayWebView(this);
			displayWebView.addJavascriptInterface(this, "AdView");
			displayWebView.addJavascriptInterface(videoController, "VideoController");
			
			accelerometerController = new AccelerometerController(this, displayWebView);
			displayWebView.addJavascriptInterface(accelerometerController, "AccelerometerController");
			
			chromeClient = new FullscreenChromeClient(this);
			displayWebView.setWebChromeClient(chromeClient);
			
			displayWebView.setLayoutParams(params);
			displayWebView.setVerticalScrollBarEnabled(false);
			displayWebView.setHorizontalScrollBarEnabled(false);
			adLayout.addView(displayWebView);
			
			displayWebView.setOnKeyListener(this);
			displayWebView.setOnTouchListener(this);
			
			// Display the stylized "Menu" button over an ad
			long menuDelayTime = GSSDKImpl.getInstance().getBridge().getLongPropertyWithDefault("menuDelayTime", 5000L);
			if(menuDelayTime >= 0) {
				menuPanel = new LinearLayout(this);
				menuPanel.setBackgroundColor(Color.TRANSPARENT);
				menuPanel.setOrientation(LinearLayout.VERTICAL);
				menuPanel.setEnabled(true);
				menuPanel.setClickable(true);
				menuPanel.setVisibility(View.INVISIBLE);
				
				FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				menuParams.gravity = Gravity.BOTTOM;
				menuParams.setMargins(0, 0, 0, 0);
				menuPanel.setLayoutParams(menuParams);
				rootLayout.addView(menuPanel);
				
				final Button menuButton = new Button(this);
				menuButton.setText("Menu");
				menuButton.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
				menuButton.setGravity(Gravity.CENTER);
				menuButton.setClickable(true);
				menuButton.setPadding(18, 0, 18, 0);
				menuButton.setOnClickListener(new CloseClickListener(this));
				menuPanel.addView(menuButton);
				
				menuPanel.postDelayed(new FadeInRunnable(this), menuDelayTime);
			}
			
			setupButtonPanel(rootLayout);
			FrameLayout.LayoutParams buttonParams = (FrameLayout.LayoutParams)buttonPanel.getLayoutParams();
			buttonParams.gravity = Gravity.BOTTOM;
			
			setContentView(rootLayout);
			
			displayWebView.executeScript("try{internalDisplayAd();}catch(e){}");
		} else{
			log.warn("Unexpected intent: %s", intent);
		}
	}
	
	/**
	 * Returns true if loading the browser WebView is successful; false
	 * otherwise.
	 */
	synchronized private boolean setupBrowserView(int webViewId) {
		log.verbose("setupBrowserView(%d)", webViewId);
		
		WebView newWebView = GSSDKImpl.getInstance().getWebView(webViewId, true);
		if(newWebView == null) {
			log.error("unable to load WebView %s in browser view", webViewId);
			return false;
		}
		
		if(newWebView.getParent() != null) {
			((ViewGroup)newWebView.getParent()).removeAllViews();
		}
		
		newWebView.clearHistory();
		newWebView.clearFocus();
		newWebView.getSettings().setBuiltInZoomControls(true);
		
		browserMode = true;
		browserView = newWebView;
		
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setEnabled(true);
		linearLayout.setClickable(true);
		
		LinearLayout toolbarLayout = new LinearLayout(this);
		toolbarLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		toolbarLayout.setOrientation(LinearLayout.HORIZONTAL);
		toolbarLayout.setBackgroundColor(Color.GRAY);
		toolbarLayout.setEnabled(true);
		toolbarLayout.setClickable(true);

		Button doneButton = createButton("Done");
		doneButton.setEnabled(true);
		doneButton.setOnClickListener(new StopClickListener(this, newWebView));

		Button backButton = createButton("Back");
		backButton.setEnabled(false);
		backButton.setOnClickListener(new BackClickListener(this, newWebView));
		
		LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		barParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		
		ProgressBar bar = new ProgressBar(this);
		bar.setIndeterminate(true);
		bar.setLayoutParams(barParams);

		BrowserViewClient client = new BrowserViewClient(this, bar, backButton, newWebView);
		newWebView.setWebViewClient(client);
		
		if(newWebView.getProgress() == 100) {
			client.onPageFinished(newWebView, newWebView.getUrl());
		}

		toolbarLayout.addView(doneButton);
		toolbarLayout.addView(backButton);
		toolbarLayout.addView(bar);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		params.gravity = Gravity.CENTER;
		newWebView.setLayoutParams(params);
		newWebView.setVerticalScrollBarEnabled(true);
		newWebView.setHorizontalScrollBarEnabled(true);
		
		linearLayout.addView(toolbarLayout);
		linearLayout.addView(newWebView);
		setContentView(linearLayout);
		
		return true;
	}
	
	private Button createButton(String label) {
		final Button button = new Button(this);
		
		final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.leftMargin = 4;
		buttonParams.topMargin = 2;
		buttonParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		buttonParams.height = 45;

		button.setLayoutParams(buttonParams);
		button.setText(label);
		button.setGravity(Gravity.CENTER);
		button.setClickable(true);
		
		return button;
	}
	
	/**
	 * Render the animation to reveal or hide the action button panel.
	 */
	final synchronized void toggleActionPanel() {
		log.debug("toggleActionPanel()");
		
		if(buttonPanel != null) {
			if(buttonPanel.getVisibility() == View.INVISIBLE) {
				buttonPanel.setVisibility(View.VISIBLE);
				TranslateAnimation anim = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 1f , TranslateAnimation.RELATIVE_TO_SELF, 0f
				);
				anim.setDuration(100);
				buttonPanel.startAnimation(anim);
			} else {
				TranslateAnimation anim = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f , TranslateAnimation.RELATIVE_TO_SELF, 1f
				);
				anim.setDuration(100);
				buttonPanel.startAnimation(anim);
				buttonPanel.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Sets the new requested orientation and locks it to this one (so that when
	 * the user slides the keyboard open/closed it does not mess with the user
	 * ad experience).
	 * 
	 * @param newOrientation
	 *            The desired orientation. Must be one of
	 *            <code>Configuration.ORIENTATION_PORTRAIT</code> or
	 *            <code>Configuration.ORIENTATION_LANDSCAPE</code>.
	 * @throws IllegalArgumentException
	 *             if the <code>newOrientation</code> is not
	 *             <code>Configuration.ORIENTATION_PORTRAIT</code> or
	 *             <code>Configuration.ORIENTATION_LANDSCAPE</code>.
	 */
	static void setOrientation(int newOrientation) {
		log.verbose("setOrientation(%d)", newOrientation);
		if(newOrientation != Configuration.ORIENTATION_PORTRAIT && newOrientation != Configuration.ORIENTATION_LANDSCAPE)
			throw new IllegalArgumentException("Invalid orientation value: " + newOrientation);
		orientation = newOrientation;
		orientationLocked = true;
	}
	
	/**
	 * This method configures the screen orientation based on the current
	 * display state and the preferred display orientation.
	 * 
	 * @param isKeyboardOpen
	 *            true if the hardware keyboard is open.
	 */
	private void updateScreenOrientation(boolean isKeyboardOpen) {
		log.verbose("updateScreenOrientation(%b)", isKeyboardOpen);
		
		boolean sensorRotate = "true".equalsIgnoreCase(GSSDKImpl.getInstance().getBridge().getPropertyWithDefault("sensorRotate", "false"));
		if(sensorRotate) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			if(!orientationLocked) {
				// Since the device screen might be rotated before we get it, lets check our
				// actual orientation and rotate our view accordingly.
				orientation = getApplicationContext().getResources().getConfiguration().orientation;
			}
			if(isKeyboardOpen || orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}
	
	/**
	 * Saves this action to the new button panel.
	 */
	static void addActionButton(final String label, final String onClickScript) {
		log.debug("addActionButton(%s, %s)", label, onClickScript);
		
		synchronized(actionButtons) {
			actionButtons.put(label, onClickScript);
		}
	}
	
	/**
	 * Builds the button panel that will be used to display custom buttons
	 * added by the active app.
	 * 
	 * @param rootLayout
	 *            the layout the panel is added to.
	 */
	private void setupButtonPanel(FrameLayout rootLayout) {
		log.verbose("setupButtonPanel()");
		
		buttonPanel = new LinearLayout(this);
		buttonPanel.setBackgroundColor(Color.GRAY);
		buttonPanel.setOrientation(LinearLayout.VERTICAL);
		buttonPanel.setEnabled(true);
		buttonPanel.setClickable(true);
		buttonPanel.setVisibility(View.INVISIBLE);
		
		LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		menuParams.gravity = Gravity.BOTTOM;
		buttonPanel.setLayoutParams(menuParams);
		rootLayout.addView(buttonPanel);
		
		synchronized(actionButtons) {
			// Add default skip button if no others are configured
			if(actionButtons.size() == 0) {
				addActionButton("Skip", "onSkip()");
			}
			
			int buttonId = 0;
			for(Iterator iter = actionButtons.entrySet().iterator(); iter.hasNext();) {
				buttonId++;
				
				Map.Entry next = (Map.Entry)iter.next();
				final String label = (String)next.getKey();
				final String onClickScript = (String)next.getValue();
				
				final int topMargin = buttonId == 1 ? 16 : 8;
				final int bottomMargin = buttonId < actionButtons.size() ? 0 : 16;
				
				final Button button = new Button(this);

				final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				buttonParams.leftMargin = 8;
				buttonParams.rightMargin = 8;
				buttonParams.topMargin = topMargin;
				buttonParams.bottomMargin = bottomMargin;
				buttonParams.gravity = Gravity.CENTER;

				button.setLayoutParams(buttonParams);
				button.setText(label);
				button.setTextSize(TypedValue.COMPLEX_UNIT_PT, 10);
				button.setGravity(Gravity.CENTER);
				button.setClickable(true);
				button.setOnClickListener(new ButtonClickListener(this, label, onClickScript));

				buttonPanel.addView(button);
			}
		}
	}
	
	/**
	 * Clears all action buttons.
	 */
	static void clearActionButtons() {
		log.debug("clearActionButtons()");
		
		synchronized(actionButtons) {
			actionButtons.clear();
		}
	}

	final void closeView() {
		log.verbose("closeView()");
		
		if(browserView != null) {
			browserView.stopLoading();
			browserView = null;
		}
		
		if(accelerometerController != null) {
			accelerometerController.stop();
		}
		
		if(displayWebView != null) {
			displayWebView.stopLoading();
			displayWebView = null;
		}
		
		setResult(GSSDK.GS_ACTIVITY_RESULT);
		finish();
		
		if(parentActivity != null) {
			parentActivity = null;
		}
	}

	/**
	 * Simple OnTouchListener that responds to user input in our WebView object;
	 * triggers the menu button.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		log.verbose("onTouch()");
		
		boolean result = true;
		if(stdActions) {
			if(event.getAction() == MotionEvent.ACTION_UP) {
				toggleActionPanel();
			}
		} else {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Overrides the standard action button handler (used for default "Skip"
	 * functionality).
	 */
	public void setStdActions(boolean stdActions) {
		log.debug("setStdActions(%b)", stdActions);
		this.stdActions = stdActions;
	}
	
}
