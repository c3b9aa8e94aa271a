/*
 * Builds and runs the competition screens: the trial and completed dialogs, a leaderboard alert
 * prompt, and two full-screen overlays (compete and leaderboard) that are layered onto the
 * activity once and then shown or hidden. The constructor inflates and wires every view, then
 * replays the private cache files "competitionCache" and "leaderboardCache" so the overlays have
 * content before any network reply. The show methods set the visible state, start asynchronous
 * requests (the Facebook friends list, a Grunt leaderboard request) whose handlers are given this
 * menu, and report the screen change to the activity. updateCompetition and updateLeaderboard
 * rebuild the overlay contents from a message and keep that message in package-level fields that
 * the listeners built here can reach through the menu.
 */
package com.prirevik.bob;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.prirevik.bob.auth.BobMessageFactory;
import com.prirevik.bob.auth.Challenger1Message;
import com.prirevik.bob.auth.CompetitionMessage;
import com.prirevik.bob.auth.LeaderboardMessage;
import com.prirevik.bob.auth.LeaderboardRequest;
import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.acra.ErrorReporter;

public final class CompetitionMenu
{
	/**
	 * Owning activity, used for screen tracking, error logging, private file access and the Grunt
	 * client.
	 */
	final GameActivity activity;
	final LayoutInflater inflater;
	/**
	 * The dialogs are built once in the constructor and only re-shown afterwards, so their views
	 * keep whatever backgrounds and text the last show call set.
	 */
	final Dialog trialDialog;
	final Dialog completedDialog;
	final Dialog promptDialog;
	/**
	 * Wraps the Facebook session passed to the constructor and runs Graph requests off the calling
	 * thread.
	 */
	final AsyncFacebookRunner facebookRunner;
	/**
	 * Taken from the activity and applied to every text view set up here, including each row
	 * inflated in updateCompetition.
	 */
	final Typeface typeface;
	
	/**
	 * Overlay added to the activity content at full size and started as GONE, so showing it is
	 * only a visibility change.
	 */
	private final View competeView;
	
	/**
	 * These four views live in the completed dialog and are filled on each showCompleted call.
	 */
	private final TextView yourNameView;
	private final TextView yourScoreView;
	private final TextView theirNameView;
	private final TextView theirScoreView;
	
	/**
	 * Views inside competeView that updateCompetition fills or hides section by section.
	 */
	private final TextView leaderboardPositionView;
	private final LinearLayout yourTurnLayout;
	private final LinearLayout theirTurnLayout;
	private final LinearLayout runnersLayout;
	
	private final View leaderboardView;
	
	/**
	 * Last message passed to updateCompetition, either from the cache or from a later call; null
	 * until one arrives.
	 */
	CompetitionMessage competition;
	/**
	 * Raw entry list from the last LeaderboardMessage; it is replaced before a new adapter is
	 * attached.
	 */
	List leaderboardEntries;
	
	/**
	 * These flags are set together with the overlay visibility in the show and hide methods, so
	 * they mirror what is on screen.
	 */
	private boolean competeShown;
	private boolean leaderboardShown;
	public final boolean getCompeteShown() { return this.competeShown; }
	public final boolean getLeaderboardShown() { return this.leaderboardShown; }
	
	/**
	 * One GruntOutputStream allocated with the menu and kept for its lifetime.
	 */
	final GruntOutputStream messageStream;
	/**
	 * Screen that opened the leaderboard prompt, kept on the menu so the prompt listeners, which
	 * get this menu, can reach it once the dialog closes.
	 */
	Screen pendingMenu;
	
	public final void showTrial(Screen fromScreen)
	{
		// There is no default branch, so any other bonus state leaves the trial view with the
		// background it had last. For example, SECOND shows the 2nd-try image.
		switch (GameActivity.bonusState)
		{
			case FIRST:
				this.trialDialog.findViewById(R.id.trial).setBackgroundResource(R.drawable.compete_match_1st_try);
				break;
			case SECOND:
				this.trialDialog.findViewById(R.id.trial).setBackgroundResource(R.drawable.compete_match_2nd_try);
				break;
			case THIRD:
				this.trialDialog.findViewById(R.id.trial).setBackgroundResource(R.drawable.compete_match_3rd_try);
				break;
		}
		
		this.trialDialog.show();
		
		this.activity.trackScreenChange(fromScreen, Screen.TRIAL_MENU);
	}
	
	public final void showCompleted(Screen fromScreen)
	{
		// GameActivity.levelResult must be set before this call, because its name and attempts are
		// read directly.
		this.yourNameView.setText(GameActivity.playerName);
		this.yourScoreView.setText(String.valueOf(GameActivity.bestLevelScore));
		this.theirNameView.setText(GameActivity.levelResult.name);
		this.theirScoreView.setText(String.valueOf(GameActivity.levelResult.attempts));
		
		// The comparison is strict, so a tie counts as a loss. For example, 12 against 12 shows
		// the better-luck header and the okay button.
		if (GameActivity.bestLevelScore > GameActivity.levelResult.attempts.intValue())
		{
			this.completedDialog.findViewById(R.id.completedHeader).setBackgroundResource(R.drawable.results_screen_success_header);
			this.completedDialog.findViewById(R.id.okButton).setBackgroundResource(R.drawable.results_screen_woot_button);
		}
		else
		{
			this.completedDialog.findViewById(R.id.completedHeader).setBackgroundResource(R.drawable.results_screen_better_luck_header);
			this.completedDialog.findViewById(R.id.okButton).setBackgroundResource(R.drawable.results_screen_okay_button);
		}
		
		this.completedDialog.show();
		
		this.activity.trackScreenChange(fromScreen, Screen.COMPLETED_MENU);
	}
	
	public final void showCompete(Screen fromScreen)
	{
		this.competeView.setVisibility(View.VISIBLE);
		this.competeShown = true;
		
		// The friends request runs asynchronously and this method returns at once. The reply goes
		// to FriendsRequestListener, which holds this menu.
		this.facebookRunner.request("me/friends", new FriendsRequestListener(this));
		
		this.activity.trackScreenChange(fromScreen, Screen.COMPETE_MENU);
	}
	
	public final void hideCompete()
	{
		this.competeShown = false;
		this.competeView.setVisibility(View.GONE);
	}
	
	public final void showLeaderboard(Screen fromScreen)
	{
		this.leaderboardView.setVisibility(View.VISIBLE);
		this.leaderboardShown = true;
		
		// The leaderboard is requested fresh on every show. The reply is decoded as a
		// LeaderboardMessage and handed to LeaderboardResponseHandler along with this menu.
		LeaderboardRequest request = new LeaderboardRequest();
		request.count = 50; // top 50
		// Offset 0 starts the page at the first rank.
		request.offset = 0;
		this.activity.getGruntClient().sendMessageWithListener(request, false, new LeaderboardResponseHandler(this), LeaderboardMessage.class);
		
		this.activity.trackScreenChange(fromScreen, Screen.LEADERBOARD_MENU);
	}
	
	public final void hideLeaderboard()
	{
		this.leaderboardShown = false;
		this.leaderboardView.setVisibility(View.GONE);
	}
	
	public final void showLeaderboardPrompt(Screen fromScreen, int position)
	{
		// Stored before the dialog shows, so the Yes, No and cancel listeners see the right
		// originating screen.
		this.pendingMenu = fromScreen;
		// The position fills the %s, so position 7 gives "You are #7 of the daily top 50 runners!
		// ...". This replaces the unformatted placeholder title set in the constructor.
		this.promptDialog.setTitle(String.format("You are #%s of the daily top 50 runners! Would you like to view your standing now?", position));
		this.promptDialog.show();
		
		this.activity.trackScreenChange(fromScreen, Screen.LEADERBOARD_PROMPT);
	}
	
	public CompetitionMenu(final GameActivity gameActivity, final Facebook facebook)
	{
		// Order matters here. The overlays are inflated and their child views are looked up before
		// the cache replay at the end, because updateCompetition and updateLeaderboard write into
		// those views.
		this.activity = gameActivity;
		this.facebookRunner = new AsyncFacebookRunner(facebook);
		this.messageStream = new GruntOutputStream();
		// Kept for updateCompetition, which inflates one row per challenger.
		this.inflater = (LayoutInflater)gameActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.typeface = gameActivity.getTypeface();
		
		// Create trial dialog
		this.trialDialog = new Dialog(gameActivity, R.style.DialogCustom);
		// Android requires window features to be requested before setContentView.
		this.trialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so the back key cannot dismiss it. It closes only through its button
		// listener.
		this.trialDialog.setCancelable(false);
		this.trialDialog.setContentView(R.layout.trial);
		
		// Trial button
		((Button)this.trialDialog.findViewById(R.id.startButton)).setOnClickListener(new TrialStartListener(this, gameActivity));
		
		// Create completed dialog
		this.completedDialog = new Dialog(gameActivity, R.style.DialogCustom);
		this.completedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.completedDialog.setCancelable(false);
		this.completedDialog.setContentView(R.layout.completed);
		
		this.yourNameView = (TextView)this.completedDialog.findViewById(R.id.yourName);
		this.yourNameView.setTypeface(this.typeface);
		this.theirNameView = (TextView)this.completedDialog.findViewById(R.id.theirName);
		this.theirNameView.setTypeface(this.typeface);
		this.yourScoreView = (TextView)this.completedDialog.findViewById(R.id.yourScore);
		this.yourScoreView.setTypeface(this.typeface);
		this.theirScoreView = (TextView)this.completedDialog.findViewById(R.id.theirScore);
		this.theirScoreView.setTypeface(this.typeface);
		
		// Ok button
		((Button)this.completedDialog.findViewById(R.id.okButton)).setOnClickListener(new CompletedOkListener(this, gameActivity));
		
		// Competition layout
		this.competeView = inflater.inflate(R.layout.compete, null, true);
		// Starts hidden, so the game screen shows until showCompete is called.
		this.competeView.setVisibility(View.GONE);
		// addContentView layers the overlay above the activity's existing content instead of
		// replacing it.
		gameActivity.addContentView(this.competeView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		// Leaderboard layout
		this.leaderboardView = inflater.inflate(R.layout.leaderboard, null, true);
		this.leaderboardView.setVisibility(View.GONE);
		gameActivity.addContentView(this.leaderboardView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		// Looked up in competeView, so the compete layout must define these ids or the casts below
		// see null.
		this.leaderboardPositionView = (TextView)this.competeView.findViewById(R.id.leaderboardPosition);
		this.leaderboardPositionView.setTypeface(this.typeface);
		this.yourTurnLayout = (LinearLayout)this.competeView.findViewById(R.id.yourTurn);
		this.theirTurnLayout = (LinearLayout)this.competeView.findViewById(R.id.theirTurn);
		this.runnersLayout = (LinearLayout)this.competeView.findViewById(R.id.runners);
		
		// Compete text fonts
    	((TextView)this.competeView.findViewById(R.id.leaderboardText)).setTypeface(this.typeface);
    	((TextView)this.competeView.findViewById(R.id.yourTurnText)).setTypeface(this.typeface);
    	((TextView)this.competeView.findViewById(R.id.theirTurnText)).setTypeface(this.typeface);
    	((TextView)this.competeView.findViewById(R.id.runnersText)).setTypeface(this.typeface);
    	((TextView)this.competeView.findViewById(R.id.inviteText)).setTypeface(this.typeface);
		
		// Leaderboard text fonts
    	((TextView)this.leaderboardView.findViewById(R.id.leaderboardText)).setTypeface(this.typeface);
		
		// Leaderboard button
		this.competeView.findViewById(R.id.leaderboardButton).setOnClickListener(new LeaderboardButtonListener(this));
		
		// Invite button
		this.competeView.findViewById(R.id.invite).setOnClickListener(new InviteButtonListener(this, facebook, gameActivity));
		
		// Leaderboard prompt
		this.promptDialog = new AlertDialog.Builder(gameActivity).setTitle("You are #%s of the daily top 50 runners! Would you like to view your standing now?").setIcon(0).setCancelable(true).setPositiveButton("Yes", new LeaderboardPromptYesListener(this, gameActivity, facebook)).setNegativeButton("No", new LeaderboardPromptNoListener(this, gameActivity)).setOnCancelListener(new LeaderboardPromptCancelListener(this, gameActivity)).create();
		
		// Load cached data
		try
    	{
    		// openFileInput throws FileNotFoundException when no cache exists yet. The outer catch
    		// swallows that, so a first run simply starts with the layout's default views.
    		FileInputStream competitionCacheStream = gameActivity.openFileInput("competitionCache");
    		
    		if (competitionCacheStream != null)
    		{
    			try
    			{
    				ByteArrayOutputStream competitionBufferStream = new ByteArrayOutputStream();
    				
    				// Reads the whole file into memory in 1024-byte chunks. read returns -1 only
    				// at end of file.
    				byte[] competitionBuffer = new byte[1024];
    				int competitionLength;
    				while ((competitionLength = competitionCacheStream.read(competitionBuffer)) != -1)
    				{
    					competitionBufferStream.write(competitionBuffer, 0, competitionLength);
    				}
    				
    				byte[] competitionMessages = competitionBufferStream.toByteArray();
    				
    				competitionBufferStream.close();
    			    
    				GruntInputStream competitionInputStream = new GruntInputStream(competitionMessages);
    				
    				// Messages are parsed in sequence, and any that are not a CompetitionMessage
    				// are skipped. If none is found, the compete views keep their layout defaults.
    				while (competitionInputStream.available() > 0)
    				{
    					GruntMessage message = BobMessageFactory.getInstance().readMessage(competitionInputStream);
    					if (message != null && message instanceof CompetitionMessage)
    					{
    						// We only need to process one
    						updateCompetition((CompetitionMessage)message);
    						break;
    					}
    				}
    				
    				competitionInputStream.close();
    			}
    			catch(IOException e)
    			{
    				// A cache that cannot be read is logged, reported silently, and deleted, so
    				// the next construction does not hit the same file.
    				this.activity.error("NetworkProvider", "Failed to read in stored messages", e);
    				ErrorReporter.getInstance().handleSilentException(e);
    				this.activity.deleteFile("competitionCache");
    			}
    			finally
    			{
    				// The file stream is closed on both the success and failure paths. An error on
    				// close is ignored because the data has already been consumed or abandoned.
    				try { competitionCacheStream.close(); } catch (IOException e) { /* Already read or failed */ }
    			}
    		}
    	}
    	catch (FileNotFoundException e) { /* Is ok... */ }
		
		// Handled separately from the competition cache, so a failure there does not stop the
		// leaderboard cache from loading.
		try
    	{
    		FileInputStream leaderboardCacheStream = gameActivity.openFileInput("leaderboardCache");
    		
    		if (leaderboardCacheStream != null)
    		{
    			try
    			{
    				ByteArrayOutputStream leaderboardBufferStream = new ByteArrayOutputStream();
    				
    				byte[] leaderboardBuffer = new byte[1024];
    				int leaderboardLength;
    				while ((leaderboardLength = leaderboardCacheStream.read(leaderboardBuffer)) != -1)
    				{
    					leaderboardBufferStream.write(leaderboardBuffer, 0, leaderboardLength);
    				}
    				
    				byte[] leaderboardMessages = leaderboardBufferStream.toByteArray();
    				
    				leaderboardBufferStream.close();
    			    
    				GruntInputStream leaderboardInputStream = new GruntInputStream(leaderboardMessages);
    				
    				// Stops at the first LeaderboardMessage. Other message types are skipped, and
    				// if none is found the list stays without an adapter.
    				while (leaderboardInputStream.available() > 0)
    				{
    					GruntMessage message = BobMessageFactory.getInstance().readMessage(leaderboardInputStream);
    					if (message != null && message instanceof LeaderboardMessage)
    					{
    						// We only need to process one
    						updateLeaderboard((LeaderboardMessage)message);
    						break;
    					}
    				}
    				
    				leaderboardInputStream.close();
    			}
    			catch(IOException e)
    			{
    				this.activity.error("NetworkProvider", "Failed to read in stored messages", e);
    				ErrorReporter.getInstance().handleSilentException(e);
    				// Same recovery as for the competition cache: log, report, and delete only
    				// this file.
    				this.activity.deleteFile("leaderboardCache");
    			}
    			finally
    			{
    				try { leaderboardCacheStream.close(); } catch (IOException e) { /* Already read or failed */ }
    			}
    		}
    	}
    	catch (FileNotFoundException e) { /* Is ok... */ }
	}
	
	void updateCompetition(final CompetitionMessage message)
	{
		// Stored first, so anything holding this menu sees the message whose rows are being built.
		this.competition = message;
		// One timestamp is shared by every row, so all relative times in a single update are
		// measured from the same instant.
		long currentTime = System.currentTimeMillis();
		
		// Leaderboard position
		
		if (message.leaderboardPosition.intValue() > 0)
		{
			// A positive position shows as "#N". Zero or less means unranked, and the view becomes
			// INVISIBLE, which keeps its space in the layout, unlike GONE.
			this.leaderboardPositionView.setText("#" + message.leaderboardPosition);
			this.leaderboardPositionView.setVisibility(View.VISIBLE);
		}
		else
		{
			this.leaderboardPositionView.setVisibility(View.INVISIBLE);
		}
		
		// Your turn section
		
		if (message.yourTurn.size() > 0)
		{
			this.yourTurnLayout.setVisibility(View.VISIBLE);
			this.competeView.findViewById(R.id.yourTurnHeader).setVisibility(View.VISIBLE);
			this.competeView.findViewById(R.id.yourTurnFooter).setVisibility(View.VISIBLE);
			// Clears the rows from the previous update before rebuilding. In the empty branch the
			// old rows are not removed, but the whole section is GONE.
			this.yourTurnLayout.removeAllViews();
			
			Iterator iterator = message.yourTurn.iterator();
		    while (iterator.hasNext())
		    {
		    	Challenger1Message challenger = (Challenger1Message)iterator.next();
		    	
				View row = this.inflater.inflate(R.layout.player_row, null);
				
				TextView nameTextView = (TextView)row.findViewById(R.id.playerName);
				nameTextView.setText(challenger.name);
				nameTextView.setTypeface(this.typeface);
				
				TextView highScoreTextView = (TextView)row.findViewById(R.id.highScore);
				// The highScore slot shows the challenger's level value.
				highScoreTextView.setText(String.valueOf(challenger.level));
				highScoreTextView.setTypeface(this.typeface);
				
				TextView timeTextView = (TextView)row.findViewById(R.id.time);
				// A start time ahead of the local clock shows "just now" instead of a future span.
				// Otherwise the text is an abbreviated span measured back from currentTime.
				timeTextView.setText((challenger.startTime.getTime() > currentTime ? "just now" : DateUtils.getRelativeTimeSpanString(challenger.startTime.getTime(), currentTime, 0, DateUtils.FORMAT_ABBREV_ALL)));
				timeTextView.setTypeface(this.typeface);
				
				// The score appears only when attempts is positive. Otherwise the score view keeps
				// its layout visibility.
				if (challenger.attempts.intValue() > 0)
				{
					TextView scoreTextView = (TextView)row.findViewById(R.id.score);
					scoreTextView.setText(String.valueOf(challenger.attempts));
					scoreTextView.setTypeface(this.typeface);
					scoreTextView.setVisibility(View.VISIBLE);
				}
				
				// The row listener is given only this menu, so the challenger travels on the row's
				// tag for the click to identify.
				row.setTag(challenger);
				row.setOnClickListener(new YourTurnRowListener(this));
				
				this.yourTurnLayout.addView(row);
		    }
		}
		else
		{
			this.yourTurnLayout.setVisibility(View.GONE);
			this.competeView.findViewById(R.id.yourTurnHeader).setVisibility(View.GONE);
			this.competeView.findViewById(R.id.yourTurnFooter).setVisibility(View.GONE);
		}
		
		// Their Turn Section
		
		if (message.theirTurn.size() > 0)
		{
			this.theirTurnLayout.setVisibility(View.VISIBLE);
			this.competeView.findViewById(R.id.theirTurnHeader).setVisibility(View.VISIBLE);
			this.competeView.findViewById(R.id.theirTurnFooter).setVisibility(View.VISIBLE);
			this.theirTurnLayout.removeAllViews();
			
			Iterator iterator = message.theirTurn.iterator();
		    while (iterator.hasNext())
		    {
		    	Challenger1Message challenger = (Challenger1Message)iterator.next();
		    	
				View row = this.inflater.inflate(R.layout.player_row, null);
				
				TextView nameTextView = (TextView)row.findViewById(R.id.playerName);
				nameTextView.setText(challenger.name);
				nameTextView.setTypeface(this.typeface);
				
				TextView highScoreTextView = (TextView)row.findViewById(R.id.highScore);
				highScoreTextView.setText(String.valueOf(challenger.level));
				highScoreTextView.setTypeface(this.typeface);
				
				TextView timeTextView = (TextView)row.findViewById(R.id.time);
				timeTextView.setText((challenger.startTime.getTime() > currentTime ? "just now" : DateUtils.getRelativeTimeSpanString(challenger.startTime.getTime(), currentTime, 0, DateUtils.FORMAT_ABBREV_ALL)));
				timeTextView.setTypeface(this.typeface);
				
				TextView scoreTextView = (TextView)row.findViewById(R.id.score);
				// In their-turn rows the score slot holds the challenger's rank, and it is always
				// shown.
				scoreTextView.setText(String.valueOf(challenger.rank));
				scoreTextView.setTypeface(this.typeface);
				scoreTextView.setVisibility(View.VISIBLE);
				
				// The arrow is hidden and no click listener is set, so these rows are not
				// tappable, although each still carries its challenger as a tag.
				row.findViewById(R.id.arrow).setVisibility(View.INVISIBLE);
				
				row.setTag(challenger);
				
				this.theirTurnLayout.addView(row);
		    }
		}
		else
		{
			this.theirTurnLayout.setVisibility(View.GONE);
			this.competeView.findViewById(R.id.theirTurnHeader).setVisibility(View.GONE);
			this.competeView.findViewById(R.id.theirTurnFooter).setVisibility(View.GONE);
		}
		
		// Daily Runners Section
		
		if (message.runners.size() > 0)
		{
			this.runnersLayout.setVisibility(View.VISIBLE);
			this.competeView.findViewById(R.id.runnersHeader).setVisibility(View.VISIBLE);
			this.competeView.findViewById(R.id.runnersFooter).setVisibility(View.VISIBLE);
			this.runnersLayout.removeAllViews();
			
			Iterator iterator = message.runners.iterator();
		    while (iterator.hasNext())
		    {
		    	Challenger1Message challenger = (Challenger1Message)iterator.next();
				
		    	View row = this.inflater.inflate(R.layout.player_row, null);
				
				TextView nameTextView = (TextView)row.findViewById(R.id.playerName);
				nameTextView.setText(challenger.name);
				nameTextView.setTypeface(this.typeface);
				
				TextView highScoreTextView = (TextView)row.findViewById(R.id.highScore);
				highScoreTextView.setText(String.valueOf(challenger.level));
				highScoreTextView.setTypeface(this.typeface);
				
				TextView timeTextView = (TextView)row.findViewById(R.id.time);
				timeTextView.setText((challenger.startTime.getTime() > currentTime ? "just now" : DateUtils.getRelativeTimeSpanString(challenger.startTime.getTime(), currentTime, 0, DateUtils.FORMAT_ABBREV_ALL)));
				timeTextView.setTypeface(this.typeface);
				
				// Both scores show only when attempts and rank are positive. Rank is labelled as
				// your score and attempts as their score. Otherwise the row offers the challenge
				// control.
				if (challenger.attempts.intValue() > 0 && challenger.rank.intValue() > 0)
				{
					TextView yourScoreTextView = (TextView)row.findViewById(R.id.yourScore);
					yourScoreTextView.setText("your score: " + challenger.rank);
					yourScoreTextView.setTypeface(this.typeface);
					yourScoreTextView.setVisibility(View.VISIBLE);
					
					// For example, attempts 30 and rank 25 mark the row as lost. When attempts is
					// less than or equal to rank, the layout's default bubble and image remain.
					if (challenger.attempts.intValue() > challenger.rank.intValue())
					{
						yourScoreTextView.setBackgroundResource(R.drawable.list_score_bubble_lose);
						((ImageView)row.findViewById(R.id.winLost)).setBackgroundResource(R.drawable.lost_text);
					}
					
					TextView theirScoreTextView = (TextView)row.findViewById(R.id.theirScore);
					theirScoreTextView.setText("their score: " + challenger.attempts);
					theirScoreTextView.setTypeface(this.typeface);
					theirScoreTextView.setVisibility(View.VISIBLE);
				}
				else
				{
					row.findViewById(R.id.challenge).setVisibility(View.VISIBLE);
				}
				
				row.setTag(challenger);
				// Runner rows share a listener type that receives this menu, and the tapped
				// challenger comes from the row tag.
				row.setOnClickListener(new RunnerRowListener(this));
				
				this.runnersLayout.addView(row);
		    }
		}
		else
		{
			this.runnersLayout.setVisibility(View.GONE);
			this.competeView.findViewById(R.id.runnersHeader).setVisibility(View.GONE);
			this.competeView.findViewById(R.id.runnersFooter).setVisibility(View.GONE);
		}
	}
	
	void updateLeaderboard(final LeaderboardMessage message)
	{
		// The entries are assigned before the adapter is built, so an adapter that reads them
		// through this menu sees the new list.
		this.leaderboardEntries = message.entries;
		
		ListView leaderboard = (ListView)this.leaderboardView.findViewById(R.id.leaderboard);
		// A fresh adapter is attached on every update instead of refreshing the old one, so the
		// list rebinds from the current entries.
		leaderboard.setAdapter(new LeaderboardAdapter(this));
	    leaderboard.setOnItemClickListener(new LeaderboardItemListener(this));
	}
}
