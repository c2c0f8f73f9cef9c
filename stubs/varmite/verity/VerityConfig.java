// Stand-in for the base mod: its settings; CAN_CRASH is on until something switches it off.
package varmite.verity;

public final class VerityConfig {
    public static final BooleanValue CAN_CRASH = new BooleanValue(true);

    private VerityConfig() {
    }

    public static final class BooleanValue {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean get() {
            return value;
        }

        public void set(Boolean value) {
            this.value = value;
        }
    }
}
