/*
 * Keeps the local tags table in step with the server and serves it to callers, including as a
 * cursor for filtered lookups. sync pulls the full list when the table is empty and otherwise asks
 * only for tags updated after the newest local updated_at. Either request carries the current auth
 * token. Its listener stores the result, or hands the failure and that token to
 * Warehouse.handleSpiceException. getTagsCursor bypasses the DAO and runs a LIKE query on the
 * readable database.
 */
package com.renlezo.warehouse;

import android.database.Cursor;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renlezo.model.Tag;
import com.renlezo.model.tools.DatabaseHelper;
import com.renlezo.network.requests.TagListRequest;

import java.sql.SQLException;
import java.util.Date;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

@EBean
public class TagWarehouse {

    private DatabaseHelper getDatabaseHelper() {
        return Warehouse.getInstance().getDatabaseHelper();
    }

    private SpiceManager getSpiceManager() {
        return Warehouse.getInstance().getSpiceManager();
    }

    @Background(id = Warehouse.ID_SYNC)
    public void sync() {
        RuntimeExceptionDao<Tag, Long> dao = getDatabaseHelper().getTagRuntimeExceptionDao();
        Long tagCount = dao.countOf();
        // An empty table needs every tag. Otherwise only changes after the newest local updated_at
        // are requested, which keeps later syncs incremental.
        if (tagCount <= 0) {
            pullTags();
        } else {
            try {
                // Descending order on updated_at makes the first row the most recently updated
                // tag, and its date becomes the after argument.
                Tag lastTag = dao.queryBuilder().orderBy("updated_at", false).queryForFirst();
                Date last_update = lastTag.getUpdated_at();
                pullTags(last_update);
            } catch (SQLException e) {
                // A failed query is only logged, and no pull is started for this sync.
                Crashlytics.logException(e);
            }
        }
    }

    public Tag.List getTags() {
        Tag.List tags = new Tag.List();
        for (Tag t : getDatabaseHelper().getTagRuntimeExceptionDao().queryForAll()) {
            tags.add(t);
        }
        return tags;
    }

    @Background(id = Warehouse.ID_PULL)
    void pullTags() {
        String authToken = Warehouse.getInstance().getAuthWarehouse().getAuthToken();
        getSpiceManager().execute(new TagListRequest(authToken), new TagListListener(authToken));
    }

    @Background(id = Warehouse.ID_PULL)
    void pullTags(Date after) {
        String authToken = Warehouse.getInstance().getAuthWarehouse().getAuthToken();
        getSpiceManager().execute(new TagListRequest(authToken, after), new TagListListener(authToken));
    }

    @Background(id = Warehouse.ID_STORE)
    void storeTags(Tag.List tags) {
        for (Tag tag : tags) {
            tag.store();
        }
    }

    public Cursor getTagsCursor(CharSequence filter) {
        String filterString = "";
        if (filter != null) {
            filterString = filter.toString();
        }
        // The backslash is escaped first so that the backslashes added for % and _ are not
        // doubled. For example, "50%_a" becomes "50\%\_a" and the argument "%50\%\_a%", which
        // matches those characters literally anywhere in value. A null filter gives "%%", which
        // matches every tag with a non-null value.
        filterString = filterString.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        String[] args = {"%" + filterString + "%"};
        // id is aliased to _id because Android's CursorAdapter needs a column of that name.
        String query = "select id as _id, value from tags where value like ? ESCAPE '\\'";
        return Warehouse.getInstance().getDatabaseHelper().getReadableDatabase().rawQuery(query, args);
    }

    private class TagListListener implements RequestListener<Tag.List> {

        private String mAuthToken;

        public TagListListener(String authToken) {
            mAuthToken = authToken;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            Warehouse.getInstance().handleSpiceException(e, mAuthToken);
        }

        @Override
        public void onRequestSuccess(Tag.List tags) {
            storeTags(tags);
        }
    }
}
