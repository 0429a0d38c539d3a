/*
 * Runs MigrationRunner over lambda steps from step, each of which logs its name in ran and returns
 * a fixed result, while events::add collects every statistics event the runner emits. One test
 * covers a clean run, where applied and skipped steps both run but only applied ones are reported.
 * The other covers a run cut short by a failing step, which raises MigrationException after a
 * single STEP_FAILED event.
 */
package app.ble.gatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.assaabloy.mobilekeys.api.MigrationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The migrations of stored key data, run step by step and reported as statistics events. */
public class MigrationRunnerTest {
    private final List<EventSource> events = new ArrayList<>();
    private final List<String> ran = new ArrayList<>();

    /**
     * Each step records that it ran before returning its result, so ran shows both the order and
     * where a run stopped.
     */
    private Migration step(String name, Migration.Result result) {
        return () -> {
            ran.add(name);
            return result;
        };
    }

    @Test
    public void appliedStepsAreReportedOnceAndSkippedOnesAreNot() {
        // The third constructor argument is null; nothing in these tests uses it.
        MigrationRunner runner = new MigrationRunner(
                Arrays.asList(step("a", Migration.Result.Success), step("b", Migration.Result.Skipped)),
                events::add, null);

        MigrationResult result = runner.execute();

        assertEquals(Arrays.asList("a", "b"), ran);
        // A Success followed by a Skipped still counts as a successful run.
        assertTrue(((BooleanMigrationResult) result).getSucceeded());
        assertEquals(1, events.size());
        assertEquals(EventSource.EventType.MIGRATION_APPLIED, events.get(0).getType());
        // Only the step that did its work is listed.
        assertEquals(1, ((List<?>) events.get(0).getPayload().values().iterator().next()).size());
    }

    @Test
    public void aFailingStepStopsTheRunAndIsReported() {
        MigrationRunner runner = new MigrationRunner(
                Arrays.asList(step("a", Migration.Result.Success), step("b", Migration.Result.Failure),
                        step("c", Migration.Result.Success)),
                events::add, null);
        try {
            runner.execute();
            fail("a failed migration step was not raised");
        } catch (MigrationException expected) {
            // Step c never ran, and no MIGRATION_APPLIED event was sent for a; the failure is the
            // only event.
            assertEquals(Arrays.asList("a", "b"), ran);
            assertEquals(1, events.size());
            assertEquals(EventSource.EventType.STEP_FAILED, events.get(0).getType());
        }
    }
}
