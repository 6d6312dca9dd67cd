/*
 * Converts a map of mixed values into a new string-to-string map with the same keys. A fixed set
 * of uppercase on/off words becomes "true" or "false", and every other value becomes its string
 * form.
 */
package com.st.utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataSetUpdater {
    static private final Logger LOGGER = LogManager.getFormatterLogger(DataSetUpdater.class);

    /**
     * Update the returned dataSet replacing the textual boolean values
     * (TRUE/ENABLE/ACTIVE/ON/TURN_ON and FALSE/DISABLE/INACTIVE/OFF/TURN_OFF)
     * with either "true" or "false"; any other value is kept as its string form
     */
    public static Map<String, String> update(Map<String, Object> dataSet) {
        LOGGER.debug("Updating data set");

        // A fresh map is filled, so the caller's map is left unchanged.
        Map<String, String> updatedSet = new HashMap<>();
        for (Map.Entry<String, Object> entry : dataSet.entrySet()) {
            // Only String values are matched against the words, and matching is exact and
            // case-sensitive. For example, "TURN_OFF" becomes "false", while "On" or "ENABLED"
            // pass through unchanged.
            if (entry.getValue() instanceof String) {
                String v = (String) entry.getValue();
                if (v.equals("FALSE") ||//
                    v.equals("DISABLE") ||//
                    v.equals("INACTIVE") || //
                    v.equals("OFF") || //
                    v.equals("TURN_OFF")) {
                    v = "false";
                } else if (v.equals("TRUE") ||//
                           v.equals("ENABLE") ||//
                           v.equals("ACTIVE") || //
                           v.equals("ON") || //
                           v.equals("TURN_ON")) {
                    v = "true";
                }
                updatedSet.put(entry.getKey(), v);
            } else {
                // Non-string values go through toString, so Boolean.TRUE gives "true" and the
                // Integer 3 gives "3". A null value reaches this branch and throws
                // NullPointerException.
                updatedSet.put(entry.getKey(), entry.getValue().toString());
            }
        }

        LOGGER.debug("Update done");
        return updatedSet;
    }

}
