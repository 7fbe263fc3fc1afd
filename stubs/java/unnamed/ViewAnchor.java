// Stand-in for the UI library's view anchor.
package unnamed;

public final class ViewAnchor {
}
