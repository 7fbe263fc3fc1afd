// Stand-in for the coroutine library's result boxing: a failure boxed as kotlin-stdlib boxes it.
package unnamed;

import kotlin.ResultKt;

public final class ResultBox {
    public static Object failure(Throwable exception) {
        return ResultKt.createFailure(exception);
    }
}
