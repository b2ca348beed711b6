/*
 * Nests comment text and a conversation id under one comment field, giving a body shaped
 * {"comment":{"text":…,"conversation_id":…}} when serialized by field name.
 */
package com.renlezo.model;

public class WrappedCommentForUpload {

	private InnerComment comment;

	public WrappedCommentForUpload() {
		this(null, null);
	}
	
	public WrappedCommentForUpload(String commentText, Long conversationId) {
		this.comment = new InnerComment();
		this.comment.text = commentText;
		this.comment.conversation_id = conversationId;
	}
	
	class InnerComment {
		String text;
		Long conversation_id;
	}

}
