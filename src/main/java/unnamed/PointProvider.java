/*
 * Declares one lookup mapping a view anchor and an integer position to a PointF.
 */
package unnamed;

import android.graphics.PointF;

public interface PointProvider {
    public PointF anchorPoint(ViewAnchor anchor, int position);
}
