/*
 * Builds and sends the ordering requests: vendor lookups, order history, order pricing, placing an
 * order and cancelling it. Each public method builds a URL with the inherited buildRequestUrl,
 * serializes a JSON body with toJsonPayload for POST calls, and hands both to a new
 * ApiRequestClient. The client also gets an endpoint name and a Gson TypeToken, so the reply
 * parses into a ServerResponseModel of the matching type for the caller's listener. placeOrder and
 * fetchOrderPricing build their bodies the same way through applyDeliveryOptions and
 * putOrderDetails, nested under an "order" key.
 */
package com.dalteza.fusionapplication.data.repository

import app.format.isNotBlankText
import com.dalteza.fusionapplication.data.ApiRequest
import com.dalteza.fusionapplication.data.ApiRequestClient
import com.dalteza.fusionapplication.data.PaymentType
import com.dalteza.fusionapplication.data.RequestQueueManager
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.ServerResponseModel
import com.dalteza.fusionapplication.data.model.response.ordering.OrderDeliveryLocationModel
import com.dalteza.fusionapplication.data.model.response.ordering.OrderHistoryModel
import com.dalteza.fusionapplication.data.model.response.ordering.OrderPlaced
import com.dalteza.fusionapplication.data.model.response.ordering.OrderPriceDetails
import com.dalteza.fusionapplication.data.model.response.ordering.Vendor
import com.dalteza.fusionapplication.data.model.response.ordering.Vendors
import com.dalteza.fusionapplication.feature.ordering.model.CartProduct
import com.google.gson.reflect.TypeToken

class OrderRepository : ApiRequest() {

    fun fetchBuildingVendors(
        buildingId: String,
        category: String?,
        listener: ResponseCallback<Vendors>
    ) {
        val url = buildRequestUrl(
            mapOf(
                "buildingid" to buildingId,
                "category" to category
            ),
            "getBuildingsVendorList",
            listener,
        )

        ApiRequestClient()
            .configure(METHOD_GET, url)
            .get(
                "getBuildingsVendorList",
                VendorsResponseType().type,
                listener,
            )
    }

    fun placeOrder(
        cardId: String,
        vendorId: String,
        cost: Float,
        products: List<CartProduct>,
        promoCode: String?,
        deliveryDate: String?,
        deliveryLocation: Int?,
        deliveryTime: Int?,
        customFields: Map<String, String>?,
        gratuityId: Int,
        paymentType: PaymentType,
        listener: ResponseCallback<OrderPlaced>
    ) {
        // Only this payload carries the caller's cost; the pricing payload leaves it out. The
        // payment type is sent as its value field, not as the enum itself.
        val orderPayload = mutableMapOf<String, Any?>(
            "card" to cardId,
            "vendor" to vendorId,
            "cost" to cost,
            "gratuity_id" to gratuityId,
            "payment_type" to paymentType.value
        )
        // Only order placement forwards custom fields; fetchOrderPricing passes null, so its body
        // never has custom_fields.
        applyDeliveryOptions(orderPayload, deliveryDate, deliveryLocation, deliveryTime, customFields)
        // A null or blank promo code (for example "  ") leaves the promo_code key out entirely,
        // while fetchOrderPricing sends the key with a null value.
        if (promoCode?.isNotBlank() == true) {
            orderPayload["promo_code"] = promoCode
        }
        putOrderDetails(products, orderPayload)

        val url = buildRequestUrl(null, "placeOrder", listener)
        // The body is wrapped as {"order": {...}} and is not sent as the flat orderPayload.
        val requestPayload = toJsonPayload(mutableMapOf("order" to orderPayload), "placeOrder", listener)

        ApiRequestClient()
            .configure(METHOD_POST, url)
            .postJson(
                "placeOrder",
                PlaceOrderResponseType().type,
                requestPayload,
                listener,
            )
    }

    /**
     * The body is just {"orderid": orderId}, and the reply is parsed as ServerResponseModel<Any>,
     * so no typed result comes back.
     */
    fun cancelOrder(orderId: String, listener: ResponseCallback<Any>) {
        val url = buildRequestUrl(null, "cancelOrder", listener)
        val requestPayload = toJsonPayload(mapOf("orderid" to orderId), "cancelOrder", listener)

        ApiRequestClient()
            .configure(METHOD_POST, url)
            .postJson(
                "cancelOrder",
                CancelOrderResponseType().type,
                requestPayload,
                listener,
            )
    }

    fun fetchOrderHistory(category: String?, listener: ResponseCallback<ArrayList<OrderHistoryModel>>) {
        // limit and rank_favourites are fixed string values. The map is mutable so category can be
        // added only when non-null, and a null category sends no category key at all.
        val queryParams = mutableMapOf<String, Any?>(
            "limit" to "10",
            "rank_favourites" to "0"
        )
        category?.let { queryParams["category"] = it }

        val url = buildRequestUrl(
            queryParams,
            "orderHistory",
            listener,
        )

        ApiRequestClient()
            .configure(METHOD_GET, url)
            .get(
                "orderHistory",
                OrderHistoryResponseType().type,
                listener,
            )
    }

    fun fetchOrderPricing(
        cardId: String,
        vendorId: String,
        products: List<CartProduct>,
        promoCode: String?,
        deliveryDate: String?,
        deliveryLocation: Int?,
        deliveryTime: Int?,
        gratuityId: Int,
        paymentType: PaymentType,
        listener: ResponseCallback<OrderPriceDetails>
    ) {
        // Asks RequestQueueManager to cancel everything under the "getOrderPricing" name before
        // queuing this request, so repeated cart edits don't pile up older pricing calls.
        RequestQueueManager.getInstance().cancelAll("getOrderPricing")

        // promo_code is always present here, set to null when isNotBlankText rejects the code, and
        // there is no cost field.
        val orderPayload = mutableMapOf<String, Any?>(
            "card" to cardId,
            "vendor" to vendorId,
            "gratuity_id" to gratuityId,
            "payment_type" to paymentType.value
        ).also { payload ->
            payload["promo_code"] = if (isNotBlankText(promoCode)) promoCode else null
            applyDeliveryOptions(payload, deliveryDate, deliveryLocation, deliveryTime, null)
            putOrderDetails(products, payload)
        }

        val url = buildRequestUrl(null, "getOrderPricing", listener)
        val requestPayload = toJsonPayload(mutableMapOf("order" to orderPayload), "getOrderPricing", listener)

        ApiRequestClient()
            .configure(METHOD_POST, url)
            .postJson(
                "getOrderPricing",
                OrderPricingResponseType().type,
                requestPayload,
                listener,
            )
    }

    fun fetchVendor(vendorId: String, listener: ResponseCallback<Vendor>) {
        val url = buildRequestUrl(
            mapOf("vendorid" to vendorId),
            "getVendor",
            listener,
        )

        ApiRequestClient()
            .configure(METHOD_GET, url)
            .get(
                "getVendor",
                VendorResponseType().type,
                listener,
            )
    }

    /**
     * The reply is parsed as a list of locations and is not wrapped in a single object.
     */
    fun fetchVendorDeliveryLocations(
        vendorId: String,
        listener: ResponseCallback<ArrayList<OrderDeliveryLocationModel>>
    ) {
        val url = buildRequestUrl(
            mapOf("vendorid" to vendorId),
            "getVendorDeliveryLocations",
            listener,
        )

        ApiRequestClient()
            .configure(METHOD_GET, url)
            .get(
                "getVendorDeliveryLocations",
                VendorDeliveryLocationsResponseType().type,
                listener,
            )
    }

    /**
     * The delivery keys are written only when deliveryLocation is non-null, and date and time are
     * each added only if given. For example, location 3 with a date and a null time yields
     * delivery_date and delivery_location but no delivery_time. Without a location, any date and
     * time are dropped.
     */
    private fun applyDeliveryOptions(
        target: MutableMap<String, Any?>,
        deliveryDate: String?,
        deliveryLocation: Int?,
        deliveryTime: Int?,
        customFields: Map<String, String>?
    ) {
        deliveryLocation?.let { location ->
            deliveryDate?.let { target["delivery_date"] = it }
            target["delivery_location"] = location
            deliveryTime?.let { target["delivery_time"] = it }
        }

        // Each custom field becomes an {"id", "value"} object, and the custom_fields key is added
        // only when the map is non-null and non-empty.
        val customFieldList = arrayListOf<Any>()
        customFields?.forEach { (id, value) ->
            customFieldList += mapOf("id" to id, "value" to value)
        }
        if (customFieldList.isNotEmpty()) {
            target["custom_fields"] = customFieldList
        }
    }

    /**
     * Every cart product becomes one entry with cost and product_count as strings and size in its
     * own field. Addons with categoryId "Product_Size" are left out of the addon list. For
     * example, count 2 with addons [size, extra] gives product_count "2" and one addon entry.
     */
    private fun putOrderDetails(products: List<CartProduct>, target: MutableMap<String, Any?>) {
        val orderDetails = arrayListOf<Any>().apply {
            products.forEach { product ->
                add(
                    mapOf(
                        "cost" to product.productCost.toString(),
                        "size" to product.size,
                        "addon" to product.addons
                            .filter { it.categoryId != "Product_Size" }
                            .map { addon ->
                                mapOf(
                                    "product_option_id" to addon.addonId,
                                    "option_id" to addon.categoryId
                                )
                            },
                        "product_count" to product.count.toString(),
                        "pid" to product.id
                    )
                )
            }
        }
        // The key is always set, so an empty cart sends an empty order_details list.
        target["order_details"] = orderDetails
    }

    /**
     * These TypeToken subclasses keep the generic argument of ServerResponseModel at runtime so
     * Gson can parse into the exact nested type; erasure would lose it with a plain class literal.
     */
    class VendorsResponseType : TypeToken<ServerResponseModel<Vendors>>()

    class OrderHistoryResponseType : TypeToken<ServerResponseModel<ArrayList<OrderHistoryModel>>>()

    class PlaceOrderResponseType : TypeToken<ServerResponseModel<OrderPlaced>>()

    class CancelOrderResponseType : TypeToken<ServerResponseModel<Any>>()

    class OrderPricingResponseType : TypeToken<ServerResponseModel<OrderPriceDetails>>()

    class VendorResponseType : TypeToken<ServerResponseModel<Vendor>>()

    class VendorDeliveryLocationsResponseType :
        TypeToken<ServerResponseModel<ArrayList<OrderDeliveryLocationModel>>>()

    companion object {
        // Request method codes passed to ApiRequestClient.configure
        private const val METHOD_GET = 0
        private const val METHOD_POST = 1
    }
}
