/*
 * Nests conversation data under one conversation field: either a handle string, or a moment id
 * with an optional public flag. The public flag is set only when true and otherwise stays null, so
 * a serializer that skips nulls leaves it out, e.g. (7, false) yields only moment_id 7.
 */
package com.renlezo.model;

public class WrappedConversationForUpload {

	InnerConversation conversation;

	public WrappedConversationForUpload(String handle) {
		this.conversation = new InnerConversation(handle);
	}

	public WrappedConversationForUpload(long momentId, boolean is_public) {
		if (is_public) {
			this.conversation = new InnerConversation(momentId, is_public);
		} else {
			this.conversation = new InnerConversation(momentId);
		}
	}

	class InnerConversation {
		private String handles;
		private Long moment_id;
		private Boolean is_public;

		public InnerConversation(String handle) {
			this.handles = handle;
		}

		public InnerConversation(long momentId) {
			this.moment_id = momentId;
		}

		public InnerConversation(long momentId, boolean is_public) {
			this.moment_id = momentId;
			this.is_public = is_public;
		}
	}

}
