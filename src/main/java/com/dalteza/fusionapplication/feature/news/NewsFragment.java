/*
 * Shows a building's news either as a list or as a single article in the same fragment.
 * onViewCreated reads the arguments, registers with the NewsListeners observable and requests the
 * news, filtered by category when one is given. The first reply that reaches update fills the list
 * with rows, or switches to one article when the arguments named an article found in the reply.
 * Tapping a row opens a new instance with that row's id, which requests the list again and then
 * picks the article out. Showing an article reports the read through requestNewsCount.
 */
package com.dalteza.fusionapplication.feature.news;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.common.base.CbreFragment;
import com.dalteza.fusionapplication.managers.ApiRequestManager;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.dalteza.fusionapplication.utility.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Observable;
import java.util.Observer;

import app.format.ImageLoader;
import listeners.NewsListeners;

/**
 * The news of the building ("news", parsed by ApiResponseParser.parseNews and handed on by
 * NewsListeners): a list of articles (image, title, subtitle). A tapped article, or the one a deep
 * link, push or home item names, shows its body and its read-more link, which opens the screen the
 * link names; showing it counts the read ("read_news").
 */
public class NewsFragment extends CbreFragment implements Observer {

    /**
     * Read from the arguments in onViewCreated. articleId decides whether update shows the list or
     * one article, and category is sent as a request filter and passed on to instances opened from
     * a row.
     */
    private String screenTitle;
    private String articleId;
    private String category;
    /**
     * Found in onViewCreated; update uses them only after checking that the view still exists.
     */
    private View progress;
    private TextView header;
    private TextView empty;
    private LinearLayout list;
    private View articleView;

    /**
     * Any of the three may be null; onViewCreated then uses the news title, shows the whole list
     * and sends no category.
     */
    public static NewsFragment newInstance(String screenTitle, String articleId, String category) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_title", screenTitle);
        bundle.putString("ARTICLE_ID_KEY", articleId);
        bundle.putString("category", category);
        NewsFragment fragment = new NewsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            screenTitle = bundle.getString("screen_title");
            articleId = bundle.getString("ARTICLE_ID_KEY");
            category = bundle.getString("category");
        }
        // An empty or missing title falls back to the news string resource.
        cbreToolbar.setTitle(StringUtils.isNotEmpty(screenTitle) ? screenTitle : getStringFromResourceWrapper(R.string.news));
        progress = view.findViewById(R.id.news_progress);
        header = view.findViewById(R.id.news_header);
        empty = view.findViewById(R.id.news_empty);
        list = view.findViewById(R.id.news_list);
        articleView = view.findViewById(R.id.news_article);
        // Registered before the request is made, and removed both in onDestroyView and on the
        // first update.
        NewsListeners.get().addObserver(this);
        UiUtils.runWhenConnected(getActivity(), () -> {
            progress.setVisibility(View.VISIBLE);
            JSONObject params = new JSONObject();
            try {
                // The category key is added only for a non-empty category; otherwise the params
                // object stays empty.
                if (StringUtils.isNotEmpty(category)) params.put("category", category);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiRequestManager.getInstance().requestNews(getActivity(), params);
        });
    }

    @Override
    public void onDestroyView() {
        NewsListeners.get().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    protected boolean onBackPressed() {
        setBottomNavigationbarHomeChecked();
        return super.onBackPressed();
    }

    /**
     * A failed request (null) only ends loading; an error status shows the server's message. The
     * screen takes one reply (its own request's) and stops listening.
     */
    @Override
    public void update(Observable observable, Object o) {
        NewsListeners.get().deleteObserver(this);
        // A reply that arrives after the view is gone is dropped, so the stored view fields are
        // never touched then.
        if (getView() == null) return;
        progress.setVisibility(View.GONE);
        if (!(o instanceof NewsModel)) return;
        NewsModel news = (NewsModel) o;
        if (!"success".equalsIgnoreCase(news.status)) {
            showError(news.message);
            return;
        }
        header.setText(news.headerText);
        list.removeAllViews();
        // Rows are added in reply order until the wanted article is met. From then showArticle
        // hides the header and list, so rows already added stay hidden and the empty check is
        // skipped. If articleId is set but no article matches, the full list is shown.
        if (news.listNews != null) {
            for (ArticleModel article : news.listNews) {
                if (StringUtils.isNotEmpty(articleId) && articleId.equals(article.id)) {
                    showArticle(article);
                    return;
                }
                list.addView(row(article));
            }
        }
        // The empty text also shows when listNews is null, since no row was added.
        empty.setVisibility(list.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private View row(ArticleModel article) {
        // Inflated against the list without attaching, so the list's layout params apply; addView
        // in update attaches it.
        View row = LayoutInflater.from(getContext()).inflate(R.layout.row_news, list, false);
        ((TextView) row.findViewById(R.id.news_row_title)).setText(article.title);
        ((TextView) row.findViewById(R.id.news_row_subtitle)).setText(article.subTitle);
        ImageLoader.loadImage((ImageView) row.findViewById(R.id.news_row_image), article.image);
        // For example, tapping the row of article 12 displays a new NewsFragment with id 12 and
        // the same title and category, which requests the news again and shows article 12.
        row.setOnClickListener(v -> newInstance(screenTitle, article.id, category).display(requireActivity()));
        return row;
    }

    /**
     * Swaps the header and list for the article part of the layout; this fragment never swaps them
     * back.
     */
    private void showArticle(ArticleModel article) {
        header.setVisibility(View.GONE);
        list.setVisibility(View.GONE);
        articleView.setVisibility(View.VISIBLE);
        ImageLoader.loadImage((ImageView) articleView.findViewById(R.id.news_article_image), article.image);
        ((TextView) articleView.findViewById(R.id.news_article_title)).setText(article.title);
        ((TextView) articleView.findViewById(R.id.news_article_subtitle)).setText(article.subTitle);
        ((TextView) articleView.findViewById(R.id.news_article_body)).setText(
                article.body == null ? null : Html.fromHtml(article.body, Html.FROM_HTML_MODE_COMPACT));
        TextView readMore = articleView.findViewById(R.id.news_read_more);
        // The read-more row appears only when the article has a link with a non-empty action, and
        // its label falls back to the read_more string.
        boolean hasLink = article.link != null && StringUtils.isNotEmpty(article.link.action);
        readMore.setVisibility(hasLink ? View.VISIBLE : View.GONE);
        if (hasLink) {
            readMore.setText(StringUtils.isNotEmpty(article.readMoreLabel) ? article.readMoreLabel : getStringFromResourceWrapper(R.string.read_more));
            // The link's action picks the screen and its menu model. A contentId above 0 is passed
            // as text, for example 7 becomes "7", while 0 or below passes null.
            readMore.setOnClickListener(v -> ((MainActivity) requireActivity()).startFragmentOnAction(article.link.action,
                    UiUtils.findMenuModel(requireContext(), article.link.action),
                    article.link.contentId > 0 ? String.valueOf(article.link.contentId) : null));
        }
        // The read is counted every time an article is shown, by sending its id; a JSONException
        // is only printed, and the request still goes out.
        JSONObject read = new JSONObject();
        try {
            read.put("id", article.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequestManager.getInstance().requestNewsCount(getActivity(), read);
    }
}
