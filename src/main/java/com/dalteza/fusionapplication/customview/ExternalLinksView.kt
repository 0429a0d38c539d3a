/*
 * A single button for external links. It filters the given links and hides itself when none
 * remain. With one link it acts on that link directly; with several it opens an ExternalLinksSheet
 * to choose among them. setLinks is the shorthand without analytics, while bindLinks can also log
 * an event when the multi-link button is tapped.
 */
package com.dalteza.fusionapplication.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.ExternalLinks
import com.dalteza.fusionapplication.data.model.ExternalLinksFieldsModel
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker
import com.dalteza.fusionapplication.utility.analytics.model.EventCategory
import com.dalteza.fusionapplication.utility.analytics.model.EventName
import com.dalteza.fusionapplication.databinding.ExternalLinksViewBinding
import app.format.findFragmentManager

internal class ExternalLinksView(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    private val binding = ExternalLinksViewBinding.inflate(LayoutInflater.from(context), this, true)

    fun setLinks(
        links: ExternalLinks?,
        listener: Listener
    ) = bindLinks(links, listener = listener)

    fun bindLinks(
        links: ExternalLinks?,
        eventName: EventName? = null,
        eventCategory: EventCategory? = null,
        listener: Listener
    ) {

        // Keeps links with non-blank button text and drops deeplink-type links (type compared
        // ignoring case) that lack an Android deep-link field. Example: ["Open" web, "" web, "App"
        // deeplink with a null field] leaves only "Open", so the single-link branch runs.
        val allLinks = links?.links?.filter {
            !it.btnText.isBlank() &&
                (!it.linkType.equals("deeplink", ignoreCase = true) || it.androidDeepLinkField != null)
        }
        if (allLinks.isNullOrEmpty()) {
            isVisible = false
            return
        }
        isVisible = true
        if (allLinks.size == 1) {
            binding.linksButton.text = allLinks.first().btnText
            binding.linksButton.setOnClickListener {
                listener.onSelected(allLinks.first())
            }
        } else if (allLinks.size > 1) {
            // links is non-null here because a non-empty allLinks came from it. A blank or null
            // label falls back to the generic call-to-action string.
            binding.linksButton.text = links!!.label.takeUnless { label ->
                label.isNullOrBlank()
            } ?: context.getString(R.string.external_links_cta)
            binding.linksButton.setOnClickListener {
                // The event is logged only when both name and category were supplied, and only in
                // the multi-link case.
                if (eventName != null && eventCategory != null) {
                    AnalyticsTracker.trackEventWithParams(context, eventName, eventCategory)
                }
                // If no FragmentManager can be found from the context, the tap does nothing
                // further.
                context.findFragmentManager()?.let {
                    ExternalLinksSheet.create(allLinks).apply {
                        // The caller's listener is passed to the sheet, which dismisses itself
                        // after a selection.
                        this.listener = listener
                    }.show(it, null)
                }
            }
        }
    }

    interface Listener {
        fun onSelected(link: ExternalLinksFieldsModel)
    }
}
