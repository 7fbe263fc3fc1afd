package unnamed;

/** A zero-argument function: the one shape that lazy values, tasks and factories share. */
public interface rz {
    Object a();
}
