// Stand-in for the Settings "suggestion card" SDK: builds the card description as a Bundle.
package card;

import android.os.Bundle;

public final class SettingCardHelper {
    private SettingCardHelper() {
    }

    public static final class Builder {
        private final Bundle card = new Bundle();

        public Builder setTitle(String title) {
            card.putString("title", title);
            return this;
        }

        public Builder setTag(String tag) {
            card.putString("tag", tag);
            return this;
        }

        public Builder setAppName(String appName) {
            card.putString("app_name", appName);
            return this;
        }

        public Builder setVisible() {
            card.putBoolean("visible", true);
            return this;
        }

        public Builder setClickable() {
            card.putBoolean("clickable", true);
            return this;
        }

        public Builder setDismissible() {
            card.putBoolean("dismissible", true);
            return this;
        }

        public Builder setPersistent() {
            card.putBoolean("persistent", true);
            return this;
        }

        public Builder setHighlighted() {
            card.putBoolean("highlighted", true);
            return this;
        }

        public Bundle build() {
            return new Bundle(card);
        }
    }
}
