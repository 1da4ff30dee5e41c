// Stand-in for the statistics SDK's reporter configuration: the package name that events are
// reported under.
package reporter;

public class ReportConfig {
    private final String packageName;

    private ReportConfig(Builder builder) {
        this.packageName = builder.packageName;
    }

    public static class Builder {
        private String packageName;

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public ReportConfig build() {
            return new ReportConfig(this);
        }
    }
}
