/*
 * Holds a protobuf-style record of a plugin's name, md5 string, size and path, and turns it into
 * bytes and back through ADAPTER. decode fills tags 1 to 4, reading size as a 64-bit integer and
 * the rest as strings, and keeps any other tags as unknownFields. encode and encodedSize emit the
 * same four tags in order, then those unknown bytes. copy derives changed instances, while
 * newBuilder always throws.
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

class PluginInfo(
        val pluginName: String? = null,
        val md5: String? = null,
        val size: Long? = null,
        val path: String? = null,
        unknownFields: ByteString = ByteString.EMPTY
) : Message<PluginInfo, Nothing>(ADAPTER, unknownFields) {

    override fun newBuilder(): Nothing = throw AssertionError()

    fun copy(
            pluginName: String? = this.pluginName,
            md5: String? = this.md5,
            size: Long? = this.size,
            path: String? = this.path,
            unknownFields: ByteString = this.unknownFields()
    ): PluginInfo = PluginInfo(pluginName, md5, size, path, unknownFields)

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is PluginInfo) return false
        // Equality includes unknownFields, so records with identical fields but different extra
        // tag bytes compare unequal.
        return unknownFields() == other.unknownFields()
                && pluginName == other.pluginName
                && md5 == other.md5
                && size == other.size
                && path == other.path
    }

    override fun hashCode(): Int {
        var result = hashCode
        // With all four fields null the computed hash is 0, the same as the not-yet-cached marker,
        // so such an instance recomputes its hash on every call.
        if (result == 0) {
            result = pluginName.hashCode()
            result = result * 37 + md5.hashCode()
            result = result * 37 + size.hashCode()
            result = result * 37 + path.hashCode()
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = ArrayList<String>()
        // Only non-null fields are listed, so PluginInfo(size=10) prints PluginInfo{size=10}.
        if (pluginName != null) result.add("pluginName=$pluginName")
        if (md5 != null) result.add("md5=$md5")
        if (size != null) result.add("size=$size")
        if (path != null) result.add("path=$path")
        return result.joinToString(prefix = "PluginInfo{", postfix = "}")
    }

    companion object {
        // The adapter is given the companion object's class as its type.
        @JvmField
        val ADAPTER: ProtoAdapter<PluginInfo> = object : ProtoAdapter<PluginInfo>(
                FieldEncoding.LENGTH_DELIMITED,
                Companion.javaClass
        ) {
            override fun encodedSize(value: PluginInfo): Int {
                // Tag numbers and adapters here must match encode and decode, with size using
                // INT64 in all three.
                return ProtoAdapter.STRING.encodedSizeWithTag(1, value.pluginName) +
                        ProtoAdapter.STRING.encodedSizeWithTag(2, value.md5) +
                        ProtoAdapter.INT64.encodedSizeWithTag(3, value.size) +
                        ProtoAdapter.STRING.encodedSizeWithTag(4, value.path) +
                        value.unknownFields().size
            }

            override fun encode(writer: ProtoWriter, value: PluginInfo) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginName)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.md5)
                ProtoAdapter.INT64.encodeWithTag(writer, 3, value.size)
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.path)
                // Unknown bytes are written back after the known fields, so tags this class does
                // not model are kept through a decode and re-encode.
                writer.writeBytes(value.unknownFields())
            }

            override fun decode(reader: ProtoReader): PluginInfo {
                var pluginName: String? = null
                var md5: String? = null
                var size: Long? = null
                var path: String? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> pluginName = ProtoAdapter.STRING.decode(reader)
                        2 -> md5 = ProtoAdapter.STRING.decode(reader)
                        // A repeated tag overwrites the earlier value, so the last occurrence on
                        // the wire wins.
                        3 -> size = ProtoAdapter.INT64.decode(reader)
                        4 -> path = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField()
                    }
                }
                return PluginInfo(
                        pluginName = pluginName,
                        md5 = md5,
                        size = size,
                        path = path,
                        unknownFields = unknownFields
                )
            }
        }
    }
}
