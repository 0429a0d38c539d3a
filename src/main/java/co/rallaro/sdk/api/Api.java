package co.rallaro.sdk.api;

import co.rallaro.sdk.api.user.UserJsonResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Api {
  /**
   * Version path prefix. None of the paths in this interface include it, so requests go to
   * whatever path the base URL already carries.
   */
  String v1API = "v1/";

  /* Health endpoints */

  /**
   * Uses a POST to send health data for the given id.
   */
  @POST("health/{id}")
  Call<HealthResponse> postHealth(@Path("id") String id, @Body HealthRequest request);

  /* User endpoints */

  // User-specific

  /**
   * Allows retrieval of the current user details.
   */
  @GET("me")
  Call<UserJsonResponse> getUser();

  /**
   * Allows updates to the user profile.
   */
  @PATCH("me")
  Call<UserJsonResponse> updateUser(@Body UserRequest user);

  /**
   * Send a PATCH to send the user's public key.
   */
  @PATCH("me/sessions/current")
  Call<Void> updatePublicKey(@Body PublicKeyRequest publicKey);

  /**
   * Send a POST to trigger a test notification be sent.
   */
  @POST("me/notify")
  Call<Void> sendTestNotification(@Body AlertRequest request);


  /* Presence endpoints */

  /**
   * Uses a POST request to resolve the presence for the given id.
   *
   * @param connectId id of the presence being resolved
   * @param apdm      value of the apdm1 query parameter
   * @param data      request payload object
   * @return presence object in response body
   */
  @POST("presence/{id}")
  Call<Presence> resolvePresence(@Path("id") String connectId,
                                 @Query("apdm1") String apdm,
                                 @Body PresenceRequest data);

  /**
   * Sends a POST request which returns the presence entity of the current user.
   */
  @POST("presence")
  Call<Presence> refreshSelfPresence();

  /**
   * Uses a POST request to fetch the tokens for the given presence id.
   */
  @POST("presence/{id}/token")
  Call<TokensResponse> getTokens(@Path("id") String id,
                                 @Body TokensRequest tokensRequest);

  /* Fixture endpoints */

  /**
   * Uses a GET to retrieve a single fixture instance given its ID.
   */
  @GET("fixtures/{fixtureId}")
  Call<Fixture> getFixture(@Path("fixtureId") String fixtureId);

  /**
   * Deletes the fixture with the given ID.
   */
  @DELETE("fixtures/{fixtureId}")
  Call<Void> deleteFixture(@Path("fixtureId") String fixtureId);

  /**
   * Uses a PATCH to update configurable details for a given fixture.
   */
  @PATCH("fixtures/{fixtureId}")
  Call<Fixture> updateFixture(@Path("fixtureId") String fixtureId, @Body FixtureRequest fixture);

  /**
   * Uses a PATCH to disable auto-unlock commands for a given fixture.
   */
  @PATCH("fixtures/{fixtureId}")
  Call<Void> disableAutoUnlock(@Path("fixtureId") String fixtureId, @Body CommandRequest command);

  /**
   * Uses a PATCH to save an auto-unlock range for a given fixture.
   */
  @PATCH("fixtures/{fixtureId}")
  Call<Void> saveRange(@Path("fixtureId") String fixtureId, @Body CommandRequest command);

  /**
   * Uses a POST to create a fixture in the given org.
   */
  @POST("orgs/{orgId}/fixtures")
  Call<Fixture> postFixture(@Path("orgId") String orgId, @Body FixtureRequest fixture);

  /* History endpoints */

  /**
   * Gets the list of HistoryEntrys of the trigger, range-enter and range-exit types.
   */
  @GET("events?types=trigger,range-enter,range-exit")
  Call<List<HistoryEntry>> getTimeline();

  /**
   * Uses a POST to create a new history entry.
   */
  @POST("events")
  Call<HistoryEntry> postHistoryEntry(@Body HistoryEntry entry);

  /* Org endpoints */

  /**
   * Creates a new Org for the current user.
   * Returns: An instance of the created Org.
   */
  @POST("orgs")
  Call<Org> createOrg(@Body CreateOrgRequest request);

  /**
   * Allows updates to the org display name
   */
  @PATCH("orgs/{orgId}")
  Call<Org> updateOrgName(@Path("orgId") String orgId, @Body OrgRequest orgUpdate);

  /* Org Members endpoints */

  /**
   * Gets the current user's organisations.
   */
  @GET("orgs")
  Call<OrgsResponse> getOrgs();

  /**
   * Loads a list of organisation members.
   */
  @GET("orgs/{orgId}/members")
  Call<OrgMemberResponse> getOrgMembers(@Path("orgId") String orgId);

  /**
   * Adds a user to an organisation.
   */
  @PUT("orgs/{orgId}/members/{userId}")
  Call<OrgMember> addOrgMember(@Path("orgId") String orgId, @Path("userId") String userId);

  /**
   * Removes a user from an organisation.
   */
  @DELETE("orgs/{orgId}/members/{userId}")
  Call<Void> deleteOrgMember(@Path("orgId") String orgId, @Path("userId") String userId);

  /**
   * Requests the objects of the given org for pre-loading into the SDK.
   */
  @POST("orgs/{orgId}/prefetch")
  Call<PreFetchResponse> preFetchOrg(@Path("orgId") String orgId,
                                     @Body PreFetchRequestBody body,
                                     @Query("limit") int limit,
                                     @Query("apdm1") String apdm);

  /* Group Members endpoints */
  /**
   * Returns: The current user's groups.
   */
  @GET("groups")
  Call<GroupsResponse> getGroups();

  /**
   * Returns: A list of the group's members' details.
   */
  @GET("groups/{groupId}/members")
  Call<GroupMembersResponse> getGroupMembers(@Path("groupId") String groupId);

  /**
   * Adds the specified user to the group with the given ID.
   */
  @PUT("groups/{groupId}/members/{userId}")
  Call<Void> addGroupMember(@Path("groupId") String groupId, @Path("userId") String id);

  /**
   * Removes the specified user from the group with the given ID.
   */
  @DELETE("groups/{groupId}/members/{userId}")
  Call<Void> deleteGroupMember(@Path("groupId") String groupId, @Path("userId") String id);
}
