/*
 * Private Bouncy Castle key parameter holding a short array, copied in and out.
 */
package app.arrays;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;

public final class ShortArrayHolder extends AsymmetricKeyParameter
{

    final short[] data;

    public ShortArrayHolder(short[] data)
    {
        super(true);

        // A null array throws NullPointerException here.
        this.data = (short[]) data.clone();
    }

    public final short[] getData()
    {
        return data == null ? null : (short[])data.clone();
    }
}
