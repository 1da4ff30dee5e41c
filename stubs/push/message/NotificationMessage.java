// Stand-in for the push SDK's notification message (push SDK, not served by a registry): a message
// meant to be shown as a notification.
package push.message;

public class NotificationMessage extends MessageBase {
    public static final int TYPE = 4096;

    private String content = "";
    private String title = "";

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getPriority() {
        return getType();
    }

    @Override
    public String toString() {
        return "NotificationMessage{title=" + title + ", content=" + content + "}";
    }
}
