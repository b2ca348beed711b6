/*
 * Declares the server's REST endpoints for Retrofit, which builds the implementation. Each method
 * maps to one HTTP verb and path, sends any @Body object as JSON through the Gson converter of the
 * spice service, and returns the parsed model. Request classes in the requests package get this
 * implementation through getService() and call one method each from loadDataFromNetwork. They pass
 * an Authorization value built by RenleZoSpiceService.wrapAuthToken. postToken and postUser take
 * no such header and return a TokenObject. Retrofit drops query values left null from the URL,
 * which is how the optional updated_at and before_datetime filters are left out.
 */
package com.renlezo.network;

import com.renlezo.model.Comment;
import com.renlezo.model.Conversation;
import com.renlezo.model.Friend;
import com.renlezo.model.Friendship;
import com.renlezo.model.Image;
import com.renlezo.model.Location;
import com.renlezo.model.Moment;
import com.renlezo.model.PermissionGroup;
import com.renlezo.model.Tag;
import com.renlezo.model.TokenObject;
import com.renlezo.model.User;
import com.renlezo.model.WrappedCommentForUpload;
import com.renlezo.model.WrappedConversationForUpload;
import com.renlezo.model.WrappedDeviceForUpload;
import com.renlezo.model.WrappedFriendForUpload;
import com.renlezo.model.WrappedLocation;
import com.renlezo.model.WrappedMomentForUpload;

import java.util.Map;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedOutput;

public interface RenleZoInterface {

    // //// Session Management //////
    @POST("/api/v1/tokens")
    public TokenObject postToken(@Body Map<String, String> creds);

    // //////////// Images ////////////
    @Multipart
    @POST("/media/image_upload")
    public Image postImage(@Header("Authorization") String authToken, @Part("image[file]") TypedOutput file);

    // //////// Device Management //////
    @POST("/api/v1/devices/")
    public Void registerDevice(@Header("Authorization") String authToken, @Body WrappedDeviceForUpload deviceToken);

    // //// Friend Management //////
    @GET("/api/v1/friends")
    public Friend.List getFriends(@Header("Authorization") String authToken,
                                  @Query("status") String status,
                                  @Query("updated_at") String updatedAfter);

    /**
     * Sends a WrappedFriendForUpload and gets back a Friendship rather than a Friend; updateFriend
     * takes the same body type.
     */
    @POST("/api/v1/friends")
    public Friendship postFriend(@Header("Authorization") String authToken, @Body WrappedFriendForUpload newFriend);

    /**
     * The {handle} segment is filled from handle. EditFriendRequest reads it from the body's own
     * friend, so the path and the body name the same friend.
     */
    @PUT("/api/v1/friends/{handle}")
    public Friendship updateFriend(@Header("Authorization") String authToken, @Path("handle") String handle, @Body WrappedFriendForUpload friendForUpload);


    // //// User Management //////
    @POST("/api/v1/users")
    public TokenObject postUser(@Body Map<String, String> newUser);

    /**
     * Like locations(), this declares no Authorization parameter, and it reads a single User
     * rather than a list.
     */
    @GET("/api/v1/user")
    public User user();

    // //// Conversation Management //////
    @GET("/api/v1/conversations")
    public Conversation.List getConversations(@Header("Authorization") String authToken, @Query("updated_at") String updatedAfter);

    /**
     * Posts a WrappedConversationForUpload. PostConversationRequest either takes a prepared
     * wrapper or builds one from a handle.
     */
    @POST("/api/v1/conversations")
    public Conversation postConversation(@Header("Authorization") String authToken, @Body WrappedConversationForUpload wrappedConversationForUpload);

    /**
     * The Long id is written into the path. The Void result carries no data, and
     * DeleteConversationRequest returns null after the call.
     */
    @DELETE("/api/v1/conversations/{id}")
    public Void deleteConversation(@Header("Authorization") String authToken, @Path("id") Long id);


    // //// Comment Management //////
    @POST("/api/v1/comments")
    public Comment postComment(@Header("Authorization") String authToken, @Body WrappedCommentForUpload wrappedCommentForUpload);

    // //// Moment Management //////
    @GET("/api/v1/moments")
    public Moment.List getMoments(@Header("Authorization") String authToken, @Query("updated_at") String updatedAfter);

    /**
     * Shares its path with getMoments but returns a Moment.PageOf. page and per_page are primitive
     * ints, so they are always sent, while updated_at and before_datetime are dropped when null.
     */
    @GET("/api/v1/moments")
    public Moment.PageOf getPagedMoments(@Header("Authorization") String authToken,
                                         @Query("page") int page,
                                         @Query("per_page") int per_page,
                                         @Query("updated_at") String updatedAfter,
                                         @Query("before_datetime") String beforeDatetime);

    /**
     * postMoment and updateMoment send the same WrappedMomentForUpload type; the update also names
     * the moment by id in the path.
     */
    @POST("/api/v1/moments")
    public Moment postMoment(@Header("Authorization") String authToken, @Body WrappedMomentForUpload wrappedMomentForUpload);

    @DELETE("/api/v1/moments/{id}")
    public Void deleteMoment(@Header("Authorization") String authToken, @Path("id") Long id);

    @PUT("/api/v1/moments/{id}")
    public Moment updateMoment(@Header("Authorization") String authToken, @Path("id") Long id, @Body WrappedMomentForUpload momentForUpload);

    // Bounding box given by its ne and sw corners
    @GET("/api/v1/public")
    public Moment.List getPublicMoments(@Header("Authorization") String authToken, @Query("ne") String neCoordPairString, @Query("sw") String swCoordPairString);

    // //// Location Management //////
    @GET("/api/v1/locations")
    public Location.List getLocations(@Header("Authorization") String authToken, @Query("updated_at") String updatedAfter);

    /**
     * Same path as getLocations, but with no Authorization parameter and no updated_at filter.
     */
    @GET("/api/v1/locations")
    public Location.List locations();

    /**
     * Sends a WrappedLocation and gets back the stored Location.
     */
    @POST("/api/v1/locations")
    public Location postLocation(@Header("Authorization") String authToken, @Body WrappedLocation wrappedLocation);


    // //// Permission Group Management //////
    @GET("/api/v1/permission_group")
    public PermissionGroup.List getPermissionGroups(@Header("Authorization") String authToken, @Query("updated_at") String updatedAfter);

    // //// Tag Management //////
    @GET("/api/v1/tags")
    public Tag.List getTags(@Header("Authorization") String authToken, @Query("updated_at") String updatedAfter);
}
