// The continuation classes and the creation probe used here are internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

/**
 * Creates an unintercepted coroutine without receiver and with result type [T].
 */
fun <T> (suspend () -> T).createCoroutineUnintercepted(
    completion: Continuation<T>
): Continuation<Unit> {
    // The continuation returned by the creation probe replaces completion from here on, so the new
    // coroutine reports its result to whatever the probe hands back.
    val probeCompletion = probeCoroutineCreated(completion)
    // A block that is already a BaseContinuationImpl builds a fresh state machine bound to the
    // completion through create, so no wrapper is needed.
    return if (this is BaseContinuationImpl) {
        create(probeCompletion)
    } else {
        // Any other suspend function is wrapped in a two-step continuation that calls the block
        // once and then forwards its eventual result.
        val context = probeCompletion.context
        // label is 0 before the block has started and 1 after it was invoked
        if (context === EmptyCoroutineContext) {
            // RestrictedContinuationImpl is used only for the empty context; any other context
            // goes to ContinuationImpl, which keeps the context so intercepted can work on it.
            object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                private var label = 0

                /**
                 * Trace: the start resume finds label 0, sets it to 1 and invokes the block with
                 * this continuation; if the block returns the suspension marker, a later resume
                 * with success(42) finds label 1, sets 2 and returns 42, which is then passed on
                 * to the completion.
                 */
                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            // Label moves to 1 before the block is invoked, so a resume that
                            // arrives while or after the block runs lands in state 1.
                            label = 1
                            // A failed start result is thrown here, before the block runs.
                            result.getOrThrow()
                            (this@createCoroutineUnintercepted as Function1<Continuation<T>, Any?>).invoke(this)
                        }
                        1 -> {
                            // Label 2 makes any further resume fall into the error branch.
                            label = 2
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
            }
        } else {
            object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            result.getOrThrow()
                            (this@createCoroutineUnintercepted as Function1<Continuation<T>, Any?>).invoke(this)
                        }
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
            }
        }
    }
}

/**
 * Creates an unintercepted coroutine with receiver type [R] and result type [T].
 */
fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    val probeCompletion = probeCoroutineCreated(completion)
    // Same steps as the receiver-less version, except that create and the block call also receive
    // the receiver.
    return if (this is BaseContinuationImpl) {
        create(receiver, probeCompletion)
    } else {
        val context = probeCompletion.context
        // label is 0 before the block has started and 1 after it was invoked
        if (context === EmptyCoroutineContext) {
            object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            result.getOrThrow()
                            (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                        }
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
            }
        } else {
            // With a non-empty context the receiver version also uses ContinuationImpl, keeping
            // the context for interception.
            object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            result.getOrThrow()
                            (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                        }
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
            }
        }
    }
}

/**
 * Returns the intercepted continuation of a [ContinuationImpl], or this continuation otherwise.
 */
fun <T> Continuation<T>.intercepted(): Continuation<T> =
    (this as? ContinuationImpl)?.intercepted() as Continuation<T>? ?: this
