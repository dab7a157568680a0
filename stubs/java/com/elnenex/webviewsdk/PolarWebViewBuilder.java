// Stand-in for the Polar poll SDK's builder (the SDK is not served by Maven): it sets up a
// PolarWebView from code with the given user name, environment and poll or poll-set id, and
// loads the poll.
package com.elnenex.webviewsdk;

import android.content.Context;

public class PolarWebViewBuilder {
    private final Context context;
    private final String userName;
    private final PolarEnvironment environment;
    private int pollId = -1;
    private int pollSetId = -1;

    public PolarWebViewBuilder(Context context, String userName, PolarEnvironment environment) {
        this.context = context;
        this.userName = userName;
        this.environment = environment;
    }

    public PolarWebViewBuilder withPollId(int pollId) {
        this.pollId = pollId;
        return this;
    }

    public PolarWebViewBuilder withPollSetId(int pollSetId) {
        this.pollSetId = pollSetId;
        return this;
    }

    public PolarWebView build() {
        PolarWebView view = new PolarWebView(context);
        view.setUserName(userName);
        view.setEnvironment(environment);
        view.setPollId(pollId);
        view.setPollSetId(pollSetId);
        view.loadPoll();
        return view;
    }
}
