// Stand-in for the push SDK's command message (push SDK, not served by a registry): the push
// service's answer to a command such as register.
package push.message;

public class CommandMessage extends MessageBase {

    @Override
    public int getPriority() {
        return getType();
    }
}
