package com.mivorio.dev19570.app143270;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Grid of dashboard buttons, one cell per entry in activity_titles, each with a subtitle and a
 * thumbnail loaded off the UI thread.
 */
public final class DashboardGridAdapter extends BaseAdapter {
  protected final LayoutInflater inflater;
  private final Context context;
  private String[] titles;
  private String[] subtitles;
  private TypedArray typedArray;
  private int defaultColor;
  private Bitmap defaultThumb = null;

  protected int rowLayout;
  protected int thumbnailId;

  protected int subtitleId;

  protected int titleId;
  private ActivityIconLoader thumbLoader = null;

  public DashboardGridAdapter(Context context) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);

    // Initialize basic stuff.
    rowLayout = R.layout.mivorio_dashboard_buttongrid_row;

    thumbnailId = R.id.dashboard_thumbnail;
    titleId = R.id.dashboard_title;
    subtitleId = R.id.dashboard_subtitle;

    Resources resources = context.getResources();

    if (resources != null) {
      titles = resources.getStringArray(R.array.activity_titles);
      subtitles = resources.getStringArray(R.array.activity_subtitles);
      thumbLoader = new ActivityIconLoader(new LruDrawableCache(context), context);

      // Resources.getColor throws a NotFoundException if it can't find the specified color.
      try {
        // The same fallback color is used below when resources are unavailable.
        defaultColor = resources.getColor(R.color.secondary_color);
      } catch (Resources.NotFoundException e) {
        defaultColor = 0xFF0084C1;
      }
    } else {
      defaultColor = 0xFF0084C1;
    }
  }

  /**
   * Recycles TypedArray this class opens and shuts down thumbnail loader.
   */
  public final void release() {
    if (typedArray != null) {
      typedArray.recycle();
    }

    if (thumbLoader != null) {
      thumbLoader.recycleIcons();
    }
  }

  /**
   * Does nothing when the context or the loader is null.
   */
  public final void refreshResources(Context context) {
    if (context != null && thumbLoader != null) {
      Resources resources = context.getResources();

      if (resources != null) {
        thumbLoader.reloadIcons(resources);
      }
    }
  }

  @Override
  public final int getCount() {
    // Count comes from titles, so subtitles must have at least as many entries or getView indexes
    // past its end.
    return titles.length;
  }

  @Override
  public final Object getItem(int position) {
    // Cells have no data object; callers work from the position.
    return null;
  }

  @Override
  public final long getItemId(int position) {
    // Title indexes and item IDs match.
    return position;
  }

  @Override
  public final View getView(final int position, View convertView, ViewGroup parent) {
    // Set up the convertView.
    if (convertView == null) {
      // Passing the parent with false takes its layout params without attaching the view, which
      // the adapter view does itself.
      convertView = inflater.inflate(rowLayout, parent, false);

      if (convertView != null) {
        DashboardViewHolder viewHolder = new DashboardViewHolder();
        viewHolder.titleView = (TextView) convertView.findViewById(titleId);
        viewHolder.subtitleView = (TextView) convertView.findViewById(subtitleId);
        viewHolder.thumbnailView = (ImageView) convertView.findViewById(thumbnailId);
        // The holder is stored as the cell's tag, so recycled cells skip findViewById.
        convertView.setTag(viewHolder);
      }
    }

    // Update stuff in convertView.
    if (convertView != null) {
      DashboardViewHolder viewHolder = (DashboardViewHolder) convertView.getTag();

      if (viewHolder != null) {
        if (viewHolder.thumbnailView != null) {
          // Request the drawable that corresponds to this position.
          // Will return immediately if the thumbnail is already cached.
          TaggedImageCallback imageReceiver = new TaggedImageCallback(viewHolder.thumbnailView, position);

          // Initiate the tag of this item so we know which request matches the ImageView if we get a valid Drawable.
          viewHolder.thumbnailView.setTag(position);

          // The image view was tagged with this position so a late thumbnail for a recycled cell
          // can be told apart and ignored.
          ActivityIconLoader thumbLoader = this.thumbLoader;
          Drawable drawable = null;

          // A cached null counts as missing, so the thumbnail is requested again.
          if (!thumbLoader.cache.contains(position) || (drawable = thumbLoader.cache.get(position)) == null) {
            drawable = null;

            IconRequest loadRequest = new IconRequest(thumbLoader);
            loadRequest.index = position;
            loadRequest.callback = imageReceiver;
            // The request is queued before the worker check, so a newly started worker finds it.
            thumbLoader.queue.add(loadRequest);

            // Start processing pending thumbnail loads if we don't
            // already have a thread doing this work.
            if (thumbLoader.thread.getState() == Thread.State.NEW) {
              thumbLoader.thread.start();
            } else if (thumbLoader.thread.getState() == Thread.State.TERMINATED) {
              // A Thread can't be started twice, so a finished worker is replaced by a new Thread
              // over the same worker Runnable.
              thumbLoader.thread = new Thread(thumbLoader.loaderRunnable);
              thumbLoader.thread.start();
            }
          }

          if (drawable != null) {
            // We have a Drawable and can set it.
            viewHolder.thumbnailView.setImageDrawable(drawable);

            // Let the recipient that we've received this request so it doesn't get a new request if its position changes.
            viewHolder.thumbnailView.setTag(null);
          } else {
            // Worst case scenario - blank the imageView out.
            viewHolder.thumbnailView.setImageBitmap(null);
          }
        }

        if (viewHolder.subtitleView != null) {
          // position indexes subtitles directly, in step with titles.
          String subtitle = subtitles[position];
          viewHolder.subtitleView.setText(subtitle);

          // Hide subtitle view if we don't have anything in it.
          if (subtitle.equals("")) {
            viewHolder.subtitleView.setVisibility(View.GONE);
          } else {
            viewHolder.subtitleView.setVisibility(View.VISIBLE);
          }
        }

        if (viewHolder.titleView != null) {
          viewHolder.titleView.setText(titles[position]);
        }
      }
    }

    return convertView;
  }

  @Override
  public final boolean hasStableIds() {
    // Holds because ids equal positions and titles is only assigned in the constructor.
    return true;
  }
}
