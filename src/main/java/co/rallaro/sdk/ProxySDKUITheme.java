package co.rallaro.sdk;

/**
 * How the SDK's sign-in screens look: the normal look, or branded with the host app's colour.
 */
public class ProxySDKUITheme {
    public enum ProxySDKUIThemeMode {
        NORMAL,
        BRANDED
    }

    private final ProxySDKUIThemeMode mode;
    private final int color;

    private ProxySDKUITheme(ProxySDKUIThemeMode mode, int color) {
        this.mode = mode;
        this.color = color;
    }

    public ProxySDKUIThemeMode getMode() {
        return mode;
    }

    /** The brand colour (an ARGB value) of a BRANDED theme. */
    public int getColor() {
        return color;
    }

    public static class Builder {
        private ProxySDKUIThemeMode mode = ProxySDKUIThemeMode.NORMAL;
        private int color;

        public Builder setProxySDKUIThemeMode(ProxySDKUIThemeMode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public ProxySDKUITheme build() {
            return new ProxySDKUITheme(mode, color);
        }
    }
}
