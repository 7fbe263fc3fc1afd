/*
 * Five shared RequestStateType constants, each created once at class load with its own name and
 * the same value 2. As distinct objects, they can be told apart by identity.
 */
package unnamed;

public abstract class RequestStates {
    public static final RequestStateType STATE_REG;
    public static final RequestStateType STATE_COMPLETED;
    public static final RequestStateType STATE_CANCELLED;
    public static final RequestStateType NO_RESULT;
    public static final RequestStateType PARAM_CLAUSE_0;

    static {
        STATE_REG = new RequestStateType("STATE_REG", 2);
        STATE_COMPLETED = new RequestStateType("STATE_COMPLETED", 2);
        STATE_CANCELLED = new RequestStateType("STATE_CANCELLED", 2);
        NO_RESULT = new RequestStateType("NO_RESULT", 2);
        PARAM_CLAUSE_0 = new RequestStateType("PARAM_CLAUSE_0", 2);
    }
}
