// Stand-in for the vendor widget library's COUIRecommendedPreference (com.garberex.appcompat.preference,
// not served by a registry): the app uses only its entry type, RecommendedItem.
package com.garberex.appcompat.preference;

public class COUIRecommendedPreference {

    /** One recommended entry. */
    public static class RecommendedItem {
    }
}
