/*
 * Container for MockTestItem, an immutable test row that DatabaseManager.getTests builds from the
 * test_name, description, details and status columns.
 */
package com.nortazo.model;

/**
 * Mock tests of an exam.
 */
public class MockTest {

    /**
     * A test row of the local database.
     */
    public static class MockTestItem {
        private final String testName;
        private final String description;
        private final String details;
        /**
         * Read with getInt from a NOT NULL column that defaults to 0; in the document's list
         * tests, rows of status 0 and 1 are drawn in different colours.
         */
        private final int status;

        public MockTestItem(String testName, String description, String details, int status) {
            this.testName = testName;
            this.description = description;
            this.details = details;
            this.status = status;
        }

        public String getTestName() {
            return testName;
        }

        public String getDescription() {
            return description;
        }

        public String getDetails() {
            return details;
        }

        public int getStatus() {
            return status;
        }
    }
}
