/*
 * Shows a product's HTML description in a WebView, or else the shelve layout or a no-detail
 * message. initViews reads the description and the isEmpty flag from the arguments, and
 * initListeners inflates the layout and finds the views. initData then picks one of the three
 * states and calls loadDetailHtml only when there is a description to render. loadDetailHtml makes
 * relative image sources absolute, wraps the text in a page that sizes images to the screen, and
 * loads it, with a progress bar that hides at 100.
 */
package com.belrozo.yuanpei.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.base.BaseFragment;
import com.belrozo.yuanpei.config.ApiUrls;

public class ProductDetailFragment extends BaseFragment {

    private View rootView;

    private LinearLayout shelveLayout;
    private ProgressBar progressBar;
    private WebView detailWebView;
    private TextView emptyText;

    private String productIntro;
    private boolean isEmpty;
    private String htmlContent, imgUrl;
    private String[] srcParts;

    /**
     * Expects arguments carrying "productIntro" and "isEmpty"; when "isEmpty" is absent,
     * getBoolean returns false.
     */
    @Override public void initViews() {
        Bundle arguments = getArguments();
        productIntro = arguments.getString("productIntro");
        isEmpty = arguments.getBoolean("isEmpty");

    }

    @Override
    protected void onVisible() {
        super.onVisible();
    }

    @Override public void initListeners() {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_product_detail, null);
        addContentView(rootView);
        setStateBarVisible(false);

        shelveLayout = ((LinearLayout) rootView.findViewById(R.id.ll_shelve));
        progressBar = ((ProgressBar) rootView.findViewById(R.id.pb_progress));
        detailWebView = (WebView) rootView.findViewById(R.id.wv_detail);
        emptyText = (TextView) rootView.findViewById(R.id.tv_no_detail);
    }

    /**
     * isEmpty takes priority: when it is set, only the shelve layout shows, whatever productIntro
     * holds. Otherwise a null or empty description shows the no-detail text in place of the
     * WebView and progress bar.
     */
    @Override public void initData() {
        if (isEmpty) {
            shelveLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            detailWebView.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        } else {
            shelveLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            detailWebView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);

            if (TextUtils.isEmpty(productIntro)) {
                emptyText.setVisibility(View.VISIBLE);
                detailWebView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                detailWebView.setVisibility(View.VISIBLE);
                loadDetailHtml();
            }
        }
    }

    private void loadDetailHtml() {
        detailWebView.getSettings().setJavaScriptEnabled(true);
        //设置是否支持缩放
        detailWebView.getSettings().setSupportZoom(true);
        //设置出现缩放工具
        detailWebView.getSettings().setBuiltInZoomControls(true);
        //让图片自适应手机屏幕
        detailWebView.getSettings().setUseWideViewPort(true);
        //设置布局方式
        detailWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //根据内容调整图片大小
        detailWebView.getSettings().setLoadWithOverviewMode(true);

        // Links tapped inside the page load in this same WebView instead of being handed
        // elsewhere.
        detailWebView.setWebViewClient(new WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        srcParts = productIntro.split("src=\\\"");
        for (int i = 0; i < srcParts.length - 1; i++) {
            if (!srcParts[i + 1].startsWith("http://") && !srcParts[i + 1].startsWith("https://")) {
                imgUrl = ApiUrls.baseHost + srcParts[i + 1];
                productIntro = productIntro.replace(srcParts[i + 1], imgUrl);
            }
        }
        // The inline style sets every img to the screen width in pixels, with height following the
        // image's proportions.
        htmlContent = "<html><head><style>img{width:"
                + getActivity().getWindowManager().getDefaultDisplay().getWidth()
                + "px;height:auto;}</style></head><body>"
                + productIntro
                + "</body></html>";
        // Mirrors the load progress into the bar and hides the bar once progress reaches 100.
        detailWebView.setWebChromeClient(new WebChromeClient() {
            @Override public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // With a null base URL, relative sources have no host to resolve against, which is why
        // they were made absolute above.
        detailWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
    }
}
