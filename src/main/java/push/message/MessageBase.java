/*
 * Abstract named message with a type code and a string value; subclasses supply getPriority.
 */
package push.message;

public abstract class MessageBase {
    private int type;
    private String name;
    /**
     * Starts as an empty string, so getValue returns non-null until setValue is given null.
     */
    private String value = "";

    public final String getName() {
        return this.name;
    }

    public abstract int getPriority();

    public final int getType() {
        return this.type;
    }

    public final String getValue() {
        return this.value;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setValue(String value) {
        this.value = value;
    }
}
