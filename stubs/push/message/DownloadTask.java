// Stand-in for the push SDK's data message ("spt data message", push SDK, not served by a
// registry): a message carrying an encrypted payload and the id of the push that sent it.
package push.message;

public class DownloadTask extends MessageBase {
    public static final int TYPE = 4103;

    private String content = "";
    private String messageId = "";

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public int getPriority() {
        return getType();
    }

    @Override
    public String toString() {
        return "DownloadTask{messageId=" + messageId + ", content=" + content + "}";
    }
}
