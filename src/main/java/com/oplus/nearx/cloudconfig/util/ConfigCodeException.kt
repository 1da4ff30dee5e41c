/*
 * Runtime exception carrying a message and integer code, mirrored by errorCode and errorMessage.
 */
package com.oplus.nearx.cloudconfig.util

class ConfigCodeException constructor(
    override val message: String,
    val code: Int
) : RuntimeException(message) {

    val errorCode: Int
        get() = code

    val errorMessage: String
        get() = message

}
