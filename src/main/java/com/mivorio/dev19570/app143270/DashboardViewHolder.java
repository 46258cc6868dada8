/*
 * Per-row cache of a dashboard grid row's title, subtitle and thumbnail views, stored as the row
 * view's tag.
 */
package com.mivorio.dev19570.app143270;

import android.widget.ImageView;
import android.widget.TextView;

final class DashboardViewHolder {
  int position = 0;
  ImageView thumbnailView = null;
  TextView subtitleView = null;
  TextView titleView = null;
}
