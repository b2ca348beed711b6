/*
 * Posts a new comment on a conversation and returns the stored Comment. The constructor packs the
 * text and conversation id into a WrappedCommentForUpload, and loadDataFromNetwork sends it with
 * the wrapped token.
 */
package com.renlezo.network.requests;

import android.util.Log;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.renlezo.model.Comment;
import com.renlezo.model.WrappedCommentForUpload;
import com.renlezo.network.RenleZoInterface;
import com.renlezo.network.RenleZoSpiceService;

public class PostCommentRequest extends RetrofitSpiceRequest<Comment, RenleZoInterface> {
    private final String TAG = "[TUO]" + PostCommentRequest.class.getSimpleName();

    private String mAuthToken;
    private WrappedCommentForUpload mWrappedCommentForUpload;

    public PostCommentRequest(String authToken, String commentText, Long conversationId) {
        super(Comment.class, RenleZoInterface.class);
        // The auth token is logged as ***, while the comment text and conversation id are logged
        // as given.
        Log.v(TAG, String.format("PostConversationRequest(%s, %s, %s)[Constructor]", "***", commentText, conversationId));
        mAuthToken = authToken;
        mWrappedCommentForUpload = new WrappedCommentForUpload(commentText, conversationId);
    }

    @Override
    public Comment loadDataFromNetwork() throws Exception {
        Log.v(TAG, "loadDataFromNetwork()");
        // The header value is built at load time, so token abc becomes Token token=abc.
        String wrappedAuthToken = RenleZoSpiceService.wrapAuthToken(mAuthToken);

        RenleZoInterface tuo = getService();
        return tuo.postComment(wrappedAuthToken, mWrappedCommentForUpload);
    }

}
