// Stand-in for the push SDK's command message (push SDK, not served by a registry): the push
// service's answer to a command such as register, with its command code, response code and content.
package push.message;

public class CommandMessage extends MessageBase {
    public static final int TYPE = 4098;

    private int command;
    private int responseCode;
    private String content = "";

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int getPriority() {
        return getType();
    }
}
