/*
 * Shows the driver "About" screen in one of two modes: a WebView page built from a base URL plus a
 * path, or a native contact panel with version, email, phone, website and terms links. Two
 * view-model streams drive it: about data goes through loadDriverContent, and driver data goes
 * through showAboutContent, which also picks the mode from the driver's contentFrom value. Each
 * mode switches wvAbout, scContainerAbout and tvWebSite visibility so only one mode shows at a
 * time. All view access goes through a per-view id cache that onDestroyView empties.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import com.ralvalix.driver.Header;
import com.mivitra.lib.ui.TextView;
import com.woma.driver.R;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import kotlin.jvm.internal.Intrinsics;

public final class AboutFragment extends BaseFragment<AboutViewModel> {
    /**
     * Maps view id to the View found in the current hierarchy. It is created lazily by
     * _$_findCachedViewById and emptied in onDestroyView.
     */
    public HashMap viewCache;

    @Inject
    public AboutFragment() {
    }

    /**
     * Static bridge that the driver-data observer calls; it forwards to showAboutContent
     * unchanged, including a null driver.
     */
    public static final void dispatchContentChange(final AboutFragment aboutFragment, final AboutResponse.About.AboutDriver aboutDriver) {
        aboutFragment.showAboutContent(aboutDriver);
    }

    /**
     * Static bridge that the about-data observer calls, only when a base URL is known; it forwards
     * to loadDriverContent.
     */
    public static final void dispatchDriverChange(final AboutFragment aboutFragment, final AboutResponse.About about, final String str) {
        aboutFragment.loadDriverContent(about, str);
    }

    /**
     * Opens the web page only when a driver entry exists and isDefaultContent() is false. A null
     * about, a null driver or default content all fall to the built-in contact panel.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void loadDriverContent(final AboutResponse.About about, final String str) {
        if (about != null) {
            final AboutResponse.About.AboutDriver driver = about.getDriver();
            if (driver != null && !driver.isDefaultContent()) {
                final AboutResponse.About.AboutDriver driver2 = about.getDriver();
                this.loadWebContent(str, (driver2 != null) ? driver2.getUrl() : null);
                return;
            }
        }
        this.showDefaultContact();
    }

    /**
     * Loads s followed by s2 into the WebView and switches the screen to web mode. When the
     * fragment is not attached to an activity, nothing happens.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void loadWebContent(final String s, final String s2) {
        final FragmentActivity activity = this.getActivity();
        if (activity != null) {
            final FragmentActivity fragmentActivity = activity;
            final WebView wvAbout = (WebView)this._$_findCachedViewById(R.id.wvAbout);
            Intrinsics.checkNotNullExpressionValue((Object)wvAbout, "wvAbout");
            // Web mode: the WebView is shown and both the native container and the website line
            // are hidden.
            UtilsKt.visibility(wvAbout);
            final ScrollView scContainerAbout = (ScrollView)this._$_findCachedViewById(R.id.scContainerAbout);
            Intrinsics.checkNotNullExpressionValue((Object)scContainerAbout, "scContainerAbout");
            UtilsKt.gone(scContainerAbout);
            final TextView tvWebSite = (TextView)this._$_findCachedViewById(R.id.tvWebSite);
            Intrinsics.checkNotNullExpressionValue((Object)tvWebSite, "tvWebSite");
            UtilsKt.gone(tvWebSite);
            final WebView wvAbout2 = (WebView)this._$_findCachedViewById(R.id.wvAbout);
            Intrinsics.checkNotNull((Object)wvAbout2);
            // A new client replaces any earlier one on each call, so tel: and mailto: links are
            // handled on every load.
            wvAbout2.setWebViewClient((WebViewClient)new WebViewClient() {
                @Override
                public void onPageFinished(final WebView webView, final String s) {
                    Intrinsics.checkNotNullParameter((Object)webView, "view");
                    Intrinsics.checkNotNullParameter((Object)s, "url");
                    // Clears the shared loading indicator once any page finishes, including pages
                    // reached by links.
                    UtilsKt.hideLoading();
                }

                @Override
                public boolean shouldOverrideUrlLoading(final WebView webView, final String s) {
                    Intrinsics.checkNotNullParameter((Object)s, "url");
                    // Returning true stops the WebView from trying to load these schemes itself;
                    // the link goes to an external app instead.
                    if (s.startsWith("tel:")) {
                        try {
                            AboutFragment.this.startActivity(new Intent("android.intent.action.DIAL", Uri.parse(s)));
                        }
                        catch (Throwable t) {
                            // Reached when no activity can take the dial intent, for example on a
                            // device without a phone app; the user gets a message instead of a
                            // crash.
                            UtilsKt.showMessage(fragmentActivity, R.string.device_not_support_call, true);
                        }
                        return true;
                    }
                    if (s.startsWith("mailto:")) {
                        try {
                            final Intent intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.EMAIL", new String[] { s.replaceFirst("mailto:", "") });
                            AboutFragment.this.startActivity(Intent.createChooser(intent, (CharSequence)"Send email"));
                        }
                        catch (Throwable t2) {}
                        return true;
                    }
                    // Every other URL keeps the default WebViewClient behaviour.
                    return super.shouldOverrideUrlLoading(webView, s);
                }
            });
            final WebView wvAbout3 = (WebView)this._$_findCachedViewById(R.id.wvAbout);
            Intrinsics.checkNotNull((Object)wvAbout3);
            final WebSettings settings = wvAbout3.getSettings();
            Intrinsics.checkNotNullExpressionValue((Object)settings, "wvAbout!!.settings");
            // JavaScript is turned on for every page loaded here, including pages reached by
            // links.
            settings.setJavaScriptEnabled(true);
            final WebView wvAbout4 = (WebView)this._$_findCachedViewById(R.id.wvAbout);
            Intrinsics.checkNotNull((Object)wvAbout4);
            wvAbout4.loadUrl(s + s2);
        }
    }

    /**
     * Picks the display mode from the driver's contentFrom value. A null driver goes straight to
     * the default panel.
     */
    public final void showAboutContent(final AboutResponse.About.AboutDriver obj) {
        if (obj == null) {
            this.showDefaultContact();
            return;
        }
        final String contentFrom = obj.getContentFrom();
        // Only the exact strings "html" and "customized" take a special branch. Null, other values
        // and any case variants fall through to the default panel below.
        if (contentFrom != null) {
            final int hashCode = contentFrom.hashCode();
            if (hashCode != -1581056895) {
                if (hashCode == 3213227 && contentFrom.equals("html")) {
                    // checkNotNull throws when there is no presenter, so the html branch needs an
                    // attached view model.
                    final AboutViewModel aboutViewModel = (AboutViewModel)AboutFragment.this.getPresenter();
                    Intrinsics.checkNotNull((Object)aboutViewModel);
                    // The html branch uses the view model's base URL plus the driver's htmlUrl,
                    // not the driver url used by loadDriverContent.
                    this.loadWebContent(aboutViewModel.getBaseUrl(), obj.getHtmlUrl());
                    return;
                }
            }
            else if (contentFrom.equals("customized")) {
                final TextView tvWebSite = (TextView)AboutFragment.this._$_findCachedViewById(R.id.tvWebSite);
                Intrinsics.checkNotNullExpressionValue((Object)tvWebSite, "tvWebSite");
                UtilsKt.visibility(tvWebSite);
                final ScrollView scContainerAbout = (ScrollView)AboutFragment.this._$_findCachedViewById(R.id.scContainerAbout);
                Intrinsics.checkNotNullExpressionValue((Object)scContainerAbout, "scContainerAbout");
                UtilsKt.visibility(scContainerAbout);
                // The phone list is passed only when getEnablePhone() is true; otherwise null,
                // which leaves out the phone clause.
                this.showCustomizedContact(obj.getEmail(), obj.getSite(), obj.getEnablePhone() ? obj.getPhone() : null);
                return;
            }
        }
        // Default path: the native views are made visible before showDefaultContact fills them.
        final TextView tvWebSite2 = (TextView)this._$_findCachedViewById(R.id.tvWebSite);
        Intrinsics.checkNotNullExpressionValue((Object)tvWebSite2, "tvWebSite");
        UtilsKt.visibility(tvWebSite2);
        final ScrollView scContainerAbout2 = (ScrollView)this._$_findCachedViewById(R.id.scContainerAbout);
        Intrinsics.checkNotNullExpressionValue((Object)scContainerAbout2, "scContainerAbout");
        UtilsKt.visibility(scContainerAbout2);
        this.showDefaultContact();
    }

    /**
     * Fills the native panel from server values: s is the support email, str the website, and list
     * the optional phone numbers. It runs only while attached to an activity.
     */
    public final void showCustomizedContact(final String s, final String str, final ArrayList<String> list) {
        final FragmentActivity activity = this.getActivity();
        if (activity != null) {
            final FragmentActivity fragmentActivity = activity;
            final WebView wvAbout = (WebView)this._$_findCachedViewById(R.id.wvAbout);
            Intrinsics.checkNotNullExpressionValue((Object)wvAbout, "wvAbout");
            UtilsKt.gone(wvAbout);
            final ScrollView scContainerAbout = (ScrollView)this._$_findCachedViewById(R.id.scContainerAbout);
            Intrinsics.checkNotNullExpressionValue((Object)scContainerAbout, "scContainerAbout");
            UtilsKt.visibility(scContainerAbout);
            final TextView tvWebSite = (TextView)this._$_findCachedViewById(R.id.tvWebSite);
            Intrinsics.checkNotNullExpressionValue((Object)tvWebSite, "tvWebSite");
            UtilsKt.visibility(tvWebSite);
            final String string = this.getString(R.string.app_version);
            Intrinsics.checkNotNullExpressionValue((Object)string, "getString(R.string.app_version)");
            final StringBuilder sb = new StringBuilder();
            sb.append(string);
            // The version line is the app_version resource followed by a fixed build label.
            sb.append(" 4.6.4611 (R121011)");
            final String string2 = sb.toString();
            final TextView tvVersion = (TextView)this._$_findCachedViewById(R.id.tvVersion);
            Intrinsics.checkNotNullExpressionValue((Object)tvVersion, "tvVersion");
            tvVersion.setText((CharSequence)string2);
            // The link colour is passed as the decimal text of its packed ARGB int, so an opaque
            // colour gives a negative number such as "-16776961".
            final String valueOf = String.valueOf(ContextCompat.getColor(fragmentActivity, R.color.link_color));
            // The email goes in twice after the colour, so the format resource can use it in two
            // places.
            final String string3 = this.getString(R.string.app_email_support, new Object[] { valueOf, s, s });
            Intrinsics.checkNotNullExpressionValue((Object)string3, "getString(R.string.app_e\u2026ailSupport, emailSupport)");
            final StringBuilder sb2 = new StringBuilder();
            // Each number is formatted with the colour and itself twice, then joined with "; ".
            // For ["111","222"] the result is fmt(111) + "; " + fmt(222). A null or empty list
            // leaves the builder empty.
            if (list != null && !list.isEmpty()) {
                final int size = list.size();
                for (int index = 0; index < size; index++) {
                    final String s2 = list.get(index);
                    sb2.append(this.getString(R.string.phone_number_support, new Object[] { valueOf, s2, s2 }));
                    // separate phone numbers, but not after the last one
                    if (index < size - 1) {
                        sb2.append("; ");
                    }
                }
            }
            final TextView tvReadTerm = (TextView)this._$_findCachedViewById(R.id.tvReadTerm);
            Intrinsics.checkNotNullExpressionValue((Object)tvReadTerm, "tvReadTerm");
            // Flag 63 is HtmlCompat.FROM_HTML_MODE_COMPACT. The two arguments fill the terms and
            // privacy link targets.
            tvReadTerm.setText((CharSequence)HtmlCompat.fromHtml(this.getString(R.string.to_get_more_info, new Object[] { "com.woma.driver.terms:", "com.woma.driver.privacy:" }), 63));
            final TextView tvReadTerm2 = (TextView)this._$_findCachedViewById(R.id.tvReadTerm);
            Intrinsics.checkNotNullExpressionValue((Object)tvReadTerm2, "tvReadTerm");
            // LinkMovementMethod makes the HTML links in the text tappable; without it they only
            // render.
            tvReadTerm2.setMovementMethod(LinkMovementMethod.getInstance());
            // With no phone text only the email sentence is shown; otherwise text_if_you_or
            // combines the email and the joined phones.
            if (sb2.length() == 0) {
                final TextView tvIfYou = (TextView)this._$_findCachedViewById(R.id.tvIfYou);
                Intrinsics.checkNotNullExpressionValue((Object)tvIfYou, "tvIfYou");
                tvIfYou.setText((CharSequence)HtmlCompat.fromHtml(this.getString(R.string.text_if_you, new Object[] { string3 }), 63));
            }
            else {
                final TextView tvIfYou2 = (TextView)this._$_findCachedViewById(R.id.tvIfYou);
                Intrinsics.checkNotNullExpressionValue((Object)tvIfYou2, "tvIfYou");
                final int text_if_you_or = R.string.text_if_you_or;
                final String string4 = sb2.toString();
                tvIfYou2.setText((CharSequence)HtmlCompat.fromHtml(this.getString(text_if_you_or, new Object[] { string3, string4 }), 63));
            }
            final TextView tvIfYou3 = (TextView)this._$_findCachedViewById(R.id.tvIfYou);
            Intrinsics.checkNotNullExpressionValue((Object)tvIfYou3, "tvIfYou");
            tvIfYou3.setMovementMethod(LinkMovementMethod.getInstance());
            final TextView tvWebSite2 = (TextView)this._$_findCachedViewById(R.id.tvWebSite);
            Intrinsics.checkNotNullExpressionValue((Object)tvWebSite2, "tvWebSite");
            // The website value fills both slots of the website format.
            tvWebSite2.setText((CharSequence)HtmlCompat.fromHtml(this.getString(R.string.website, new Object[] { str, str }), 63));
            final TextView tvWebSite3 = (TextView)this._$_findCachedViewById(R.id.tvWebSite);
            Intrinsics.checkNotNullExpressionValue((Object)tvWebSite3, "tvWebSite");
            tvWebSite3.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Fills the native panel from bundled string resources instead of server data. It runs only
     * while attached to an activity.
     */
    public final void showDefaultContact() {
        final FragmentActivity activity = this.getActivity();
        if (activity != null) {
            final FragmentActivity fragmentActivity = activity;
            final WebView wvAbout = (WebView)this._$_findCachedViewById(R.id.wvAbout);
            Intrinsics.checkNotNullExpressionValue((Object)wvAbout, "wvAbout");
            UtilsKt.gone(wvAbout);
            final ScrollView scContainerAbout = (ScrollView)this._$_findCachedViewById(R.id.scContainerAbout);
            Intrinsics.checkNotNullExpressionValue((Object)scContainerAbout, "scContainerAbout");
            UtilsKt.visibility(scContainerAbout);
            final TextView tvWebSite = (TextView)this._$_findCachedViewById(R.id.tvWebSite);
            Intrinsics.checkNotNullExpressionValue((Object)tvWebSite, "tvWebSite");
            UtilsKt.visibility(tvWebSite);
            final String string = this.getString(R.string.app_version);
            Intrinsics.checkNotNullExpressionValue((Object)string, "getString(R.string.app_version)");
            final StringBuilder sb = new StringBuilder();
            sb.append(string);
            sb.append(" 4.6.4611 (R121011)");
            final String string2 = sb.toString();
            final TextView tvVersion = (TextView)this._$_findCachedViewById(R.id.tvVersion);
            Intrinsics.checkNotNullExpressionValue((Object)tvVersion, "tvVersion");
            tvVersion.setText((CharSequence)string2);
            final int d = ContextCompat.getColor(fragmentActivity, R.color.link_color);
            final String string3 = this.getString(R.string.email_support);
            Intrinsics.checkNotNullExpressionValue((Object)string3, "getString(R.string.email_support)");
            final String string4 = this.getString(R.string.phone_support);
            Intrinsics.checkNotNullExpressionValue((Object)string4, "getString(R.string.phone_support)");
            final String string5 = this.getString(R.string.app_website);
            Intrinsics.checkNotNullExpressionValue((Object)string5, "getString(R.string.app_website)");
            // Email support is formatted as in showCustomizedContact: the colour, then the address
            // twice.
            final String string6 = this.getString(R.string.app_email_support, new Object[] { String.valueOf(d), string3, string3 });
            Intrinsics.checkNotNullExpressionValue((Object)string6, "getString(R.string.app_e\u2026ailSupport, emailSupport)");
            final String valueOf = String.valueOf(d);
            // The first phone argument has all spaces removed and the second keeps them. "555 123"
            // becomes "555123" in the first slot and stays "555 123" in the second.
            final String string7 = this.getString(R.string.phone_number_support, new Object[] { valueOf, string4.replace(" ", ""), string4 });
            Intrinsics.checkNotNullExpressionValue((Object)string7, "getString(\n            R\u2026   phoneSupport\n        )");
            final TextView tvReadTerm = (TextView)this._$_findCachedViewById(R.id.tvReadTerm);
            Intrinsics.checkNotNullExpressionValue((Object)tvReadTerm, "tvReadTerm");
            tvReadTerm.setText((CharSequence)HtmlCompat.fromHtml(this.getString(R.string.to_get_more_info, new Object[] { "com.woma.driver.terms:", "com.woma.driver.privacy:" }), 63));
            final TextView tvReadTerm2 = (TextView)this._$_findCachedViewById(R.id.tvReadTerm);
            Intrinsics.checkNotNullExpressionValue((Object)tvReadTerm2, "tvReadTerm");
            tvReadTerm2.setMovementMethod(LinkMovementMethod.getInstance());
            // An empty phone_support resource drops the phone clause and uses text_if_you with
            // only the email.
            if (string4.length() == 0) {
                final TextView tvIfYou = (TextView)this._$_findCachedViewById(R.id.tvIfYou);
                Intrinsics.checkNotNullExpressionValue((Object)tvIfYou, "tvIfYou");
                tvIfYou.setText((CharSequence)HtmlCompat.fromHtml(this.getString(R.string.text_if_you, new Object[] { string6 }), 63));
            }
            else {
                final TextView tvIfYou2 = (TextView)this._$_findCachedViewById(R.id.tvIfYou);
                Intrinsics.checkNotNullExpressionValue((Object)tvIfYou2, "tvIfYou");
                final int text_if_you_or = R.string.text_if_you_or;
                tvIfYou2.setText((CharSequence)HtmlCompat.fromHtml(this.getString(text_if_you_or, new Object[] { string6, string7 }), 63));
            }
            final TextView tvIfYou3 = (TextView)this._$_findCachedViewById(R.id.tvIfYou);
            Intrinsics.checkNotNullExpressionValue((Object)tvIfYou3, "tvIfYou");
            tvIfYou3.setMovementMethod(LinkMovementMethod.getInstance());
            final TextView tvWebSite2 = (TextView)this._$_findCachedViewById(R.id.tvWebSite);
            Intrinsics.checkNotNullExpressionValue((Object)tvWebSite2, "tvWebSite");
            tvWebSite2.setText((CharSequence)HtmlCompat.fromHtml(this.getString(R.string.website, new Object[] { string5, string5 }), 63));
            final TextView tvWebSite3 = (TextView)this._$_findCachedViewById(R.id.tvWebSite);
            Intrinsics.checkNotNullExpressionValue((Object)tvWebSite3, "tvWebSite");
            tvWebSite3.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Steps the WebView back one page when it is visible (0 is View.VISIBLE) and has history, and
     * returns true. In native mode, or on the first page, it returns false and does nothing.
     */
    @Override
    public boolean isLoadingEnabled() {
        final WebView wvAbout = (WebView)this._$_findCachedViewById(R.id.wvAbout);
        Intrinsics.checkNotNullExpressionValue((Object)wvAbout, "wvAbout");
        if (wvAbout.getVisibility() == 0 && ((WebView)this._$_findCachedViewById(R.id.wvAbout)).canGoBack()) {
            ((WebView)this._$_findCachedViewById(R.id.wvAbout)).goBack();
            return true;
        }
        return false;
    }

    /**
     * Empties the map but keeps the map object, so later lookups search the new view hierarchy.
     */
    public void _$_clearFindViewByIdCache() {
        final HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.about_frag;
    }

    /**
     * Returns the View with id n. It first checks the cache, then searches getView() and stores
     * the result. It returns null when the fragment has no view yet.
     */
    public View _$_findCachedViewById(final int n) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view;
        // A stored null counts as a miss, so ids not found before are searched again on each call.
        if ((view = (View)this.viewCache.get((Object)n)) == null) {
            final View view2 = this.getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(n);
            this.viewCache.put((Object)n, (Object)view);
        }
        return view;
    }

    /**
     * The cache is cleared after the view is destroyed, so a recreated view never gets old View
     * objects back.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        Intrinsics.checkNotNullParameter((Object)view, "view");
        super.onViewCreated(view, bundle);
        // The options menu and header are set before any data arrives.
        this.setHasOptionsMenu(true);
        final Header header = (Header)this._$_findCachedViewById(R.id.header);
        Intrinsics.checkNotNullExpressionValue((Object)header, "header");
        this.setHeader(header);
        final AboutViewModel aboutViewModel = (AboutViewModel)this.getPresenter();
        LiveEvent aboutDriverData;
        if (aboutViewModel != null) {
            aboutDriverData = aboutViewModel.getAboutDriverData();
        }
        else {
            aboutDriverData = null;
        }
        if (aboutDriverData != null) {
            // Each driver-data value, null included, goes to showAboutContent through the static
            // bridge.
            aboutDriverData.observe(this, new Observer<AboutResponse.About.AboutDriver>() {
                @Override
                public final void onChanged(final AboutResponse.About.AboutDriver aboutDriver) {
                    dispatchContentChange(AboutFragment.this, aboutDriver);
                }
            });
        }
        final AboutViewModel aboutViewModel2 = (AboutViewModel)this.getPresenter();
        LiveEvent aboutData;
        if (aboutViewModel2 != null) {
            aboutData = aboutViewModel2.getAboutData();
        }
        else {
            aboutData = null;
        }
        if (aboutData != null) {
            aboutData.observe(this, new Observer<AboutResponse.About>() {
                @Override
                public final void onChanged(final AboutResponse.About about) {
                    final AboutViewModel presenter = getPresenter();
                    String baseUrl;
                    if (presenter != null) {
                        baseUrl = presenter.getBaseUrl();
                    }
                    else {
                        baseUrl = null;
                    }
                    // About data is ignored while the view model has no base URL, because the web
                    // path needs that prefix.
                    if (baseUrl != null) {
                        dispatchDriverChange(AboutFragment.this, about, baseUrl);
                    }
                }
            });
        }
    }
}
