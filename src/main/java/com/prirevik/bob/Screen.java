/*
 * Names each screen, prompt and share view the app can switch between, grouped into main menus,
 * options, pause and share menus, plus the running game itself.
 */
package com.prirevik.bob;

// ==== SCREENS ==================================
public enum Screen {
	SPLASH,
	RATE_PROMPT,
	SHARE_PROMPT,
	LEADERBOARD_PROMPT,
    // main
    MAIN_MENU,
    LIKE,
    COMPETE_MENU,
    LEADERBOARD_MENU,
    TRIAL_MENU,
	COMPLETED_MENU,
	// options/lifeRings
	OPTIONS_MENU,
	LIFE_RINGS_MENU,
	MORE_GAMES_MENU,
    // pause menus
    PAUSE_MENU,
    RETRY_MENU,
	// share menus
	EMAIL,
	SMS,
	FACEBOOK,
	TWITTER,
	INTERSTITIAL,
    GAME,
	EXIT_PROMPT,
	ANDROID;
}
