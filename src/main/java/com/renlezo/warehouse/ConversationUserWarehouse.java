/*
 * Looks up the row that links one conversation to one user, through the ORMLite DAO taken from the
 * shared Warehouse database helper. The query must match both conversation_id and user_id, and the
 * first hit is returned. No match gives null, and so does an SQLException, which is also logged to
 * Crashlytics.
 */
package com.renlezo.warehouse;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.renlezo.model.ConversationUser;

import java.sql.SQLException;

import org.androidannotations.annotations.EBean;

@EBean
public class ConversationUserWarehouse {

	public ConversationUser getConversationUser(long conversationId, long userId){
		ConversationUser conversationUser = null;
		RuntimeExceptionDao<ConversationUser, Long> conversationUserDao = Warehouse.getInstance().getDatabaseHelper().getConversationUserRuntimeExceptionDao();
		
		try{
				QueryBuilder<ConversationUser, Long> queryBuilder = conversationUserDao.queryBuilder();
				queryBuilder.where().eq("conversation_id",conversationId).and().eq("user_id",userId);
				conversationUser = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
		
		return conversationUser;
	}
}
