/*
 * A lazily created, process-wide ConfigurationChecker instance, returned by getInstance.
 */
package com.pelmerio.androliv;

public class Utils {

    /**
     * One checker for the whole process.
     */
    public static class ConfigurationChecker {
        private static ConfigurationChecker instance;

        /**
         * The first call creates the instance. Because the method is synchronized, two threads
         * that call it at the same moment still share one object.
         */
        public static synchronized ConfigurationChecker getInstance() {
            if (instance == null) {
                instance = new ConfigurationChecker();
            }
            return instance;
        }
    }
}
