/*
 * Reads and updates user settings. Floor and interest-group lists are fetched with get, while the
 * default floor and group subscriptions are posted as JSON bodies built by toJsonPayload. Each
 * call builds its URL from the endpoint name alone, with null params. Each call also returns its
 * result through the caller's ResponseCallback, typed by a ServerResponseModel token.
 */
package com.dalteza.fusionapplication.data.repository

import com.dalteza.fusionapplication.data.ApiRequest
import com.dalteza.fusionapplication.data.ApiRequestClient
import com.dalteza.fusionapplication.data.RequestQueueManager
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.ServerResponseModel
import com.dalteza.fusionapplication.data.model.response.settings.FloorsResponse
import com.dalteza.fusionapplication.data.model.response.settings.Groups
import com.google.gson.reflect.TypeToken

class SettingsRepository : ApiRequest() {

    fun fetchAppUserFloors(listener: ResponseCallback<FloorsResponse>) {
        val url = buildRequestUrl(null, "getAppUserFloors", listener)
        val type = FloorsType().type
        ApiRequestClient()
            .configure(0, url)
            .get("getAppUserFloors", type, listener)
    }

    fun fetchInterestGroups(listener: ResponseCallback<Groups>) {
        // Cancels anything queued under the "getInterestGroups" tag, the same name this call
        // passes to get, before a new group fetch is started.
        RequestQueueManager.getInstance().cancelAll("getInterestGroups")
        val url = buildRequestUrl(null, "getInterestGroups", listener)
        val type = GroupsType().type
        ApiRequestClient()
            .configure(0, url)
            .get("getInterestGroups", type, listener)
    }

    fun updateDefaultFloor(floorId: Int, listener: ResponseCallback<Any>) {
        // For floorId 12 the body is {"setting": "default_floor", "value": 12}, sent to a generic
        // setting-update endpoint keyed by the setting field.
        val payload = mapOf(
            "setting" to "default_floor",
            "value" to floorId
        )
        val url = buildRequestUrl(null, "updateUserSetting", listener)
        val jsonPayload = toJsonPayload(payload, "updateUserSetting", listener)
        val type = UserSettingType().type
        ApiRequestClient()
            .configure(1, url)
            .postJson("updateUserSetting", type, jsonPayload, listener)
    }

    fun subscribeToInterestGroups(groupIds: List<String>, listener: ResponseCallback<Any>) {
        // All ids go in one request as a single array, for example ["3", "7"] under
        // interest_group_ids.
        val payload = mapOf("interest_group_ids" to groupIds)
        val url = buildRequestUrl(null, "subscribeToInterestGroup", listener)
        val jsonPayload = toJsonPayload(payload, "subscribeToInterestGroup", listener)
        val type = InterestGroupType().type
        ApiRequestClient()
            .configure(1, url)
            .postJson("subscribeToInterestGroup", type, jsonPayload, listener)
    }

    private class FloorsType : TypeToken<ServerResponseModel<FloorsResponse>>()
    private class GroupsType : TypeToken<ServerResponseModel<Groups>>()
    /**
     * The update and subscribe results are typed as Any, so their payload is not mapped to a
     * model.
     */
    private class UserSettingType : TypeToken<ServerResponseModel<Any>>()
    private class InterestGroupType : TypeToken<ServerResponseModel<Any>>()
}
