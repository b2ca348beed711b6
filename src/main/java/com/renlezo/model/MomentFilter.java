package com.renlezo.model;

import com.crashlytics.android.Crashlytics;
import com.google.common.base.Joiner;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.renlezo.warehouse.Warehouse;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;

/**
 * Decides which moments to show, both in memory (matches) and as an ORMLite query (prepareQuery).
 * mEnabled stays false until a setter changes something, and until then matches() accepts every
 * moment.
 */
public class MomentFilter {
    private boolean mPublicFlag = true;
    private boolean mOwnFlag = true;
    private boolean mEnabled = false;
    private boolean mIsAfterSet = false;
    private boolean mIsBeforeSet = false;
    private Calendar mAfter;
    private Calendar mBefore;
    private ArrayList<String> mTags;
    private ArrayList<String> mHandles;
    private HashSet<Long> mPermissionGroups;
    private boolean mNoPermissionGroups;

    /**
     * Starts with every known permission group selected; the date bounds start at now but are
     * ignored until a setter marks them set.
     */
    private MomentFilter() {
            mAfter = GregorianCalendar.getInstance();
            mBefore = GregorianCalendar.getInstance();
            mTags = new ArrayList<String>();
            mHandles = new ArrayList<String>();
            mPermissionGroups = new HashSet<Long>();
            PermissionGroup.List groups = Warehouse.getInstance().getPermissionWarehouse().getGroups();
            for (PermissionGroup permissionGroup : groups) {
                mPermissionGroups.add(permissionGroup.getId());
            }
            // Fixed at construction: prepareQuery and matches skip the user restriction whenever
            // there were no groups then, even if groups are added later.
            mNoPermissionGroups = groups.isEmpty();
    }

    public static MomentFilter createTimelineFilter() {
        return new MomentFilter();
    }

    public static MomentFilter createMapFilter() {
        //one month on either side of today's date.
        MomentFilter filter = new MomentFilter();
        Calendar after = GregorianCalendar.getInstance();
        after.add(Calendar.MONTH, -1);
        Calendar before = GregorianCalendar.getInstance();
        before.add(Calendar.MONTH, 1);
        filter.setAfter(after);
        filter.setBefore(before);
        return filter;
    }

    public static MomentFilter createMapFilter(Moment moment) {
        //one week on either side of the moment's date.
        MomentFilter filter = new MomentFilter();
        Calendar after = new GregorianCalendar();
        Calendar before = new GregorianCalendar();
        after.setTime(moment.getDatetime());
        before.setTime(moment.getDatetime());
        after.add(Calendar.WEEK_OF_MONTH, -1);
        before.add(Calendar.WEEK_OF_MONTH, 1);
        filter.setAfter(after);
        filter.setBefore(before);
        return filter;
    }

    public PreparedQuery<Moment> getPreparedQuery() {
        return prepareQuery();
    }

    public Calendar getAfter() {
        return mAfter;
    }

    public void setAfter(Calendar after) {
        mAfter = after;
        mIsAfterSet = true;
        mEnabled = true;
    }

    public Calendar getBefore() {
        return mBefore;
    }

    public void setBefore(Calendar before) {
        mBefore = before;
        mIsBeforeSet = true;
        mEnabled = true;
    }

    public ArrayList<String> getTags() {
        return mTags;
    }

    public void setTags(ArrayList<String> tags) {
        mTags = tags;
        mEnabled = true;
    }

    public ArrayList<String> getHandles() {
        return mHandles;
    }

    public void setHandles(ArrayList<String> handles) {
        mHandles = handles;
        mEnabled = true;
    }

    public boolean getOwnFlag() {
        return mOwnFlag;
    }

    public void setOwnFlag(boolean ownFlag) {
        mOwnFlag = ownFlag;
        mEnabled = true;
    }

    public HashSet<Long> getPermissionGroups() {
        return mPermissionGroups;
    }

    public boolean getPublicFlag() {
        return mPublicFlag;
    }

    public void setPublicFlag(boolean publicFlag) {
        mPublicFlag = publicFlag;
        mEnabled = true;
    }

    public boolean isAfterSet() {
        return mIsAfterSet;
    }

    public boolean isBeforeSet() {
        return mIsBeforeSet;
    }

    public boolean isTagsSet() {
        return mTags.size() > 0;
    }

    public boolean isHandlesSet() {
        return mHandles.size() > 0;
    }

    public void addPermissionGroup(PermissionGroup permissionGroup) {
        // Adding a group already in the set leaves mEnabled as it was; removing always enables the
        // filter.
        mEnabled = mPermissionGroups.add(permissionGroup.getId()) || mEnabled;
    }

    public void removePermissionGroup(PermissionGroup permissionGroup) {
        mPermissionGroups.remove(permissionGroup.getId());
        mEnabled = true;
    }

    public boolean matches(Moment moment) {
        if (mEnabled == false)
            return true;
        if (isAfterSet()) {
            //moment needs to be GT after.
            if (mAfter.getTime().after(moment.getDatetime())) {
                return false;
            }
        }
        if (isBeforeSet()) {
            //moment needs to be LT before.
            if (mBefore.getTime().before(moment.getDatetime())) {
                return false;
            }
        }
        if (isTagsSet()) {
            //all of the tags in here need to be in the moment's tags.
            if (moment.getTags() == null || moment.getTags().size() <= 0) {
                return false;
            }
            // Substring match on the joined tags, so filter tag "art" also matches a moment tagged
            // "party".
            String tagString = Joiner.on(",").skipNulls().join(moment.getTags()).toLowerCase();
            for (String tag : mTags) {
                if (!tagString.contains(tag.toLowerCase())) {
                    return false;
                }
            }
        }
        if (isHandlesSet()) {
            //one of the handles in here needs to match the moment's user.
            if (moment.getUser() == null || moment.getUser().getHandle() == null) {
                return false;
            }
            String momentHandle = moment.getUser().getHandle().toLowerCase();
            boolean handleNotMatched = true;
            for (String testedHandle : mHandles) {
                if (momentHandle.equals(testedHandle.toLowerCase())) {
                    handleNotMatched = false;
                }
            }
            if (handleNotMatched) {
                return false;
            }
        }
        if (moment.isMine() && !getOwnFlag()) {
            //it's my moment, but I don't want my moments, so return false.
            return false;
        } else {
            //the moment passes if it's mine, in an enabled permission group, or public and public moments are shown.
            PermissionGroup permissionGroup = moment.getUser() == null ? null : moment.getUser().getPermission_group();
            if ((moment.isFromPublic() || moment.isMine() || mNoPermissionGroups || (permissionGroup != null && mPermissionGroups.contains(permissionGroup.getId())))) {
                //it's either from a public place, mine, or in a permission group you have enabled.
                if (moment.isFromPublic()) {
                    //based on our public flag.
                    return mPublicFlag;
                } else {
                    //it's my moment or its user is in one of your enabled permission groups.
                    return true;
                }
            } else {
                //it's not your moment and it's not a public moment, and it's not allowed in one of your permission groups.
                return false;
            }
        }
    }

    public PreparedQuery<Moment> prepareQuery() {
        try {
            QueryBuilder<Moment, Long> queryBuilder = Warehouse.getInstance().getDatabaseHelper().getMomentDao().queryBuilder();
            // Newest first, the same order as MomentDateComparator.
            queryBuilder.orderBy(Moment.DATETIME_FIELD_NAME, false);
            Where<Moment, Long> where = queryBuilder.where();
            int clauses = 0;
            // Allowed users are my own id (when mOwnFlag) plus friends whose friendship id is a
            // selected group; other users' public moments pass beside them when mPublicFlag.
            if (mNoPermissionGroups == false) {
                //deal with the user ids.
                HashSet<Long> userIds = new HashSet<>();
                User currentUser = Warehouse.getInstance().getCurrentUser();
                if (mOwnFlag) {
                    //add myself to the list of personal userids.
                    userIds.add(currentUser.getId());
                }
                for (Friend friend : Warehouse.getInstance().getFriendWarehouse().getFriends()) {
                    //add the friend as needed.
                    for (Long permissionGroupId : mPermissionGroups) {
                        if (friend.getFriendship_id().equals(permissionGroupId)) {
                            userIds.add(friend.getId());
                        }
                    }
                }
                where.in(Moment.USER_FIELD_NAME, userIds);
                if (mPublicFlag) {
                    where.eq(Moment.IS_PUBLIC_FIELD_NAME, true).and().ne(Moment.USER_FIELD_NAME, currentUser.getId());
                    where.or(2);
                }
                ++clauses;
            }

            if ((mOwnFlag == false) && mPermissionGroups.size() <= 0 && mPublicFlag == false) {
                //we have no permission groups selected and it is not my own moments and we're not showing public moments. All moments are filtered out in this circumstance. (The user has explicitly said no to all groups.)
                return Warehouse.getInstance().getDatabaseHelper().getMomentDao().queryBuilder().where().raw("1 == 2").prepare();
            }
            if (mHandles.size() > 0) {
                // Handles the warehouse doesn't know are dropped from the id set.
                HashSet<Long> userIds = new HashSet<>();
                for (String handle : mHandles) {
                    User user = Warehouse.getInstance().getUser(handle);
                    if (user != null) {
                        userIds.add(user.getId());
                    }
                }
                where.in(Moment.USER_FIELD_NAME, userIds);
                ++clauses;
            }
            if (mTags.size() > 0) {
                // Each tag adds four LIKE terms, so "art" matches tags_csv "art", "art,x", "x,art"
                // and "x,art,y" but not "party". LIKE wildcards inside a tag keep their meaning.
                int tagClauses = 0;
                for (String tag : mTags) {
                    //Tags are matched against the comma-separated tags_csv column.

                    //beginning of the string.
                    where.like(Moment.TAGS_CSV_FIELD_NAME, tag + ",%");

                    //end of the string.
                    where.or().like(Moment.TAGS_CSV_FIELD_NAME, "%," + tag);

                    //middle of the string
                    where.or().like(Moment.TAGS_CSV_FIELD_NAME, "%," + tag + ",%");

                    //whole string.
                    where.or().like(Moment.TAGS_CSV_FIELD_NAME, tag);
                    ++tagClauses;
                }
                // Each tag's four terms chain into one clause, so this ORs the per-tag clauses:
                // any one tag is enough here, while matches() needs all of them.
                if (tagClauses >= 2) {
                    where.or(tagClauses);
                }
                ++clauses;
            }
            // between is inclusive on both ends, matching the bounds in matches().
            if (mIsBeforeSet || mIsAfterSet) {
                if (mIsBeforeSet && mIsAfterSet) {
                    where.between(Moment.DATETIME_FIELD_NAME, mAfter.getTime(), mBefore.getTime());
                } else if (mIsAfterSet) {
                    where.ge(Moment.DATETIME_FIELD_NAME, mAfter.getTime());
                } else {
                    where.le(Moment.DATETIME_FIELD_NAME, mBefore.getTime());
                }
                ++clauses;
            }
            PreparedQuery<Moment> preparedQuery = null;
            // clauses counts the top-level clauses so and(clauses) joins exactly those; with none,
            // an always-true raw clause stands in for an empty where.
            switch (clauses) {
                case 0:
                    preparedQuery = where.raw("1 == 1").prepare();
                    break;
                case 1:
                    preparedQuery = where.prepare();
                    break;
                default:
                    where.and(clauses);
                    preparedQuery = where.prepare();
                    break;
            }
            return preparedQuery;
        } catch (SQLException e) {
            Crashlytics.logException(e);
        }
        // Callers get null when the query can't be built; the exception is logged to Crashlytics.
        return null;
    }
}
