// Stand-in for the NPUSH push SDK's FcmConstants (not served by any registry).
package com.navercorp.npush.fcm;

public final class FcmConstants {
    private FcmConstants() {
    }

    /** Sent as the "type" extra of a failed registration intent. */
    public enum FailType {
        REGISTER("register"),
        UNREGISTER("unregister");

        private final String value;

        FailType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
