/*
 * Fragment pager whose pages come from cursor rows. The page count is the cursor's row count,
 * subclasses build each fragment from the cursor moved to that row, and item ids are the rows' _id
 * values. instantiateItem records each created object against its row id in objectIds, and
 * destroyItem forgets it. getItemPosition maps that id through positionIds. A null cursor leaves
 * the adapter invalid, with zero pages.
 */
package com.mivorio.dev19570.app143270;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Set;

public abstract class CursorFragmentPagerAdapter extends FragmentPagerAdapter {
  protected Context context;
  protected Cursor cursor;
  protected boolean valid;
  protected int idColumn;

  protected HashMap objectIds = new HashMap();
  protected SparseIntArray positionIds;

  public CursorFragmentPagerAdapter(Context context, FragmentManager fragmentManager, Cursor cursor) {
    super(fragmentManager);

    boolean cursorPresent = (cursor != null);
    this.cursor = cursor;
    this.valid = cursorPresent;
    this.context = context;
    // getColumnIndexOrThrow raises IllegalArgumentException when the cursor has no _id column.
    this.idColumn = cursorPresent ? cursor.getColumnIndexOrThrow("_id") : -1;
  }

  public final Set getEntries() {
    return objectIds.entrySet();
  }

  public abstract Fragment getFragment(Cursor cursor);

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    objectIds.remove(object);
    super.destroyItem(container, position, object);
  }

  @Override
  public int getCount() {
    return valid ? cursor.getCount() : 0;
  }

  @Override
  public Fragment getItem(int position) {
    Fragment fragment = null;
    if (valid) {
      cursor.moveToPosition(position);
      fragment = getFragment(cursor);
    }
    return fragment;
  }

  @Override
  public long getItemId(int position) {
    long itemId;
    if (valid && cursor.moveToPosition(position)) {
      itemId = cursor.getInt(idColumn);
    } else {
      // Falls back to the base id when the cursor is invalid or the row is out of range.
      itemId = super.getItemId(position);
    }
    return itemId;
  }

  @Override
  public int getItemPosition(Object object) {
    int position = POSITION_NONE;
    Integer id = (Integer) objectIds.get(object);
    if ((id != null) && (positionIds != null)) {
      // Yields POSITION_NONE when positionIds is null or lacks the id; ViewPager then destroys and
      // recreates that page.
      position = positionIds.get(id, POSITION_NONE);
    }
    return position;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int pos) {
    if (!valid) {
      throw new IllegalStateException("this should only be called when the cursor is valid");
    }

    if (!cursor.moveToPosition(pos)) {
      throw new IllegalStateException("couldn't move cursor to position " + pos);
    }

    // Read while the cursor still sits on pos, because super.instantiateItem may call getItem and
    // the subclass's getFragment with this same cursor.
    Object rowId = cursor.getInt(idColumn);

    Object result = super.instantiateItem(container, pos);
    // When super returns an existing fragment, put replaces its recorded id.
    objectIds.put(result, rowId);
    return result;
  }
}
