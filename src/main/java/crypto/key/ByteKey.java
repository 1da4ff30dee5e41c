package crypto.key;

/**
 * Named key holding raw bytes, marked private in the Bouncy Castle base class. Its array is cloned
 * on construction and on every read, so neither the caller's array nor a returned array can change
 * the stored bytes.
 */
public final class ByteKey
    extends KeyBase
{
    private final byte[] data;

    public ByteKey(
        String name,
        byte[] data)
    {
        super(name, true);
        this.data = org.bouncycastle.util.Arrays.clone(data);
    }

    public final byte[] getData()
    {
        return org.bouncycastle.util.Arrays.clone(data);
    }
}
