package com.dalteza.fusionapplication.feature.sharedspace;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.dalteza.fusionapplication.common.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import backend.BackendServer;

/** Steps the commerce job tests share: the app from its start, the screen shown, a tap on a row. */
public final class JobSteps {

    private JobSteps() {
    }

    public static MainActivity openMain() {
        return (MainActivity) AppStart.home();
    }

    public static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return f;
            Fragment child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    /** The fragment of that type (also as a child), once its view exists. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        Fragment[] f = new Fragment[1];
        AppStart.waitFor(() -> (f[0] = find(main.getSupportFragmentManager(), type)) != null && f[0].getView() != null, 8000);
        return (T) f[0];
    }

    /** Taps the row (or its view {@code targetId} where the row listens there). */
    public static void tapRow(RecyclerView list, int position, int targetId) {
        list.scrollToPosition(position);
        AppStart.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 3000);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View target = row.findViewById(targetId);
        (target != null ? target : row).performClick();
    }

    /** All the texts a list row shows (its visible text views), one after the other. */
    public static String rowText(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppStart.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 3000);
        StringBuilder out = new StringBuilder();
        texts(list.findViewHolderForAdapterPosition(position).itemView, out);
        return out.toString().trim();
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.append(((TextView) view).getText()).append(' ');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The user saves a Visa card ending 4242 (createPaymentMethod, confirmPaymentMethod); payments must succeed. */
    public static void saveCard(BackendServer backend) throws Exception {
        boolean succeed = backend.paymentsSucceed();
        backend.setPaymentsSucceed(true); // the payment stand-in confirms this card only
        try {
            JsonObject setup = post(backend, "createPaymentMethod", "{}");
            post(backend, "confirmPaymentMethod", "{\"id\":" + setup.getAsJsonObject("data").get("id").getAsInt()
                    + ",\"number\":\"4242424242424242\",\"expiry\":\"12/30\"}");
        } finally {
            backend.setPaymentsSucceed(succeed);
        }
    }

    /** Posts an action to the stand-in backend as the app's session (no Authorization header = the last session). */
    public static JsonObject post(BackendServer backend, String action, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "api/" + action).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) throw new AssertionError(action + ": HTTP " + c.getResponseCode());
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(in.next()).getAsJsonObject();
        }
    }
}
