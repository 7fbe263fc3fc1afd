/*
 * An immutable pair of a short and a long notification text.
 */
package unnamed;

public final class NotificationText {
    public final String shortText;
    public final String longText;

    public NotificationText(String shortText, String longText) {
        this.shortText = shortText;
        this.longText = longText;
    }
}
