/*
 * Poll results parsed by Gson as parallel lists of ids, labels and datasets. toViewModel converts
 * them into a PollResultsViewModel. It drops the entry whose id is 0, then computes each remaining
 * answer's share of the By Count dataset and prefixes each label with the rounded percentage. The
 * input lists are modified in place.
 */
package com.dalteza.fusionapplication.data.model.response.poll.pollResults;

import com.dalteza.fusionapplication.feature.polls.model.PollResultsViewModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PollResults implements Serializable
{
    @Expose
    @SerializedName("id")
    public List<Integer> ids = null;

    @Expose
    @SerializedName("labels")
    public List<String> labels = null;

    @Expose
    @SerializedName("datasets")
    public List<Dataset> datasets = null;

    public static PollResultsViewModel toViewModel(PollResults pollResults)
    {
        PollResultsViewModel pollResultsViewModel = new PollResultsViewModel();
        if (pollResults != null)
        {
            //remove result with 0 id
            int indexToRemove = -1;
            // The loop keeps the last index whose id is 0, so at most one entry is removed from
            // each list. A value of -1 means no entry is removed.
            for (int i = 0; i < pollResults.ids.size(); i++)
            {
                if (pollResults.ids.get(i) == 0)
                {
                    indexToRemove = i;
                }
            }
            if (indexToRemove != -1)
            {
                pollResults.ids.remove(indexToRemove);
                pollResults.labels.remove(indexToRemove);
            }

            pollResultsViewModel.ids = new ArrayList<>(pollResults.ids);
            pollResultsViewModel.labels = new ArrayList<>();
            for (Dataset dataSet : pollResults.datasets)
            {
                // Only a dataset labelled By Count, in any letter case, sets percentages and
                // labels. With no such dataset, labels stays an empty list.
                if (dataSet.label.equalsIgnoreCase("By Count"))
                {
                    pollResultsViewModel.percentages = new ArrayList<>();

                    if (indexToRemove != -1)
                        dataSet.data.remove(indexToRemove);

                    int totalNoOfvotes = 0;
                    for (int no : dataSet.data)
                    {
                        totalNoOfvotes += no;
                    }
                    for (int i = 0; i < dataSet.data.size(); i++)
                    {
                        // Example: counts [3, 1] give a total of 4, so the shares are 0.75 and
                        // 0.25 and the labels start "75% " and "25% ". When every count is zero,
                        // each share is 0 and nothing is divided by zero.
                        float percentage = totalNoOfvotes == 0 ? 0f : (float) dataSet.data.get(i) / totalNoOfvotes;
                        pollResultsViewModel.percentages.add(percentage);
                        pollResultsViewModel.labels.add(Math.round(percentage * 100) + "% " + pollResults.labels.get(i));
                    }
                }
            }

        }
        return pollResultsViewModel;
    }
}
