/*
 * Public Bouncy Castle key parameter holding a byte array, copied in and out.
 */
package app.arrays;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;

public final class ByteArrayHolder extends AsymmetricKeyParameter
{
    final byte[] data;
    public ByteArrayHolder(byte[] data)
    {
        // false marks this key parameter as public.
        super(false);
        this.data = org.bouncycastle.util.Arrays.clone(data);
    }

    public final byte[] getData()
    {
        return org.bouncycastle.util.Arrays.clone(data);
    }
}
