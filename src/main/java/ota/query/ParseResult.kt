/*
 * Pairs a map of opex results with a mutable OTA result string that starts at "0", with equals,
 * hashCode and toString written by hand.
 */
package ota.query

data class CheckDownResult(
        val opexCheckDownResult: HashMap<String, String>){
    /**
     * Because it is declared in the body, copy() and component1() ignore it, and a copy starts
     * again at "0".
     */
    var otaCheckDownResult="0"

    // Equality and hashing cover both results, not only the constructor parameter.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CheckDownResult) return false
        if (otaCheckDownResult != other.otaCheckDownResult) return false
        if (opexCheckDownResult != other.opexCheckDownResult) return false
        return true
    }

    /**
     * Example: an empty map hashes to 0 and "0" hashes to 48, giving 0 + 48 * 31 = 1488; changing
     * otaCheckDownResult changes the hash, so don't change it while the object sits in a hashed
     * collection.
     */
    override fun hashCode(): Int = opexCheckDownResult.hashCode() + otaCheckDownResult.hashCode() * 31

    override fun toString(): String = "CheckDownResult(otaCheckDownResult=$otaCheckDownResult, opexCheckDownResult=$opexCheckDownResult)"
}
