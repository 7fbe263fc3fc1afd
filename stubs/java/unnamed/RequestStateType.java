// Stand-in for the coroutine library's named sentinel symbol.
package unnamed;

public final class RequestStateType {
    public final String name;
    public final int kind;

    public RequestStateType(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

    @Override
    public String toString() {
        return name;
    }
}
