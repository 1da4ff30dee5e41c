package crypto.key;

/**
 * Same byte-holding key as ByteKey but marked non-private in the base class. It also clones its
 * array on construction and on each getData call.
 */
public final class ByteKeyCopy
    extends KeyBase
{
    private final byte[] data;

    public ByteKeyCopy(
        String name,
        byte[] data)
    {
        super(name, false);
        this.data = org.bouncycastle.util.Arrays.clone(data);
    }

    public final byte[] getData()
    {
        return org.bouncycastle.util.Arrays.clone(data);
    }
}
