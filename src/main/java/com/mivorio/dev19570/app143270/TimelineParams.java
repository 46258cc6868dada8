/*
 * Receives a timeline request's name, start date and query, and accepts the fetched results
 * together with a map, a flag and paging.
 */
package com.mivorio.dev19570.app143270;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import twitter4j.Paging;

public interface TimelineParams {
    String getName();

    void setName(String name);

    void setSince(Date date);

    void onResults(List results, HashMap map, boolean flag, Paging paging);

    void setQuery(String query);
}
