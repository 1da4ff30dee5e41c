// Stand-in for the vendor framework's com.oplus.app.job.OplusJobInfo (extra job options on top of
// android.app.job.JobInfo). Only the members the app calls; the options are kept on the builder.
package com.oplus.app.job;

import android.app.job.JobInfo;

public class OplusJobInfo {
    public static final int PROTECT_FORE_NET = 1;

    public static final class Builder {
        private final JobInfo.Builder jobBuilder;
        private boolean extraJob;
        private boolean hasCpuConstraint;
        private boolean requiresProtectFore;
        private int protectForeType;

        public Builder(JobInfo.Builder jobBuilder) {
            this.jobBuilder = jobBuilder;
        }

        public Builder setExtraJob(boolean extraJob) {
            this.extraJob = extraJob;
            return this;
        }

        public Builder setHasCpuConstraint(boolean hasCpuConstraint) {
            this.hasCpuConstraint = hasCpuConstraint;
            return this;
        }

        public Builder setRequiresProtectFore(boolean requiresProtectFore, int protectForeType) {
            this.requiresProtectFore = requiresProtectFore;
            this.protectForeType = protectForeType;
            return this;
        }
    }
}
