/*
 * Runs the given Migration steps in list order and records the simple class names of the steps
 * that return Success. A Failure result or an ApiException sends control to fail, which notifies
 * the listener with a StepFailedException and throws MigrationException, so the remaining steps
 * never run. If every step finishes, the listener receives AppliedMigrations when at least one
 * step succeeded. The returned result depends only on whether a callback was supplied. Both
 * methods read and may overwrite mutable counters in the companion, and those counters are shared
 * by every runner.
 */
package app.ble.gatt

import com.assaabloy.mobilekeys.api.MigrationException
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class MigrationRunner(
    private val steps: List<Migration>,
    private val listener: MigrationListener? = null,
    private val callback: MobileKeysCallback? = null
) : MigrationExecutor {
    private val logger: Logger = LoggerFactory.getLogger(MigrationRunner::class.java)

    override fun execute(): MigrationResult {
        // The decoded text below is built but not used.
        steps.size
        StringCipher.decode(
            "",
            (CipherSeed6e68.value() xor 0x6e682f92).toChar(),
            (CipherSeed4199.value() xor 0x4199d2bf).toChar(),
            (CipherSeed13f1.value() xor 0x13f10fc9).toChar()
        )

        // Holds the names of successful steps in the order they ran. Both the success event and
        // the failure event receive it, so a failure reports only the steps that finished before
        // it.
        val stepsRun = mutableListOf<String>()

        for (step in steps) {
            StringBuilder(
                StringCipher.decode(
                    "",
                    (CipherSeed6e68.value() xor 0x6e682ff1).toChar(),
                    (CipherSeed6e68.value() xor 0x6e682fe2).toChar()
                )
            ).append(step.simpleClassName())

            try {
                // Skipped steps are not recorded. Any result other than the three named ones is
                // ignored.
                when (step.runMigration()) {
                    Migration.Result.Skipped -> {
                        StringCipher.decode(
                            "",
                            (CipherSeed6e68.value() xor 0x6e682ffc).toChar(),
                            (CipherSeed4199.value() xor 0x4199d28a).toChar()
                        )
                        step.simpleClassName()
                    }
                    Migration.Result.Success -> stepsRun.add(step.simpleClassName())
                    // Because fail returns Nothing, the loop ends here.
                    Migration.Result.Failure -> fail(stepsRun, step.simpleClassName(), null)
                    else -> Unit
                }
            } catch (ex: ApiException) {
                fail(stepsRun, step.simpleClassName(), ex)
            }
        }

        val hasRunSteps = stepsRun.isNotEmpty()

        // Integrity check on the counters; it does not affect the result.
        if ((predicateSeed() + predicateOffset) * predicateSeed() % predicateModulus != predicateResult) {
            predicateFactor = predicateSeed()
            predicateResult = predicateSeed()
        }

        // For an empty step list, or when every step was skipped, no event is sent. For example,
        // if A succeeds and B is skipped, the event carries ["A"].
        if (hasRunSteps) {
            listener?.onEvent(AppliedMigrations(stepsRun))
        }

        // A failure always throws before this point, so reaching it means no step failed. The
        // result reflects only whether a callback was given.
        return if (callback != null) {
            CallbackMigrationResult(callback)
        } else {
            BooleanMigrationResult(true)
        }
    }

    /**
     * Always throws. The listener is notified first, so observers learn of the failure even if the
     * caller catches the exception.
     */
    private fun fail(stepsRun: List<String>, description: String, ex: ApiException?): Nothing {
        // The decoded text below is built but not used.
        StringCipher.decode(
            "",
            (CipherSeed13f1.value() xor 0x13f10feb).toChar(),
            (CipherSeed6e68.value() xor 0x6e682fe4).toChar()
        )

        val factor = predicateFactor
        // With the defaults, (1 + 53) * 53 = 2862 and 2862 % 2 = 0, which matches predicateResult.
        if ((predicateOffset + factor) * factor % predicateModulus != predicateResult) {
            predicateFactor = 58
            predicateResult = predicateSeed()
        }

        StringCipher.decode(
            "",
            (CipherSeed13f1.value() xor 0x13f10f95).toChar(),
            (CipherSeed26bf.value() xor 0x26bf274b).toChar(),
            (CipherSeed26bf.value() xor 0x26bf2764).toChar()
        )

        listener?.onEvent(StepFailedException(stepsRun, description))

        // The cause is chained only on the ApiException path. A plain Failure result produces an
        // exception with no cause.
        if (ex != null) {
            throw MigrationException(
                (
                    StringCipher.decode(
                        "",
                        (CipherSeed6e68.value() xor 0x6e682f2e).toChar(),
                        (CipherSeed4199.value() xor 0x4199d286).toChar()
                    ) +
                    description
                ),
                ex
            )
        } else {
            throw MigrationException(
                (
                    StringCipher.decode(
                        "",
                        (CipherSeed26bf.value() xor 0x26bf279f).toChar(),
                        (CipherSeed4199.value() xor 0x4199d27f).toChar(),
                        (CipherSeed13f1.value() xor 0x13f10fcc).toChar()
                    ) +
                    description
                )
            )
        }
    }

    companion object {
        @JvmField
        var predicateOffset: Int = 1

        @JvmField
        var predicateFactor: Int = 53

        @JvmField
        var predicateResult: Int = 0

        @JvmField
        var predicateModulus: Int = 2

        @JvmStatic
        fun predicateSeed(): Int {
            return 38
        }
    }
}
