package com.prirevik.bob;

import android.content.Context;

import com.prirevik.bob.auth.LeaderboardMessage;
import com.prirevik.grunt.translate.GruntConnection;
import com.prirevik.grunt.translate.GruntListener;
import com.prirevik.grunt.translate.GruntMessage;

import java.io.FileOutputStream;
import java.io.IOException;

import org.acra.ErrorReporter;

/**
 * Handles the leaderboard response: it is cached to "leaderboardCache", then shown.
 */
final class LeaderboardResponseHandler
  implements GruntListener
{
  final CompetitionMenu competitionMenu;

  LeaderboardResponseHandler(CompetitionMenu competitionMenu)
  {
    this.competitionMenu = competitionMenu;
  }

  public final void onReceive(GruntConnection paramGruntConnection, GruntMessage paramGruntMessage)
  {
    final LeaderboardMessage localLeaderboardMessage = (LeaderboardMessage)paramGruntMessage;
    try
    {
      FileOutputStream localFileOutputStream = this.competitionMenu.activity.openFileOutput("leaderboardCache", Context.MODE_PRIVATE);
      try
      {
        // The buffer is shared with the competition cache, so it is reset to keep earlier bytes out
        // of this file.
        this.competitionMenu.messageStream.reset();
        localLeaderboardMessage.writeAll(this.competitionMenu.messageStream);
        localFileOutputStream.write(this.competitionMenu.messageStream.toByteArray());
      }
      finally
      {
        localFileOutputStream.close();
      }
    }
    catch (IOException localIOException)
    {
      // A failed save is only logged and reported. The leaderboard is still applied below.
      this.competitionMenu.activity.error("Compete", "Failed to save message: " + localLeaderboardMessage.getFullName(), localIOException);
      ErrorReporter.getInstance().handleSilentException(localIOException);
    }
    this.competitionMenu.updateLeaderboard(localLeaderboardMessage);
    // The connection is closed after its single response.
    paramGruntConnection.close();
  }
}
