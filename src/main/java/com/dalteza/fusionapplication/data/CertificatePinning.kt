package com.dalteza.fusionapplication.data

import okhttp3.CertificatePinner
import okhttp3.OkHttpClient

// Public key pins for the certificate chain of the API host.
private val certificatePinner = CertificatePinner.Builder()
    .add(
        "**.service.example", // never explicitly place https:// preffix or any path here
        "sha256/AWrND/LXU9DJGvKP+Nsv+cLbsa+IdrMsGdCf3DyvgRU=",
        "sha256/4a6cPehI7OG6cuDZka5NDZ7FR8a60d3auda+sKfg4Ng=",
        "sha256/x4QzPSC810K5/cMjb05Qm4k3Bw5zBn4lTdO/nEW/Td4=",
        "sha256/Y9mvm0exBk1JoQ57f9Vm28jKo5lFm/woKcVxrYxu80o=",
        "sha256/r/mIkG3eEpVdm+u/ko/cwxzOMo1bk4TyHIlByibiA5E=",
        "sha256/i7WTqTvh0OioIruIfFR4kMPnBqrS2rdiVPl/s2uC/CY="
    )
    .build()

/**
 * The host pattern starts with "**", which matches that domain and subdomains at any depth. A
 * connection fails unless its chain matches at least one listed pin. Only clients built from this
 * builder afterwards get the pins.
 */
fun configure(clientBuilder: OkHttpClient.Builder) {
    clientBuilder.certificatePinner(certificatePinner)
}

/** The object form AppModule calls: CertificatePinning.configure(builder). */
object CertificatePinning {
    fun configure(clientBuilder: OkHttpClient.Builder) = com.dalteza.fusionapplication.data.configure(clientBuilder)
}
