/*
 * Holds a protobuf-style message with an error code, a list of UpdateConfigItem entries, a product
 * id and a product max version, and turns it into bytes and back through the shared ADAPTER.
 * decode reads tags 1 to 4 into locals and builds an immutable instance, keeping the bytes of any
 * other tag as unknownFields. encode and encodedSize walk the same four tags in the same order,
 * then append those unknown bytes. Changed instances come from copy, since newBuilder always
 * throws.
 */
package com.oplus.nearx.cloudconfig.bean

import com.oplus.nearx.protobuff.wire.FieldEncoding
import com.oplus.nearx.protobuff.wire.Message
import com.oplus.nearx.protobuff.wire.ProtoAdapter
import com.oplus.nearx.protobuff.wire.ProtoReader
import com.oplus.nearx.protobuff.wire.ProtoWriter
import com.oplus.nearx.protobuff.wire.forEachTag
import com.oplus.nearx.protobuff.wire.readUnknownField
import okio.ByteString

class CheckUpdateConfigResponse(
        val error_code: Int? = null,
        val item_list: List<UpdateConfigItem> = emptyList(),
        val product_id: String? = null,
        val product_max_version: Int? = null,
        unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigResponse, Nothing>(ADAPTER, unknownFields) {

    /**
     * Always throws AssertionError, so copy is how a modified response is derived.
     */
    override fun newBuilder(): Nothing = throw AssertionError()

    fun copy(
            error_code: Int? = this.error_code,
            item_list: List<UpdateConfigItem> = this.item_list,
            product_id: String? = this.product_id,
            product_max_version: Int? = this.product_max_version,
            unknownFields: ByteString = this.unknownFields()
    ): CheckUpdateConfigResponse =
            CheckUpdateConfigResponse(error_code, item_list, product_id, product_max_version, unknownFields)

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CheckUpdateConfigResponse) return false
        // unknownFields count toward equality, so two responses with the same four fields but
        // different extra tag bytes are not equal.
        return unknownFields() == other.unknownFields()
                && error_code == other.error_code
                && item_list == other.item_list
                && product_id == other.product_id
                && product_max_version == other.product_max_version
    }

    override fun hashCode(): Int {
        // hashCode is a cache slot inherited from Message, where 0 means not yet computed;
        // unknownFields are left out of the hash.
        var result = hashCode
        if (result == 0) {
            // Null fields hash to 0 and an empty list to 1, so a default instance gives 0, then
            // 0*37+1=1, then 37, then 37*37=1369.
            result = error_code.hashCode()
            result = result * 37 + item_list.hashCode()
            result = result * 37 + product_id.hashCode()
            result = result * 37 + product_max_version.hashCode()
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = ArrayList<String>()
        if (error_code != null) result.add("error_code=$error_code")
        // Null fields and an empty item_list are omitted, so a response with only error_code=0
        // prints CheckUpdateConfigResponse{error_code=0}.
        if (item_list.isNotEmpty()) result.add("item_list=$item_list")
        if (product_id != null) result.add("product_id=$product_id")
        if (product_max_version != null) result.add("product_max_version=$product_max_version")
        return result.joinToString(prefix = "CheckUpdateConfigResponse{", postfix = "}")
    }

    companion object {
        // The adapter is given the companion object's class as its type.
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigResponse> = object : ProtoAdapter<CheckUpdateConfigResponse>(
                FieldEncoding.LENGTH_DELIMITED,
                Companion.javaClass
        ) {
            override fun encodedSize(value: CheckUpdateConfigResponse): Int {
                // Must sum the same tags and adapters that encode writes, plus the raw unknown
                // bytes, or the size would not match what encode produces.
                return ProtoAdapter.INT32.encodedSizeWithTag(1, value.error_code) +
                        UpdateConfigItem.ADAPTER.asRepeated().encodedSizeWithTag(2, value.item_list) +
                        ProtoAdapter.STRING.encodedSizeWithTag(3, value.product_id) +
                        ProtoAdapter.INT32.encodedSizeWithTag(4, value.product_max_version) +
                        value.unknownFields().size
            }

            override fun encode(writer: ProtoWriter, value: CheckUpdateConfigResponse) {
                ProtoAdapter.INT32.encodeWithTag(writer, 1, value.error_code)
                // asRepeated writes each list element under tag 2 in list order.
                UpdateConfigItem.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.item_list)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.product_id)
                ProtoAdapter.INT32.encodeWithTag(writer, 4, value.product_max_version)
                writer.writeBytes(value.unknownFields())
            }

            override fun decode(reader: ProtoReader): CheckUpdateConfigResponse {
                var error_code: Int? = null
                val item_list = mutableListOf<UpdateConfigItem>()
                var product_id: String? = null
                var product_max_version: Int? = null
                // The value forEachTag returns becomes the result's unknownFields; tags other than
                // 1 to 4 are consumed by readUnknownField.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> error_code = ProtoAdapter.INT32.decode(reader)
                        // Each tag 2 entry appends one item, so items keep their wire order, while
                        // for tags 1, 3 and 4 a later occurrence overwrites an earlier one.
                        2 -> item_list.add(UpdateConfigItem.ADAPTER.decode(reader))
                        3 -> product_id = ProtoAdapter.STRING.decode(reader)
                        4 -> product_max_version = ProtoAdapter.INT32.decode(reader)
                        else -> reader.readUnknownField()
                    }
                }
                return CheckUpdateConfigResponse(
                        error_code = error_code,
                        item_list = item_list,
                        product_id = product_id,
                        product_max_version = product_max_version,
                        unknownFields = unknownFields
                )
            }
        }
    }
}
