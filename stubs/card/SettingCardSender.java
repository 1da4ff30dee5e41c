// Stand-in for the Settings "suggestion card" SDK's sender. Without the Settings card service the
// card sent last is kept here, per package, until it is deleted.
package card;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class SettingCardSender {
    private static final Map<String, Bundle> CARDS = new HashMap<>();

    private SettingCardSender() {
    }

    public static synchronized void sendCard(Context context, Bundle card) {
        CARDS.put(context.getPackageName(), card);
    }

    public static synchronized void deleteCard(Context context) {
        CARDS.remove(context.getPackageName());
    }
}
