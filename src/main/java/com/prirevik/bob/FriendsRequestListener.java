package com.prirevik.bob;

import android.content.Context;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.prirevik.bob.auth.CompetitionMessage;
import com.prirevik.bob.auth.CompetitionRequest;
import com.prirevik.bob.auth.FacebookFriend;
import com.prirevik.bob.auth.Platform;
import com.prirevik.grunt.translate.GruntConnection;
import com.prirevik.grunt.translate.GruntListener;
import com.prirevik.grunt.translate.GruntMessage;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.LinkedList;

import org.acra.ErrorReporter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the Facebook friends response, sends the friends to the server as a CompetitionRequest,
 * then caches and applies the CompetitionMessage that comes back.
 */
final class FriendsRequestListener
  implements AsyncFacebookRunner.RequestListener
{
  final CompetitionMenu competitionMenu;

  FriendsRequestListener(CompetitionMenu competitionMenu)
  {
    this.competitionMenu = competitionMenu;
  }

  /**
   * Request failures are ignored, and no CompetitionRequest is sent for them.
   */
  public final void onMalformedURLException(MalformedURLException paramMalformedURLException, Object paramObject)
  {
  }

  public final void onIOException(IOException paramIOException, Object paramObject)
  {
  }

  public final void onFileNotFoundException(FileNotFoundException paramFileNotFoundException, Object paramObject)
  {
  }

  public final void onFacebookError(FacebookError paramFacebookError, Object paramObject)
  {
  }

  public final void onComplete(String paramString, Object paramObject)
  {
    try
    {
      // The expected shape is {"data":[{"id":..,"name":..},..]}. A missing key throws
      // JSONException, and then nothing is sent.
      JSONObject localJSONObject1 = new JSONObject(paramString);
      CompetitionRequest localCompetitionRequest = new CompetitionRequest();
      localCompetitionRequest.deviceId = this.competitionMenu.activity.getDeviceId3();
      localCompetitionRequest.platform = Platform.ANDROID;
      // An empty "data" array still sends a request, with an empty friends list.
      localCompetitionRequest.friends = new LinkedList();
      JSONArray localJSONArray = localJSONObject1.getJSONArray("data");
      for (int i = 0; i < localJSONArray.length(); i++)
      {
        JSONObject localJSONObject2 = localJSONArray.getJSONObject(i);
        FacebookFriend localFacebookFriend = new FacebookFriend();
        localFacebookFriend.id = localJSONObject2.getString("id");
        localFacebookFriend.name = localJSONObject2.getString("name");
        localCompetitionRequest.friends.add(localFacebookFriend);
      }
      this.competitionMenu.activity.getGruntClient().sendMessageWithListener(localCompetitionRequest, false, new GruntListener()
      {
        public final void onReceive(GruntConnection paramGruntConnection, GruntMessage paramGruntMessage)
        {
          final CompetitionMessage localCompetitionMessage = (CompetitionMessage)paramGruntMessage;
          try
          {
            // MODE_PRIVATE overwrites "competitionCache" with only the latest message.
            FileOutputStream localFileOutputStream = competitionMenu.activity.openFileOutput("competitionCache", Context.MODE_PRIVATE);
            try
            {
              // messageStream is also used for the leaderboard cache, so it is reset first to keep
              // earlier bytes out of this file.
              competitionMenu.messageStream.reset();
              localCompetitionMessage.writeAll(competitionMenu.messageStream);
              localFileOutputStream.write(competitionMenu.messageStream.toByteArray());
            }
            finally
            {
              localFileOutputStream.close();
            }
          }
          catch (IOException localIOException)
          {
            // A failed save is logged and reported silently. The competition is still applied
            // below.
            competitionMenu.activity.error("Compete", "Failed to save message: " + localCompetitionMessage.getFullName(), localIOException);
            ErrorReporter.getInstance().handleSilentException(localIOException);
          }
          competitionMenu.updateCompetition(localCompetitionMessage);
          // The connection is closed after its single response has been handled.
          paramGruntConnection.close();
        }
      }
      , CompetitionMessage.class);
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
    }
  }
}
