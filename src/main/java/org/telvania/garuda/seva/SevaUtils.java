/*
 * Converts between the ways a seva is identified: its number from 1 to 11, its database key, and
 * its zero-based spinner position, plus a display name per number. Numbers and keys sit in Guava
 * BiMaps filled by the static block when the class loads, so lookups work in both directions,
 * while number and position differ by a fixed offset of one. Example: spinner position 2 is seva
 * 3, whose key is "ThomalaSeva".
 */
package org.telvania.garuda.seva;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.Set;

public class SevaUtils {

    /**
     * BiMap values must be unique: putting a key already held by another number throws
     * IllegalArgumentException, which keeps the inverse lookup one-to-one.
     */
    private static final BiMap<Integer, String> SEVA_NUMBER_TO_FIREBASE_KEY_MAP = HashBiMap.create();

    private static final BiMap<Integer, String> SEVA_NUMBER_TO_HUMAN_READABLE_MAP = HashBiMap.create();

    public static String sevaNumberToFirebaseKey(int sevaNumber) {
        // Returns null for a number with no entry, e.g. 0 or 12.
        return SEVA_NUMBER_TO_FIREBASE_KEY_MAP.get(sevaNumber);
    }

    public static Integer sevaFirebaseKeyToSevaNumber(String firebaseKey) {
        // Returns null for a key that is not in the map.
        return SEVA_NUMBER_TO_FIREBASE_KEY_MAP.inverse().get(firebaseKey);
    }

    // Seva UI Spinner positions start from 0 onwards. So we add 1.
    public static int sevaSpinnerPositionToSevaNumber(int spinnerIndexPosition) {
        return spinnerIndexPosition + 1;
    }

    // Seva UI Spinner positions start from 0 onwards. So we subtract 1.
    public static int sevaNumberToSpinnerIndexPosition(int sevaNumber) {
        return sevaNumber - 1;
    }

    public static String sevaNumberToHumanReadableString(Integer sevaType) {
        return SEVA_NUMBER_TO_HUMAN_READABLE_MAP.get(sevaType);
    }

    /**
     * The eleven database keys; callers iterate this set to visit every seva, including ones that
     * have no data stored.
     */
    public static Set<String> getAllFirebaseSevaKeys() {
        return SEVA_NUMBER_TO_FIREBASE_KEY_MAP.inverse().keySet();
    }

    // The mapping from seva types int to corresponding string names in Firebase DB.
    // This should ideally match the positions in seva_types in R.array.
    static {
        SEVA_NUMBER_TO_FIREBASE_KEY_MAP.put(1, "Suprabhatam");
        SEVA_NUMBER_TO_FIREBASE_KEY_MAP.put(2, "NijapadaDarshanam");
        SEVA_NUMBER_TO_FIREBASE_KEY_MAP.put(3, "ThomalaSeva");
        SEVA_NUMBER_TO_FIREBASE_KEY_MAP.put(4, "Archana");
        SEVA_NUMBER_TO_FIREBASE_KEY_MAP.put(5, "ViseshaPooja");
        SEVA_NUMBER_TO_FIREBASE_KEY_MAP.put(6, "AstadalaPadaPadmaradhanamu");
        SEVA_NUMBER_TO_FIREBASE_KEY_MAP.put(7, "Kalyanotsavam");
        SEVA_NUMBER_TO_FIREBASE_KEY_MAP.put(8, "Vasanthotsavam");
        SEVA_NUMBER_TO_FIREBASE_KEY_MAP.put(9, "UnjalSeva");
        SEVA_NUMBER_TO_FIREBASE_KEY_MAP.put(10, "SahasraDeepalankaraSeva");
        SEVA_NUMBER_TO_FIREBASE_KEY_MAP.put(11, "ArjithaBrahmotsavam");

        // Uses the same numbers as the key map; only the spacing of the names differs.
        SEVA_NUMBER_TO_HUMAN_READABLE_MAP.put(1, "Suprabhatam");
        SEVA_NUMBER_TO_HUMAN_READABLE_MAP.put(2, "Nijapada Darshanam");
        SEVA_NUMBER_TO_HUMAN_READABLE_MAP.put(3, "Thomala Seva");
        SEVA_NUMBER_TO_HUMAN_READABLE_MAP.put(4, "Archana");
        SEVA_NUMBER_TO_HUMAN_READABLE_MAP.put(5, "Visesha Pooja");
        SEVA_NUMBER_TO_HUMAN_READABLE_MAP.put(6, "Astadala Pada Padmaradhanamu");
        SEVA_NUMBER_TO_HUMAN_READABLE_MAP.put(7, "Kalyanotsavam");
        SEVA_NUMBER_TO_HUMAN_READABLE_MAP.put(8, "Vasanthotsavam");
        SEVA_NUMBER_TO_HUMAN_READABLE_MAP.put(9, "Unjal Seva");
        SEVA_NUMBER_TO_HUMAN_READABLE_MAP.put(10, "Sahasra Deepalankara Seva");
        SEVA_NUMBER_TO_HUMAN_READABLE_MAP.put(11, "Arjitha Brahmotsavam");
    }
}
