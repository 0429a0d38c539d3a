package com.dalteza.fusionapplication.feature.polls.model;

import java.io.Serializable;
import java.util.List;

/**
 * A poll's results as the results sheet shows them (PollResults.toViewModel): the answer ids, the
 * "NN% answer" labels, each answer's share of the votes (0..1) and the answers the user chose.
 */
public class PollResultsViewModel implements Serializable {
    public List<Integer> ids;
    public List<String> labels;
    public List<Float> percentages;
    public List<Integer> selectedAnswerIds;
}
