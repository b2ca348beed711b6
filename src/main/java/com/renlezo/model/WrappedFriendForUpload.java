/*
 * Nests a friend payload under one friend field for upload; the no-argument constructor leaves it
 * null until setFriend is called.
 */
package com.renlezo.model;

public class WrappedFriendForUpload {

	private FriendForUpload friend;
	
	public WrappedFriendForUpload() {
		this(null);
	}
	
	public WrappedFriendForUpload(FriendForUpload friend) {
		this.friend = friend;
	}

	public FriendForUpload getFriend() {
		return friend;
	}

	public void setFriend(FriendForUpload friend) {
		this.friend = friend;
	}
	
}
