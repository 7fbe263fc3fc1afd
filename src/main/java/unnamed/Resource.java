/*
 * Mutable pair of a ResourceLocation and an untyped state, both null initially.
 */
package unnamed;

public final class Resource {
    public ResourceLocation location;
    public Object state;
}
