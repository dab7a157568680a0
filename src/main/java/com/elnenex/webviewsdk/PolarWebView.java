/*
 * Hosts a poll page in a WebView: it reads a user name, a poll id or poll-set id, and an
 * environment from XML attributes, turns on JavaScript and DOM storage, and blocks in-page
 * navigation. The URL is the environment's toString() followed by a format string resource, filled
 * with the user name and the id. The XML-inflation constructors load at once. The one-argument
 * constructor loads nothing, so callers must use the setters and then call loadPoll(). A value of
 * -1 marks an id as unset, and only one id may be set.
 */
package com.elnenex.webviewsdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallerex.vyprvpn.app.R;

public class PolarWebView extends WebView {

    private String userName;
    /**
     * -1 is the unset sentinel that loadUrl() and getPollUrlBasedOnId() test for.
     */
    private int pollId = -1;
    private int pollSetId = -1;
    /**
     * Its toString() is the URL prefix, so it must be non-null before loadPoll() runs with either
     * id set.
     */
    private PolarEnvironment environment;

    /**
     * Nothing is loaded here; set the fields and call loadPoll() afterwards.
     */
    public PolarWebView(Context context) {
        super(context);
    }

    public PolarWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPoll(context, attrs);
    }

    public PolarWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadPoll(context, attrs);
    }

    private void loadPoll(Context context, AttributeSet attrs) {
        //Load attributes
        if (null != attrs) {
            // The recycle() in finally returns the TypedArray even when the environment check
            // below throws.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Polar, 0, 0);
            try {
                loadPollVariablesFromAttrs(typedArray);
            } finally {
                typedArray.recycle();
            }
        }
        // This runs even without attributes; with both ids still -1, loadUrl() loads nothing.
        loadPoll();
    }

    /**
     * Setup is reapplied on each call, so calling this again after changing setters reloads with
     * the new values.
     */
    public void loadPoll() {
        setupWebView();
        loadUrl();
    }

    private void setupWebView() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);

        //Overriding the Links
        this.setWebViewClient(new WebViewClient() {
            // Returning true reports every navigation the page starts as handled, so clicked links
            // go nowhere; the view's own loadUrl() calls are not routed here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //Blocking the Links
                return true;
            }
        });
    }

    private void loadPollVariablesFromAttrs(TypedArray typedArray) {
        userName = typedArray.getString(R.styleable.Polar_username);
        // Missing integer attributes fall back to the -1 sentinel.
        pollId = typedArray.getInt(R.styleable.Polar_pollId, -1);
        pollSetId = typedArray.getInt(R.styleable.Polar_pollSetId, -1);

        // The environment attribute is required and matched case-insensitively against the enum
        // names, so "test" passes, while a missing value or "staging" throws during inflation.
        if (typedArray.getString(R.styleable.Polar_environment) == null || !(typedArray.getString(R.styleable.Polar_environment).equalsIgnoreCase(PolarEnvironment.PRODUCTION.name()) || typedArray.getString(R.styleable.Polar_environment).equalsIgnoreCase(PolarEnvironment.TEST.name()))) {
            throw new RuntimeException("Invalid environment specified. Valid environments are " + PolarEnvironment.PRODUCTION.name() + " and " + PolarEnvironment.TEST.name());
        }
        // toUpperCase() turns an accepted "test" into "TEST" so that valueOf() finds the constant.
        environment = PolarEnvironment.valueOf(typedArray.getString(R.styleable.Polar_environment).toUpperCase());

    }

    /**
     * Picks the format resource: pollId=5 with pollSetId=-1 gives pollIdUrl, setting both throws,
     * and setting neither returns "".
     */
    private String getPollUrlBasedOnId() {
        String pollUrl = "";
        if (!((pollId != -1) && (pollSetId != -1))) {
            if (pollId != -1) {
                pollUrl = getContext().getString(R.string.pollIdUrl);
            } else if (getPollSetId() != -1) {
                pollUrl = getContext().getString(R.string.pollSetIdUrl);
            }
        } else {
            throw new IllegalArgumentException("Both pollId and pollSetId are set. You can only set one of them");
        }
        return pollUrl;
    }

    private void loadUrl() {
        if (pollId != -1) {
            // The format gets the user name first and the id second, so the resource's
            // placeholders must use that order.
            loadUrl(String.format(environment.toString() + getPollUrlBasedOnId(), userName, pollId));
        } else if (pollSetId != -1) {
            loadUrl(String.format(environment.toString() + getPollUrlBasedOnId(), userName, pollSetId));
        }
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public PolarEnvironment getEnvironment() {
        return environment;
    }

    /**
     * The setters do not reload the page; call loadPoll() to apply them.
     */
    public void setEnvironment(PolarEnvironment environment) {
        this.environment = environment;
    }

    public int getPollSetId() {
        return pollSetId;
    }

    public void setPollSetId(int pollSetId) {
        this.pollSetId = pollSetId;
    }

    public int getPollId() {
        return pollId;
    }

    public void setPollId(int pollId) {
        this.pollId = pollId;
    }

}
