package app.sota;

import java.util.function.Predicate;

/**
 * Matches records whose result is exactly 0. Code 1 (install_succeeded) does not match.
 */
public final class SuccessResultPredicate implements Predicate {
    @Override
    public final boolean test(Object o) {
        return ((InstallRecordAppBean) o).result == 0;
    }
}
