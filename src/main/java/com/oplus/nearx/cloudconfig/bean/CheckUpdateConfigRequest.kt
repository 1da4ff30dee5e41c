/*
 * Message entity for a file version check request: a list of CheckUpdateConfigItem entries, an
 * optional product id, an optional SystemCondition and a required string map of custom parameters,
 * plus retained unknownFields. The companion ADAPTER nests CheckUpdateConfigItem.ADAPTER for field
 * 1 and SystemCondition.ADAPTER for field 3. It uses i for field 2 and its own map adapter for
 * field 4, so changes to those nested types flow into this encoding. Equality, hashing and
 * toString cover all four properties in the same way as CheckUpdateConfigItem.
 */
package com.oplus.nearx.cloudconfig.bean

import com.oplus.nearx.protobuff.wire.FieldEncoding
import com.oplus.nearx.protobuff.wire.Message
import com.oplus.nearx.protobuff.wire.ProtoAdapter
import com.oplus.nearx.protobuff.wire.b_2
import com.oplus.nearx.protobuff.wire.c
import kotlin.reflect.p_2
import okio.ByteString

/**
 * 文件版本更新检查请求消息实体。
 */
public class CheckUpdateConfigRequest(
    /****
     * 实体列表
     */
    public val item_list: List<CheckUpdateConfigItem> = emptyList(),
    /****
     * 产品ID
     */
    public val product_id: String? = null,
    /****
     * 系统条件信息
     */
    public val system_condition: SystemCondition? = null,
    /****
     * 自定义信息
     */
    public val custom_params: Map<String, String>,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigRequest, Nothing?>(ADAPTER, unknownFields) {

    /**
     * custom_params has no constructor default, but copy defaults it to the current map like the
     * other parameters, so copy(product_id = "p") keeps the list, condition, map and
     * unknownFields.
     */
    public fun copy(
        item_list: List<CheckUpdateConfigItem> = this.item_list,
        product_id: String? = this.product_id,
        system_condition: SystemCondition? = this.system_condition,
        custom_params: Map<String, String> = this.custom_params,
        unknownFields: ByteString = this.unknownFields()
    ): CheckUpdateConfigRequest = CheckUpdateConfigRequest(item_list, product_id, system_condition, custom_params, unknownFields)

    /**
     * item_list and custom_params compare by content, with items compared in list order;
     * unknownFields also count toward equality.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CheckUpdateConfigRequest) return false
        return unknownFields() == other.unknownFields()
                && item_list == other.item_list
                && product_id == other.product_id
                && system_condition == other.system_condition
                && custom_params == other.custom_params
    }

    /**
     * Cached in the inherited hashCode field, with 0 meaning not yet computed. An empty list
     * hashes to 1, null properties to 0 and an empty map to 0, so an empty request gives
     * ((1*37+0)*37+0)*37+0 = 50653.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = item_list.hashCode()
            result = result * 37 + product_id.hashCode()
            result = result * 37 + system_condition.hashCode()
            result = result * 37 + custom_params.hashCode()
            hashCode = result
        }
        return result
    }

    /**
     * Empty collections are left out like null properties, so a request with only product_id "p"
     * prints CheckUpdateConfigRequest{product_id=p}.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        if (item_list.isNotEmpty()) result += """item_list=$item_list"""
        if (product_id != null) result += """product_id=$product_id"""
        if (system_condition != null) result += """system_condition=$system_condition"""
        if (custom_params.isNotEmpty()) result += """custom_params=$custom_params"""
        return result.joinToString(prefix = "CheckUpdateConfigRequest{", separator = ", ", postfix = "}")
    }

    /**
     * Always throws AssertionError; there is no builder, so use the constructor or copy.
     */
    public override fun newBuilder(): Nothing = throw AssertionError()

    public companion object {
                // @JvmField makes ADAPTER a static field for Java callers, and the Message base of
                // every instance is given this same object.
                @JvmField
        public val ADAPTER: ProtoAdapter<CheckUpdateConfigRequest> = object : ProtoAdapter<CheckUpdateConfigRequest>(
            FieldEncoding.LENGTH_DELIMITED, 
            CheckUpdateConfigRequest.Companion::class.java) {
            // Created once with the adapter and shared by g, d and b for field 4, so all three
            // treat custom_params alike.
            private val custom_paramsAdapter: ProtoAdapter<Map<String, String>> = i()

            // Field numbers 1 to 4 here must match d and b; item_list goes through the a() form of
            // CheckUpdateConfigItem.ADAPTER, the same form d uses.
            override fun g(value: CheckUpdateConfigRequest): Int = CheckUpdateConfigItem.ADAPTER.a().h(1, value.item_list) + i.h(2, value.product_id) + SystemCondition.ADAPTER.h(3, value.system_condition) + custom_paramsAdapter.h(4, value.custom_params) + p_2.i1(value.unknownFields())

            // Writes the fields in number order 1 to 4, then hands unknownFields to writer.d last.
            override fun d(writer: c, value: CheckUpdateConfigRequest) {
                CheckUpdateConfigItem.ADAPTER.a().f(writer, 1, value.item_list)
                i.f(writer, 2, value.product_id)
                SystemCondition.ADAPTER.f(writer, 3, value.system_condition)
                custom_paramsAdapter.f(writer, 4, value.custom_params)
                writer.d(value.unknownFields())
            }

             override fun b(reader: b_2): CheckUpdateConfigRequest {
                // Each tag 1 reads one item and appends it, so repeated tags build item_list in
                // the order they arrive; with no tag 1 the list stays empty.
                val item_list = mutableListOf<CheckUpdateConfigItem>()
                var product_id: String? = null
                var system_condition: SystemCondition? = null
                // Each tag 4 is merged with +=, so a key seen again replaces its earlier value;
                // with no tag 4 the request gets an empty map, since custom_params must be given a
                // value.
                val custom_params = mutableMapOf<String, String>()
                // Tags other than 1 to 4 go to p_2.d1, and the return of p_2.n0 becomes
                // unknownFields.
                val unknownFields = p_2.n0(reader) { tag ->
                when(tag) {
                        1 -> item_list.add(CheckUpdateConfigItem.ADAPTER.b(reader))
                        // A repeated tag 2 or 3 overwrites, so the last product_id or
                        // system_condition read wins.
                        2 -> product_id = i.b(reader)
                        3 -> system_condition = SystemCondition.ADAPTER.b(reader)
                        4 -> custom_params += custom_paramsAdapter.b(reader)
                                else -> p_2.d1(reader)
                }
                }
                return CheckUpdateConfigRequest(
                                item_list = item_list, product_id = product_id, system_condition = system_condition, custom_params = custom_params,
                                unknownFields = unknownFields
                )
            }
        }
    }
}
