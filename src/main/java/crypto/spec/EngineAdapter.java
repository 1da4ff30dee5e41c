/*
 * Empty final class usable wherever BouncyCastle CipherParameters are expected.
 */
package crypto.spec;

public final class EngineAdapter implements org.bouncycastle.crypto.CipherParameters {
}
