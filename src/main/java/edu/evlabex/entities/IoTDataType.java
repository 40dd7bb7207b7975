/*
 * Lists the kinds of IoT data, and each constant prints as a lowercase word through toString.
 */
package edu.evlabex.entities;

public enum IoTDataType {
    ACCELEROMETER {
        public String toString() {
            return "accelerometer";
        }
    },
    TEMPERATURE {
        public String toString() {
            return "temperature";
        }
    },
    VIDEO {
        public String toString() {
            return "video";
        }
    },
    IMAGE {
        public String toString() {
            return "image";
        }
    },
    SPEED {
        public String toString() {
            return "speed";
        }
    },
    /**
     * Only UNKNOWN prints with a capital letter, while name() still returns the upper-case
     * constant names.
     */
    UNKNOWN {
        public String toString() {
            return "Unknown";
        }
    };
}
