/*
 * Builds CsatViewModel instances for a ViewModelProvider from one poll question and a repository,
 * which defaults to a new CsatRepository when none is passed in.
 */
package com.dalteza.fusionapplication.feature.csat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalteza.fusionapplication.data.model.response.poll.CsatQuestionResponse
import com.dalteza.fusionapplication.data.repository.CsatRepository

class CsatViewModelFactory(
    private val csatQuestionResponse: CsatQuestionResponse,
    private val repository: CsatRepository = CsatRepository()
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Passes for CsatViewModel and for any of its supertypes, such as ViewModel itself. Every
        // other class throws.
        return if (modelClass.isAssignableFrom(CsatViewModel::class.java)) {
            CsatViewModel(csatQuestionResponse, repository) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
