/*
 * Five storage reasons, each overriding toString with a readable label. Printing a constant
 * therefore gives text such as "Popularity (local)" instead of the enum constant's name.
 */
package edu.evlabex.network.devices;

public enum StorageReason {
    LOCAL_POPULARITY {
        public String toString() {
            return "Popularity (local)";
        }
    },
    EXTERNAL_POPULARITY {
        public String toString() {
            return "Popularity (external)";
        }
    },
    DIRECT_APP_PUSH_REQUEST {
        public String toString() {
            return "Direct app push request";
        }
    },
    OPPORTUNISTIC {
        public String toString() {
            return "Opportunistic";
        }
    },
    PENDING_EVENT_PROCESSING {
        public String toString() {
            return "Pending event processing";
        }
    }
}
