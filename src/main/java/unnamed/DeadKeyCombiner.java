/*
 * Turns key code points into characters while keeping a pending dead-key accent in state. combine
 * stores or merges accents from dead keys, and on the next ordinary key combines them through
 * KeyCharacterMap.getDeadChar and clears the state.
 */
package unnamed;

import android.content.Context;
import android.view.KeyCharacterMap;

// Combines accented characters from a dead key followed by a base character.
public final class DeadKeyCombiner implements KeyMapper {
    public int state;

    public DeadKeyCombiner() {
        this.state = 0;
    }

    @Override
    public int getPendingKey(Context context, String str) {
        return this.state;
    }

    public DeadKeyCombiner(int i) {
        this.state = i;
    }

    @Override
    public int hasKeyCapability(Context context, String str, boolean isPlainText) {
        return 0;
    }

    public Character combine(int codePoint) {
        char c = (char) codePoint;
        int pending = this.state;
        // The sign bit marks a dead key, and masking it off with MAX_VALUE leaves the accent code
        // point.
        if ((codePoint & Integer.MIN_VALUE) != 0) {
            // A dead key: remember it, combined with any dead key already pending.
            int accent = codePoint & Integer.MAX_VALUE;
            if (pending != 0) {
                this.state = KeyCharacterMap.getDeadChar(pending, accent);
            } else {
                this.state = accent;
            }
        } else if (pending != 0) {
            int deadChar = KeyCharacterMap.getDeadChar(pending, codePoint);
            // A result of zero or less means the pair does not combine, so the base character is
            // returned as typed, while the pending accent is still dropped.
            if (deadChar > 0) {
                c = (char) deadChar;
            }
            this.state = 0;
        }
        return c;
    }
}
