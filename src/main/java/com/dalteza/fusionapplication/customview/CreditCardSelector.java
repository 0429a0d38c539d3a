/*
 * Compound view that shows a masked card number beside a button to change the card. Button clicks
 * are forwarded to an optional listener registered by the hosting screen.
 */
package com.dalteza.fusionapplication.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.customview.module.FabButton;
import com.dalteza.fusionapplication.customview.module.FabLabel;

public class CreditCardSelector extends RelativeLayout{

    private FabLabel cardNumberLabel;
    private FabButton changeCardButton;
    private OnChangeCardListener listener;

    /**
     * Only the XML-inflation constructor exists, so this view is created from layouts rather than
     * in code.
     */
    public CreditCardSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);


    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching the inflated layout to this view makes its children descendants of it, so the
        // findViewById calls below can resolve them.
        inflater.inflate(R.layout.credit_card_selector, this, true);

        cardNumberLabel = findViewById(R.id.tv_summary_card_number_fb);
        changeCardButton = findViewById(R.id.tv_summary_change_card_fb);
        changeCardButton.setOnClickListener(this::onChangeCardClicked);
    }

    /**
     * Clicks made before a listener is set are ignored.
     */
    private void onChangeCardClicked(View view) {
        if (listener != null){
            listener.onChangeCardClick();
        }
    }

    public void hideChangeButton(){
        changeCardButton.setVisibility(GONE);
    }

    public void setCardLast4Digits(String lastDigits){
        // Prefixes the digits with three dots, e.g. "4242" becomes "...4242"; the value is shown
        // as given, with no length check.
        cardNumberLabel.setText(String.format("...%s", lastDigits));
    }

    public void setCreditCardSelectorListener(OnChangeCardListener listener){
        this.listener = listener;
    }

    public interface OnChangeCardListener{
        void onChangeCardClick();

    }
}
