/*
 * Loads the diagnosis switch list from an XML file in the app's assets and keeps it as a list of
 * SwitchBean objects. init runs the parse, which clears the list and then streams through the
 * document, turning each configItem start tag into one bean built from its attributes.
 * getConfigList only returns something useful after init; before that, or if the asset cannot be
 * opened or parsed, the list stays empty or holds whatever was parsed up to the failure.
 */
package com.oplus.thirdkit.sdk.diagnosis.switches.list;

import android.content.Context;
import android.util.Xml;

import com.oplus.thirdkit.sdk.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConfigListHelper {
    private static final String ASSERT_FILTER_NAME = "switchList/diagnosis_config_list.xml";
    private static final String ATTR_DB_TYPE = "dbType";
    private static final String ATTR_DEFAULT_VALUE = "defaultValue";
    private static final String ATTR_DETECT_ID = "detectId";
    private static final String ATTR_EXPECT_VALUE = "exceptValue";
    private static final String ATTR_KEY = "key";
    private static final String ATTR_REPAIR_ID = "repairId";
    private static final String ATTR_SUGGEST = "suggest";
    private static final String TAG = "ConfigListHelper";
    private static final String TAG_ITEM = "configItem";
    /**
     * Owned by this helper and refilled in place by every parse, so a list reference taken earlier
     * sees the new contents.
     */
    private List<SwitchBean> mConfigList = new ArrayList<>();

    private void parseAssertFile(Context context) {
        InputStream inputStream = null;
        try {
            // The asset is opened through the application context, so the helper does not hold the
            // caller's context beyond this call.
            inputStream = context.getApplicationContext().getAssets().open(ASSERT_FILTER_NAME);
            if (inputStream != null) {
                // Cleared only after the asset opened, so a failed open keeps the previous list
                // instead of emptying it.
                this.mConfigList.clear();
                XmlPullParser newPullParser = Xml.newPullParser();
                newPullParser.setInput(inputStream, null);
                // The XmlPullParser constants are START_TAG = 2 and END_DOCUMENT = 1, so the loop
                // walks every event until the document ends and reacts only to configItem start
                // tags, whatever their nesting.
                for (int eventType = newPullParser.getEventType(); eventType != 1; eventType = newPullParser.next()) {
                    if (eventType == 2 && TAG_ITEM.equals(newPullParser.getName())) {
                        parseTag(newPullParser);
                    }
                }
            }
        } catch (IOException | XmlPullParserException e) {
            // I/O and XML errors are logged and swallowed, leaving any beans added before the
            // error in the list.
            LogUtil.e(TAG, "parseAssertFile: " + e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    LogUtil.e(TAG, "parseAssertFile: " + e2.getMessage());
                }
            }
        }
    }

    /**
     * Reads attributes by name with no namespace, so attribute order in the XML does not matter.
     */
    private void parseTag(XmlPullParser xmlPullParser) {
        if (xmlPullParser == null) {
            return;
        }
        // dbType and exceptValue go through Integer.parseInt, which throws NumberFormatException
        // when either is absent or not numeric; that exception is not among those caught above and
        // escapes from init. The string attributes are passed as returned and are null when
        // absent.
        this.mConfigList.add(new SwitchBean(Integer.parseInt(xmlPullParser.getAttributeValue(null, ATTR_DB_TYPE)), Integer.parseInt(xmlPullParser.getAttributeValue(null, ATTR_EXPECT_VALUE)), xmlPullParser.getAttributeValue(null, "key"), xmlPullParser.getAttributeValue(null, ATTR_SUGGEST), xmlPullParser.getAttributeValue(null, ATTR_DETECT_ID), xmlPullParser.getAttributeValue(null, ATTR_REPAIR_ID), xmlPullParser.getAttributeValue(null, "defaultValue")));
    }

    /**
     * Returns the internal list itself, so callers that change it change the helper's state.
     */
    public List<SwitchBean> getConfigList() {
        return this.mConfigList;
    }

    /**
     * A null context skips parsing and leaves the list as it was.
     */
    public void init(Context context) {
        if (context == null) {
            return;
        }
        parseAssertFile(context);
    }
}
