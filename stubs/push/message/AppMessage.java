// Stand-in for the push SDK's app message type (push SDK, not served by a registry): a message
// whose content is handed to the app as is.
package push.message;

public class AppMessage extends MessageBase {
    public static final int TYPE = 4098;

    private String content = "";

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

    @Override
    public String toString() {
        return "AppMessage{content=" + content + "}";
    }
}
