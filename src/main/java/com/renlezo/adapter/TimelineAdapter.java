/*
 * Feeds a list with moments read lazily from the local database through one shared iterator.
 * update starts an InitTask, which opens an iterator over the timeline filter's query off the UI
 * thread, counts its rows and clears the moment DAO's object cache. onPostExecute passes the
 * iterator and the count to onUpdateDone, which swaps them in and notifies the list. getItem moves
 * the iterator relative to the last row it read and caches each moment by position, and getView
 * fills a recycled row holder from that moment.
 */
package com.renlezo.adapter;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.renlezo.R;
import com.renlezo.model.Moment;
import com.renlezo.model.MomentFilter;
import com.renlezo.model.PermissionGroup;
import com.renlezo.view.transformation.CircleTransformation;
import com.renlezo.warehouse.Warehouse;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.HashMap;

public class TimelineAdapter extends BaseAdapter implements ListAdapter {

	/**
	 * Filled on demand by getItem and replaced with the iterator when an update is done, so
	 * positions from an earlier query are not reused.
	 */
	HashMap<Integer, Moment> mPositionToMomentMap = new HashMap<Integer, Moment>();
	/**
	 * The current open iterator; it is null until the first load finishes and is closed when a
	 * newer one replaces it.
	 */
	CloseableIterator<Moment> mMomentIterator;
	Context mContext;
	/**
	 * Screen size in pixels, read once in the constructor; its width sizes moment images.
	 */
	Point mDisplaySize;
	/**
	 * Row the iterator currently sits on, so getItem can move by a relative offset instead of from
	 * the start.
	 */
	int mIteratorPosition;
	int mCount = 0;
	InitTask mInitTask;
	/**
	 * Set when update is called while a load is pending or running; onUpdateDone consumes it to
	 * start exactly one more load.
	 */
	boolean mUpdateAgain;
	/**
	 * One circle transformation reused for every avatar load.
	 */
	Transformation mTransformation = new CircleTransformation();

	public TimelineAdapter(Context context) {
		super();
		mContext = context;
		mDisplaySize = getDisplaySize(context);
		// The first load starts at once, and getCount returns 0 until it finishes.
		update();
	}

	/**
	 * Starts a background reload unless one is pending or running. A call made during a running
	 * load is queued once: the load runs again when the running one is done.
	 */
	public void update() {
		// A task that exists and is PENDING or RUNNING only sets the flag, so repeated calls
		// during one load collapse into a single later reload.
		if (mInitTask == null
				|| mInitTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
			mInitTask = new InitTask();
			mInitTask.execute();
		} else {
			mUpdateAgain = true;
		}
	}

	/**
	 * Runs on the UI thread from onPostExecute. The iterator, cache, count and position are
	 * replaced together, so later offsets are measured from the new iterator.
	 */
	private void onUpdateDone(CloseableIterator<Moment> initialMomentIterator,
			int count) {
		try {
			mMomentIterator.close();
		} catch (NullPointerException exception) {
			// The first time there will be no object under 'mMomentIterator'.
		} catch (SQLException e) {
			Log.e("TimelineAdapter", "Exception Closing iterator", e);
			Crashlytics.logException(e);
		}
		mMomentIterator = initialMomentIterator;
		// A fresh map is needed because cached positions refer to rows of the old query.
		mPositionToMomentMap = new HashMap<Integer, Moment>();
		mCount = count;
		mIteratorPosition = 0;
		notifyDataSetChanged();
		if (mUpdateAgain) {
			// This runs inside onPostExecute, before the task counts as finished.
			mUpdateAgain = false;
			// Dropping the reference lets update start a new task instead of setting the flag
			// again.
			mInitTask = null;
			update();
		}
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Moment getItem(int position) {
		// A cached moment is returned without moving the iterator.
		Moment object = mPositionToMomentMap.get(position);

		if (object == null) {
			try {
				// With the iterator at row 3, a request for row 7 moves it by +4 and a request for
				// row 1 moves it by -2.
				object = mMomentIterator.moveRelative(position
						- mIteratorPosition);
				// Reloads the author's profile picture from its DAO so that its fields are filled
				// before the row is drawn.
				Warehouse.getInstance().getDatabaseHelper()
						.getImageRuntimeExceptionDao()
						.refresh(object.getUser().getProfilePic());
				// Position and cache are updated only after a successful move and refresh, so a
				// failed read leaves the offset base unchanged.
				mIteratorPosition = position;
				mPositionToMomentMap.put(position, object);
			} catch (SQLException e) {
				e.printStackTrace();
				// On SQLException null is returned and nothing is cached, so the next call for
				// that position reads again.
				object = null;
			}
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever the query result changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final Context context = parent.getContext();
		ViewHolder holder;

		// A recycled row already carries its holder in its tag, which is set below when the row is
		// first inflated.
		if (view != null) {
			holder = (ViewHolder) view.getTag();
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.layout_timeline_moment, parent,
					false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		}

		final Moment moment = getItem(position);

		// A row whose moment can't be read keeps its slot in the list but is hidden.
		if (moment == null) {
			view.setVisibility(View.INVISIBLE);
			Crashlytics.log("Null moment in TimelineAdapter");
		} else {
			// Visibility is reset because a recycled row may have been hidden for an earlier null
			// moment.
			view.setVisibility(View.VISIBLE);

			// Medium date with short time, in the default locale.
			holder.datetime.setText(DateFormat.getDateTimeInstance(
					DateFormat.MEDIUM, DateFormat.SHORT).format(
					moment.getDatetime().getTime()));

			holder.handle.setText(moment.getUser().getHandle());

			String avatarUrl = moment.getUser().getSmallProfilePic();
			Picasso.with(context).load(avatarUrl).transform(mTransformation)
					.into(holder.avatarImage);

			holder.momentText.setText(moment.getText());

			// Only the user's own moments show the groups they are shared with.
			if (moment.isMine()) {
				holder.permissionsLayout.setVisibility(View.VISIBLE);
				StringBuilder permissionGroupBuilder = new StringBuilder();
				// The connector is empty before the first group and ", " after it, so groups a, b
				// and c join as "a, b, c"; no groups gives an empty string.
				String connector = "";
				for (PermissionGroup pg : moment.getPermissionGroupList()) {
					permissionGroupBuilder.append(connector);
					connector = ", ";
					permissionGroupBuilder.append(pg.getGroup());
				}
				holder.permissions.setText(permissionGroupBuilder.toString());
			} else {
				holder.permissionsLayout.setVisibility(View.GONE);
			}

			// Recycled rows still hold the previous moment's tag views, so they are removed before
			// this moment's tags are added.
			holder.tagContainer.removeAllViews();
			for (String tag : moment.getTags()) {
				ViewGroup tagView = (ViewGroup) LayoutInflater.from(context)
						.inflate(R.layout.layout_tag, null);
				TextView textView = (TextView) tagView
						.findViewById(R.id.tv_tag);
				textView.setText(tag);
				holder.tagContainer.addView(tagView);
			}

			// Only the first image is shown, loaded from its bounded file URL.
			if (moment.hasImages()) {
				holder.momentImage.setVisibility(View.VISIBLE);

				int wantedWidth = mDisplaySize.x;
				String url = moment.getImages().iterator().next().getFile()
						.getBounded().getUrl();

				// Resized to the full screen width and 70% of it in height, then center-cropped; a
				// 1080 px wide screen gives 1080 x 756.
				Picasso.with(context).load(url)
						.placeholder(R.drawable.placeholder_image)
						.resize(wantedWidth, (int) (wantedWidth * 0.7))
						.centerCrop().into(holder.momentImage);
			} else {
				holder.momentImage.setVisibility(View.GONE);
			}
		}
		return view;
	}

	/**
	 * Returns the size of the display, in Pixels, as a point.
	 * 
	 * @param context
	 *            An activity context or some other context instance.
	 * @return Point with the size of the display
	 */
	private Point getDisplaySize(Context context) {
		// Fills a new Point with the default display's width in x and its height in y.
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	/**
	 * Holds the views of one inflated row; it is built once per new row and kept in the row's tag,
	 * so getView does not search the layout again.
	 */
	static class ViewHolder {

		@InjectView(R.id.datetime)
		TextView datetime;
		@InjectView(R.id.iv_avatar)
		ImageView avatarImage;
		@InjectView(R.id.iv_image)
		ImageView momentImage;
		@InjectView(R.id.handle)
		TextView handle;
		@InjectView(R.id.text)
		TextView momentText;
		@InjectView(R.id.permissions_layout)
		View permissionsLayout;
		@InjectView(R.id.permission_groups)
		TextView permissions;
		@InjectView(R.id.ll_tag_container)
		LinearLayout tagContainer;

		public ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	/**
	 * Loads the timeline off the UI thread; its own mCount carries the row count from
	 * doInBackground to onPostExecute.
	 */
	private class InitTask extends
			AsyncTask<Void, Void, CloseableIterator<Moment>> {
		int mCount = 0;

		@Override
		protected CloseableIterator<Moment> doInBackground(Void... params) {
			MomentFilter filter = Warehouse.getInstance().getMomentWarehouse()
					.getTimelineFilter();
			CloseableIterator<Moment> iterator = Warehouse.getInstance()
					.getDatabaseHelper().getMomentRuntimeExceptionDao()
					.iterator(filter.getPreparedQuery());
			// The raw cursor's getCount gives the total without reading every moment through the
			// iterator.
			AndroidDatabaseResults res = (AndroidDatabaseResults) iterator
					.getRawResults();
			mCount = res.getRawCursor().getCount();
			// Clearing the object cache keeps moments from the previous load from being handed
			// back by the new iterator.
			Warehouse.getInstance().getDatabaseHelper()
					.getMomentRuntimeExceptionDao().getObjectCache()
					.clearAll(); // Clear the cached moments.
			return iterator;
		}

		@Override
		protected void onPostExecute(CloseableIterator<Moment> momentIterator) {
			super.onPostExecute(momentIterator);
			// Runs on the UI thread, so the swap in onUpdateDone happens between getView calls,
			// not during one.
			onUpdateDone(momentIterator, mCount);
		}
	}

	/**
	 * When the adapter is collected, observers are told the data is invalid and the iterator's
	 * cursor is closed, with any exception ignored.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		this.notifyDataSetInvalidated();
		mMomentIterator.closeQuietly();
	}

}
