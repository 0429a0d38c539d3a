package com.dalteza.fusionapplication.customview.multichoicelist;

import com.dalteza.fusionapplication.data.model.response.poll.Answer;

/**
 * One answer of a multiple-choice list and whether the user has ticked it.
 */
public class MultiChoiceItem {
    public final Answer choice;
    public boolean selected;

    public MultiChoiceItem(Answer choice) {
        this.choice = choice;
    }
}
