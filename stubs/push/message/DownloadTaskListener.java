// Stand-in for the push SDK's component message (type 4105): a message asking the app to set up
// one of its components.
package push.message;

public class DownloadTaskListener extends MessageBase {

    @Override
    public int getPriority() {
        return getType();
    }
}
