/*
 * Fetches a user's timeline through twitter4j for TimelineTask, taking the screen name from the
 * first argument. The name is trimmed and stripped of leading '@' characters, the task's paging is
 * applied when it is set, and toResults turns the response into results. A TwitterException is
 * printed and passed to onError, which leaves a null timeline.
 */
package com.mivorio.dev19570.app143270;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import twitter4j.Paging;
import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;

final class UserTimelineTask
        extends TimelineTask {
    public UserTimelineTask(ConcurrentHashMap map, TimelineParams params, String consumerKey, String consumerSecret, String accessToken, String accessTokenSecret, Paging paging, boolean flag) {
        super(map, params, consumerKey, consumerSecret, accessToken, accessTokenSecret, paging, flag);
    }

    /**
     * Returns null when args is null. Otherwise the results always come from toResults, which gets
     * a null timeline when twitter is null, the task is cancelled or the request fails.
     */
    @Override
    public final List fetchTimeline(Twitter twitter, String... args) {
        List results = null;
        int i = 0;
        if (args != null) {
            String screenName = args[0];
            if ((screenName != null) && (!screenName.equals(""))) {
                screenName = screenName.trim();
                if (screenName != null) {
                    // strip leading '@' characters from the screen name
                    while (i < screenName.length() && screenName.charAt(i) == '@') {
                        i += 1;
                    }
                    // Example: "  @@ bob " trims to "@@ bob", i stops at 2 and the second trim
                    // gives "bob". A null or empty name is passed on unchanged.
                    screenName = screenName.substring(i).trim();
                }
            }
            ResponseList timeline;
            if (twitter != null && !isCancelled()) {
                try {
                    if (this.paging != null) {
                        timeline = twitter.getUserTimeline(screenName, this.paging);
                    } else {
                        timeline = twitter.getUserTimeline(screenName);
                    }
                } catch (TwitterException e) {
                    e.printStackTrace();
                    onError(e);
                    timeline = null;
                }
            } else {
                timeline = null;
            }
            results = toResults(timeline, twitter);
        }
        return results;
    }
}
