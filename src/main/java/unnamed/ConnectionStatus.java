/*
 * The three states shown for the connection, each with a message key, an ARGB color and a symbol.
 */
package unnamed;

public enum ConnectionStatus {
    DISCONNECTED("native.message008", 0xFF757575, "\u25cb"),
    PROBLEM("native.message044", 0xFFF9A825, "\u26a0"),
    CONNECTED("native.message043", 0xFF2E7D32, "\u25cf");

    private final String key;
    private final int color;
    private final String symbol;

    ConnectionStatus(String key, int color, String symbol) {
        this.key = key;
        this.color = color;
        this.symbol = symbol;
    }

    public final String messageKey() {
        return key;
    }

    public final int color() {
        return color;
    }

    /**
     * title() returns the symbol, not the text found under messageKey().
     */
    public final String title() {
        return symbol;
    }
}
