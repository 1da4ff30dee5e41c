package crypto.key;

/**
 * Adds a fixed name to Bouncy Castle's AsymmetricKeyParameter. The boolean is passed to that
 * constructor, so isPrivate() returns it.
 */
public class KeyBase extends org.bouncycastle.crypto.params.AsymmetricKeyParameter
{
    private final String name;

    protected KeyBase(
        String name,
        boolean isTransferFormat)
    {
        super(isTransferFormat);
        this.name = name;
    }

    public final String getName()
    {
        return name;
    }
}
