/*
 * Shows the confirmation screen after a concierge request: a banner image with a title and
 * subtitle, plus a QR code image. The model arrives serialized in the arguments, and onCreate
 * hands it to a RequestCompletePresenter. Once onViewCreated has bound the views, the presenter
 * pushes the values back through displayQRCodeAndTitle. Both the back key and the Done button
 * return to ConciergeMainFragment when FragmentUtil finds it on the back stack.
 */
package com.dalteza.fusionapplication.feature.concierge.complete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.format.ImageLoader;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.CbreFragment;
import com.dalteza.fusionapplication.customview.CustomButton;
import com.dalteza.fusionapplication.customview.CustomTextView;
import com.dalteza.fusionapplication.feature.concierge.list.ConciergeListFragment;
import com.dalteza.fusionapplication.feature.concierge.main.ConciergeMainFragment;
import com.dalteza.fusionapplication.utility.FragmentUtil;

public class RequestCompleteFragment extends CbreFragment implements RequestCompletePresenter.RequestCompleteView {
    private CustomTextView bannerText, bannerBoardText;
    private ImageView bannerImage;
    private ImageView qrImage;
    private RequestCompletePresenter presenter;

    /**
     * The key "data key" must match the one read in onCreate.
     */
    public static RequestCompleteFragment newInstance(ConciergeCompleteViewModel model) {
        RequestCompleteFragment requestCompleteFragment = new RequestCompleteFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data key", model);
        requestCompleteFragment.setArguments(bundle);
        return requestCompleteFragment;
    }

    @Override
    public void displayQRCodeAndTitle(String qrCodeUrl, String imageUrl, String title, String subtitle) {

        // Nothing is shown until the QR image and both texts are bound and a banner URL exists;
        // the QR image is loaded with placeholder resource 0.
        if (qrImage != null && imageUrl != null && bannerText != null && bannerBoardText != null) {
            ImageLoader.loadImage(bannerImage, imageUrl);
            ImageLoader.loadImageWithPlaceholder(qrImage, qrCodeUrl, 0);
            bannerText.setText(title);
            bannerBoardText.setText(subtitle);
        }
    }

    @Override
    protected boolean onBackPressed() {

        // Returns true when FragmentUtil reports it popped back to ConciergeMainFragment, which
        // tells the caller that the back press was handled.
        boolean foundFragment = FragmentUtil.popBackStackToFragment(ConciergeMainFragment.class, this);


        //If it didn't find service list fragment then just do default
        if (!foundFragment) {
            return super.onBackPressed();
        }

        return true;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments the model stays null, and the presenter later shows nothing.
        ConciergeCompleteViewModel model = null;
        Bundle args = getArguments();
        if (args != null) {
            model = (ConciergeCompleteViewModel) args.getSerializable("data key");
        }

        presenter = new RequestCompletePresenter(this, model);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_request_complete, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FrameLayout frameBanner = view.findViewById(R.id.frame_banner);
        // A positive theme banner height replaces the layout height; the float is truncated, so
        // 180.6 becomes 180.
        if (cbreConfig.getThemeModel().bannerHeight > 0) {
            ViewGroup.LayoutParams layoutParams = frameBanner.getLayoutParams();
            layoutParams.height = (int) cbreConfig.getThemeModel().bannerHeight;
        }

        qrImage = view.findViewById(R.id.qr_image);
        bannerImage = view.findViewById(R.id.banner_image);

        bannerText = view.findViewById(R.id.banner_text);
        bannerBoardText = view.findViewById(R.id.banner_board_text);

        CustomButton btnDone = view.findViewById(R.id.btn_done);
        // Done behaves exactly like the back key.
        btnDone.setOnClickListener(value -> {
            onBackPressed();
        });

        // Runs last so that displayQRCodeAndTitle finds the views already bound.
        presenter.presentCompleteData();
    }

}
