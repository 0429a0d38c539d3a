/*
 * Steps through walkthrough pages passed in the intent, keeps the current index across recreation,
 * then hands over to building registration. newIntent stores the pages, client model and
 * configurations as extras. startRegistration reads the last three back with the same keys, opens
 * ClientActivity and finishes. Next advances one page, or registers on the last page. With no
 * pages, the activity goes straight to registration.
 */
package com.dalteza.fusionapplication.feature.walkthrough

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.ClientModel
import com.dalteza.fusionapplication.data.model.response.AppConfiguration
import com.dalteza.fusionapplication.feature.registration.ClientActivity
import com.squareup.picasso.Picasso

/**
 * Shows the walkthrough pages one after another; Skip, or Next on the last page, goes on to
 * building registration (ClientActivity) with the client model and configurations it was given.
 */
class WalkthroughActivity : AppCompatActivity() {

    private lateinit var pages: ArrayList<WalkthroughViewModel>
    /**
     * Index into pages. It is saved in onSaveInstanceState and restored in onCreate.
     */
    private var page = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_walkthrough)
        // A missing extra becomes an empty list, which sends the user straight to registration
        // below.
        pages = intent.getParcelableArrayListExtra(EXTRA_PAGES) ?: arrayListOf()
        page = savedInstanceState?.getInt(EXTRA_PAGE) ?: 0
        findViewById<Button>(R.id.walkthrough_skip).setOnClickListener { startRegistration() }
        findViewById<Button>(R.id.walkthrough_next).setOnClickListener {
            // With three pages, Next moves 0 to 1 to 2. On page 2 the test 3 < 3 fails and
            // registration starts.
            if (page + 1 < pages.size) {
                page++
                showPage()
            } else {
                startRegistration()
            }
        }
        if (pages.isEmpty()) startRegistration() else showPage()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(EXTRA_PAGE, page)
    }

    private fun showPage() {
        // The index stays in range because it only grows while page + 1 < pages.size, and after
        // recreation the pages come from the same intent.
        val item = pages[page]
        findViewById<TextView>(R.id.walkthrough_title).text = item.title
        findViewById<TextView>(R.id.walkthrough_body).text = item.body
        val image = findViewById<ImageView>(R.id.walkthrough_image)
        // A page without a picture clears the previous page's (a null path loads nothing).
        Picasso.get().load(item.imageUrl?.ifBlank { null }).into(image)
        // On the last page the button shows the register text instead of next.
        findViewById<Button>(R.id.walkthrough_next).setText(
            if (page + 1 < pages.size) R.string.walkthrough_next else R.string.walkthrough_register
        )
    }

    private fun startRegistration() {
        // The client model's key is its class name, the same key newIntent writes.
        val client: ClientModel? = intent.getParcelableExtra(ClientModel::class.java.name)
        val configs: ArrayList<AppConfiguration>? = intent.getParcelableArrayListExtra(EXTRA_CONFIGS)
        val selected: AppConfiguration? = intent.getParcelableExtra(EXTRA_SELECTED)
        startActivity(ClientActivity.getIntent(this, client, configs, selected))
        // Finishing removes the walkthrough, so Back from registration does not return to it.
        finish()
    }

    companion object {
        private const val EXTRA_PAGES = "walkthrough_pages"
        private const val EXTRA_PAGE = "walkthrough_page"
        private const val EXTRA_CONFIGS = "host_configuration"
        private const val EXTRA_SELECTED = "selected_configuration"

        @JvmStatic
        fun newIntent(
            context: Context,
            pages: ArrayList<WalkthroughViewModel>,
            model: ClientModel?,
            configs: ArrayList<AppConfiguration>?,
            selected: AppConfiguration?
        ): Intent = Intent(context, WalkthroughActivity::class.java)
            .putParcelableArrayListExtra(EXTRA_PAGES, pages)
            .putExtra(ClientModel::class.java.name, model)
            .putParcelableArrayListExtra(EXTRA_CONFIGS, configs)
            .putExtra(EXTRA_SELECTED, selected)
    }
}
