/*
 * Shows one or more floor plan images loaded through FloorPlansViewModel. onCreate builds the view
 * model and observes its state, and onViewCreated sets up the views and asks for floor plans
 * through runWhenConnected. handleState routes Loading, Success and Error: one plan gets a name
 * label and its image at once, while several plans fill a picker whose listener loads the chosen
 * image. setFloorPlanImage swaps in a new zoomable view each time and loads the image into it with
 * Picasso. The image size comes from the container's measured size.
 */
package com.dalteza.fusionapplication.feature.buildinginfo.floorplans

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.customview.TipBarView
import com.dalteza.fusionapplication.customview.PinchZoomImageView
import com.dalteza.fusionapplication.customview.formfields.QuantityPriceOption
import com.dalteza.fusionapplication.data.repository.FloorPlanRepository
import com.dalteza.fusionapplication.utility.UiUtils
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.dalteza.fusionapplication.databinding.FragmentFloorPlansBinding
import timber.log.Timber
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import app.floorplan.FloorPlan
import com.dalteza.fusionapplication.data.model.Resource

class FloorPlansFragment : CbreFragment(R.layout.fragment_floor_plans) {

    private val binding: FragmentFloorPlansBinding by viewBinding(FragmentFloorPlansBinding::bind)

    /**
     * Fallback pixel size, used until the container's measured size is read after the first
     * layout; an image loaded earlier would get 300x300.
     */
    private var imageViewWidth = 300
    private var imageViewHeight = 300

    lateinit var viewModel: FloorPlansViewModel
    lateinit var touchImageView: PinchZoomImageView
    /**
     * Assigned only when more than one plan arrives, which is the only case where the picker
     * listener indexes into it.
     */
    private lateinit var floorPlans: List<FloorPlan>

    private fun handleData(floorPlans: List<FloorPlan>) {
        binding.loadingIndicator.visibility = View.GONE
        // An empty list hides both the picker and the label and loads no image, leaving a blank
        // area.
        binding.selectionContainer.visibility = if (floorPlans.size > 1) View.VISIBLE else View.GONE
        binding.singleFloorLabel.visibility = if (floorPlans.size == 1) View.VISIBLE else View.GONE

        if (floorPlans.size == 1) {
            binding.singleFloorLabel.text = floorPlans.first().name
            setFloorPlanImage(floorPlans.first().imageUrl)
        } else if (floorPlans.size > 1) {
            this.floorPlans = floorPlans

            binding.selectionField.setOptions(floorPlans.map { QuantityPriceOption(it.name) })
            binding.selectionField.select(0)
        }
    }

    private fun handleError(e: Throwable) {
        binding.loadingIndicator.visibility = View.GONE
        Timber.e(e)
    }

    private fun handleState(d: Resource<List<FloorPlan>>) {
        when (d) {
            is Resource.Success -> {
                handleData(d.data)
            }
            is Resource.Loading -> {
                binding.loadingIndicator.visibility = View.VISIBLE
            }
            is Resource.Error -> {
                handleError(d.error)
            }
        }
    }

    private fun setFloorPlanImage(imageUrl: String) {
        binding.loadingIndicator.visibility = View.VISIBLE
        // Cancel any pending load aimed at the old view before it is thrown away.
        if (::touchImageView.isInitialized) {
            Picasso.get().cancelRequest(touchImageView)
        }
        // Each call builds a fresh zoom view, and clearing the container first keeps only one in
        // it.
        binding.imageContainer.removeAllViews()
        touchImageView = PinchZoomImageView(requireContext())
        binding.imageContainer.addView(touchImageView)
        touchImageView.layoutParams.height = imageViewHeight
        touchImageView.layoutParams.width = imageViewWidth
        touchImageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        // Touch handling stays off until the image is loaded; onSuccess attaches the zoom handler,
        // so gestures never act on an empty view.
        touchImageView.setOnTouchListener(null)
        Picasso.get().load(imageUrl).into(touchImageView, object : Callback {
            override fun onSuccess() {
                binding.loadingIndicator.visibility = View.GONE

                touchImageView.setOnTouchListener { v, event ->
                    touchImageView.onTouch(v, event)
                }
            }

            override fun onError(e: Exception) {
                binding.loadingIndicator.visibility = View.GONE
                Timber.e(e)
            }
        })
    }
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(
            this,
            FloorPlansViewModelFactory(FloorPlanRepository())
        )[FloorPlansViewModel::class.java]

        // The fragment, not its view, is the lifecycle owner, so updates arrive between onStart
        // and onStop, after the view and binding exist.
        viewModel.state.observe(this, ::handleState)
    }

    companion object {
        @JvmStatic
        fun newInstance() = FloorPlansFragment()
    }

    /**
     * Cancelling here stops the Picasso callback from touching the binding once the fragment is no
     * longer started.
     */
    override fun onStop() {
        if (::touchImageView.isInitialized) {
            Picasso.get().cancelRequest(touchImageView)
        }

        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tints the spinner with the configured theme colour.
        binding.loadingIndicator.indeterminateDrawable.colorFilter = PorterDuffColorFilter(
            cbreConfig.theme.progressColor,
            PorterDuff.Mode.SRC_ATOP
        )

        // The runnable is posted so it runs after layout, when width and height hold measured
        // values rather than 0.
        binding.imageContainer.post {
            imageViewWidth = binding.imageContainer.width
            imageViewHeight = binding.imageContainer.height
        }

        binding.selectionField.fragmentManager = parentFragmentManager
        binding.selectionField.hideQuantityAndPriceControls = true
        // The position is an index into floorPlans, in the same order as the options passed to
        // setOptions in handleData.
        binding.selectionField.setListener { position ->
            setFloorPlanImage(floorPlans[position].imageUrl)
        }

        binding.tipBar.setTip(TipBarView.Tip.FloorPlanTip)

        UiUtils.runWhenConnected(context) {
            viewModel.loadFloorPlans()
        }
    }
}
