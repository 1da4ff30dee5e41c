package app.arrays;

import holders.HolderBase;

public final class ByteArrayHolder extends HolderBase
{
    final byte[] data;
    public ByteArrayHolder(byte[] data)
    {
        super(false);
        // Storing and returning both go through the same helper, so the two paths stay alike.
        this.data = org.bouncycastle.util.a_2.a(data);
    }

    public final byte[] getData()
    {
        return org.bouncycastle.util.a_2.a(data);
    }
}
