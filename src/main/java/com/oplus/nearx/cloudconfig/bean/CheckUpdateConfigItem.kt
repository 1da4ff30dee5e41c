/*
 * Message entity for checking one file's version: an optional config_code and an optional version,
 * plus unknownFields kept from decoding. Its companion ADAPTER maps config_code to field 1 and
 * version to field 2 through the shared adapters i and e. Every instance hands that ADAPTER to the
 * Message base. Properties are read-only vals, and newBuilder is not available, so copy is the way
 * to derive a changed item.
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
 * 文件版本更新检查消息实体。
 */
public class CheckUpdateConfigItem(
    public val config_code: String? = null,
    /****
     * 文件版本
     */
    public val version: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigItem, Nothing?>(ADAPTER, unknownFields) {

    /**
     * Each parameter defaults to the current value, so copy(version = 3) keeps config_code and
     * unknownFields and changes only version.
     */
    public fun copy(
        config_code: String? = this.config_code,
        version: Int? = this.version,
        unknownFields: ByteString = this.unknownFields()
    ): CheckUpdateConfigItem = CheckUpdateConfigItem(config_code, version, unknownFields)

    /**
     * Unknown fields take part in equality, so two items with the same config_code and version but
     * different retained unknown bytes are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CheckUpdateConfigItem) return false
        return unknownFields() == other.unknownFields()
                && config_code == other.config_code
                && version == other.version
    }

    /**
     * Caches the result in the inherited hashCode field, with 0 meaning not yet computed. Null
     * properties hash to 0, so config_code null and version 5 gives 0 * 37 + 5 = 5. unknownFields
     * are left out, so equal items still hash alike.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = config_code.hashCode()
            result = result * 37 + version.hashCode()
            hashCode = result
        }
        return result
    }

    /**
     * Null properties are skipped, so config_code "a" with version null prints
     * CheckUpdateConfigItem{config_code=a}, and an all-null item prints CheckUpdateConfigItem{}.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        if (config_code != null) result += """config_code=$config_code"""
        if (version != null) result += """version=$version"""
        return result.joinToString(prefix = "CheckUpdateConfigItem{", separator = ", ", postfix = "}")
    }

    /**
     * No builder exists: this always throws AssertionError, so callers build through the
     * constructor or copy.
     */
    public override fun newBuilder(): Nothing = throw AssertionError()

    public companion object {
                // @JvmField exposes ADAPTER as a static field for Java callers; the field numbers
                // used below must stay the same in g, d and b.
                @JvmField
        public val ADAPTER: ProtoAdapter<CheckUpdateConfigItem> = object : ProtoAdapter<CheckUpdateConfigItem>(
            FieldEncoding.LENGTH_DELIMITED, 
            CheckUpdateConfigItem.Companion::class.java) {
            override fun g(value: CheckUpdateConfigItem): Int = i.h(1, value.config_code) + e.h(2, value.version) + p_2.i1(value.unknownFields())

            override fun d(writer: c, value: CheckUpdateConfigItem) {
                i.f(writer, 1, value.config_code)
                e.f(writer, 2, value.version)
                writer.d(value.unknownFields())
            }

             // Both properties start null, so an absent tag leaves them null, and a repeated tag
             // overwrites, so the last value read wins. Tags other than 1 and 2 go to p_2.d1, and
             // the return of p_2.n0 becomes unknownFields.
             override fun b(reader: b_2): CheckUpdateConfigItem {
                var config_code: String? = null
                var version: Int? = null
                val unknownFields = p_2.n0(reader) { tag ->
                when(tag) {
                        1 -> config_code = i.b(reader)
                        2 -> version = e.b(reader)
                                else -> p_2.d1(reader)
                }
                }
                return CheckUpdateConfigItem(
                                config_code = config_code, version = version,
                                unknownFields = unknownFields
                )
            }
        }
    }
}
