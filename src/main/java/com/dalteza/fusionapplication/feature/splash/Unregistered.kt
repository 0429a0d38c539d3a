/*
 * Throwable subtype that mapError uses for error responses with code 604.
 */
package com.dalteza.fusionapplication.feature.splash

class Unregistered(message: String?) : Throwable(message)
