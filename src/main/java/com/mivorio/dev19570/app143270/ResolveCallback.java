/*
 * Callback taking two raw Lists: a play queue and aggregated resolve results.
 */
package com.mivorio.dev19570.app143270;

import java.util.List;

public interface ResolveCallback {

    void onResults(List playQueue, List aggregatedResolveInfoList);
}
