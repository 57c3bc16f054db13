/*
 * Adapts a cursor of search results to list rows for SearchDealsFragment, and loads each row's
 * image. getView inflates row_for_search_result, tags it with a SearchResultViewHolder and stores
 * the position. bindView uses that position to place the cursor with getSectionForPosition. It
 * then binds the holder and asks BitmapManager to load the image URL from cursor column 1 into the
 * holder's logo at the configured size.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.util.BitmapManager;

final class SearchResultsAdapter extends SectionCursorAdapter {

  final SearchDealsFragment fragment;
  private int selectedPosition = -1;
  /**
   * Written by getView and read by bindView, which has no position argument.
   */
  private int position;
  private BitmapManager imageLoader;
  private Activity activity;
  private int imageWidth;
  private int imageHeight;

  public SearchResultsAdapter(final SearchDealsFragment fragment,
      final Context context, final int flags) {
    super(context, null, flags);
    this.fragment = fragment;
    activity = (Activity) context;
    // BitmapManager is built on the fragment's activity, with the translucent tab background set
    // as its placeholder bitmap.
    imageLoader = new BitmapManager(fragment.getActivity());
    imageLoader.setPlaceholder(BitmapFactory.decodeResource(
        context.getResources(), R.drawable.tab_background_trans));
    // The target image size is read once from integer resources and reused for every row.
    imageWidth = context.getResources().getInteger(R.integer.image_width);
    imageHeight = context.getResources().getInteger(R.integer.image_height);
  }

  @Override
  public final View getView(final int position, View row_view,
      final ViewGroup parent) {
    this.position = position;

    if (row_view == null) {
      row_view = activity.getLayoutInflater().inflate(
          R.layout.row_for_search_result, null);
      final SearchResultViewHolder holder = new SearchResultViewHolder(row_view);
      row_view.setTag(holder);
    } else {
      row_view.getTag();
    }

    return super.getView(position, row_view, parent);
  }

  @Override
  public final View newView(final Context context, final Cursor cursor,
      final ViewGroup parent) {
    return null;
  }

  @Override
  public final void bindView(final View row_view, final Context context,
      final Cursor cursor) {
    if (row_view != null) {
      cursor.moveToPosition(getSectionForPosition(position));
      final SearchResultViewHolder holder = (SearchResultViewHolder) row_view
          .getTag();
      holder.setPositionAndViewType(position, selectedPosition);
      holder.bind(cursor, row_view);

      // Column 1 of the cursor given to this adapter must hold the image URL.
      String imageUrl = cursor.getString(1);
      imageLoader.display(imageUrl, holder.logo , imageWidth , imageHeight);
    }
  }

  @Override
  public final String getSectionTitle(final Object category) {
    // We don't care about categories here.
    return "";
  }

  public final void setSelectedPosition(final int position) {
    selectedPosition = position;
  }

}
