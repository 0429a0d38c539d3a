/*
 * Models one line of a placed order: product name, cost, id, count and size as nullable strings, a
 * numeric total, and a list of ProductAddon entries. Equality and hashing cover all eight fields.
 */
package com.dalteza.fusionapplication.data.model.response.ordering

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class OrderItem : Serializable {
	@SerializedName("item_name")
	var productName: String? = null
		private set

	@SerializedName("cost")
	var productCost: String? = null
		private set

	@SerializedName("pid")
	var pid: String? = null
		private set

	@SerializedName("product_count")
	var productCount: String? = null
		private set

	@SerializedName("size")
	var size: String? = null
		private set

	@SerializedName("size_label")
	var sizeLabel: String? = null
		private set

	/**
	 * The only non-null numeric field here; it defaults to 0f when "cost_total" is missing.
	 */
	@SerializedName("cost_total")
	val totalCost: Float = 0f

	/**
	 * Read from the singular JSON key "addon"; it stays null when the key is absent.
	 */
	@SerializedName("addon")
	var addons: ArrayList<ProductAddon>? = null
		private set

	override fun toString(): String {
		return "OrderItem(productName=$productName, productCost=$productCost, pid=$pid, productCount=$productCount, size=$size, sizeLabel=$sizeLabel, totalCost=$totalCost, addons=$addons)"
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is OrderItem) return false

		if (productName != other.productName) return false
		if (productCost != other.productCost) return false
		if (pid != other.pid) return false
		if (productCount != other.productCount) return false
		if (size != other.size) return false
		if (sizeLabel != other.sizeLabel) return false
		if (totalCost != other.totalCost) return false
		if (addons != other.addons) return false

		return true
	}

	/**
	 * Null fields contribute 0, so unlike the lateinit model classes this hashCode does not throw
	 * on missing data. Addons hash by list content.
	 */
	override fun hashCode(): Int {
		var result = productName?.hashCode() ?: 0
		result = 31 * result + (productCost?.hashCode() ?: 0)
		result = 31 * result + (pid?.hashCode() ?: 0)
		result = 31 * result + (productCount?.hashCode() ?: 0)
		result = 31 * result + (size?.hashCode() ?: 0)
		result = 31 * result + (sizeLabel?.hashCode() ?: 0)
		result = 31 * result + totalCost.hashCode()
		result = 31 * result + (addons?.hashCode() ?: 0)
		return result
	}
}
