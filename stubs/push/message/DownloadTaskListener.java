// Stand-in for the push SDK's component message (type 4105): a message asking the app to set up
// one of its components; it carries the component name and its argument.
package push.message;

public class DownloadTaskListener extends MessageBase {
    public static final int TYPE = 4105;

    private String component = "";
    private String argument = "";

    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public String getArgument() {
        return argument;
    }

    public void setArgument(String argument) {
        this.argument = argument;
    }

    @Override
    public int getPriority() {
        return getType();
    }
}
